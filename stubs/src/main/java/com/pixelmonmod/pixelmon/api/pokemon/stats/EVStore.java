// Stand-in for Pixelmon's EVs (com.pixelmonmod.pixelmon.api.pokemon.stats.EVStore): 252 a stat, 510 in all.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public class EVStore {
    public static final int MAX_EVS = 252, MAX_TOTAL_EVS = 510;
    private final int[] values = new int[6];

    public int getStat(BattleStatsType type) { return values[type.ordinal()]; }

    public void setStat(BattleStatsType type, int value) {
        int others = getTotal() - values[type.ordinal()];
        values[type.ordinal()] = Math.max(0, Math.min(Math.min(MAX_EVS, value), MAX_TOTAL_EVS - others));
    }

    public int getTotal() {
        int t = 0;
        for (int v : values) t += v;
        return t;
    }

    public int[] getArray() { return values.clone(); }
}

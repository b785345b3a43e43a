// Stand-in for Pixelmon's IVs (com.pixelmonmod.pixelmon.api.pokemon.stats.IVStore): six values 0..31.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public class IVStore {
    public static final int MAX_IVS = 31;
    private final int[] values = new int[6];

    public int getStat(BattleStatsType type) { return values[type.ordinal()]; }
    public void setStat(BattleStatsType type, int value) { values[type.ordinal()] = Math.max(0, Math.min(MAX_IVS, value)); }
    public int[] getArray() { return values.clone(); }
}

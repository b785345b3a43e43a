// Stand-in for Pixelmon's base stats (com.pixelmonmod.pixelmon.api.pokemon.stats.ImmutableBattleStats).
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public class ImmutableBattleStats {
    private final int[] values;

    public ImmutableBattleStats(int[] sixValues) { this.values = sixValues.clone(); }

    public int getStat(BattleStatsType type) {
        return type.ordinal() < values.length ? values[type.ordinal()] : 0;
    }
}

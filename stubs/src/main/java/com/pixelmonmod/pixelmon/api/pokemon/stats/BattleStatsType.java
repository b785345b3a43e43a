// Stand-in for Pixelmon's stat types (com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType).
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public enum BattleStatsType {
    HP, ATTACK, DEFENSE, SPECIAL_ATTACK, SPECIAL_DEFENSE, SPEED, ACCURACY, EVASION;

    private static final BattleStatsType[] EV_IV = {HP, ATTACK, DEFENSE, SPECIAL_ATTACK, SPECIAL_DEFENSE, SPEED};

    public static BattleStatsType[] getEVIVStatValues() { return EV_IV.clone(); }
}

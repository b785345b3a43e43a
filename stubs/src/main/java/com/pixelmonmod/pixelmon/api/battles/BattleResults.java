// Stand-in for Pixelmon's battle results (com.pixelmonmod.pixelmon.api.battles.BattleResults).
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleResults {
    VICTORY, DEFEAT, DRAW, FLEE;

    /** What the other side gets. */
    public BattleResults opposite() {
        return this == VICTORY ? DEFEAT : this == DEFEAT ? VICTORY : this;
    }
}

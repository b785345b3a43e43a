// Stand-in for Pixelmon's battle end causes (com.pixelmonmod.pixelmon.api.battles.BattleEndCause).
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleEndCause { NORMAL, FORCE, FLEE, FORFEIT, TOO_FAR_FROM_BATTLE }

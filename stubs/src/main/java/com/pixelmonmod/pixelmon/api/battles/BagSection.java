// Stand-in for Pixelmon's bag sections (com.pixelmonmod.pixelmon.api.battles.BagSection).
package com.pixelmonmod.pixelmon.api.battles;

public enum BagSection { POKEBALLS, HP_PP, STATUS_RESTORATION, BATTLE_ITEMS }

// Stand-in for Pixelmon's wild aggression (com.pixelmonmod.pixelmon.api.pokemon.species.aggression.Aggression).
package com.pixelmonmod.pixelmon.api.pokemon.species.aggression;

public enum Aggression { TIMID, PASSIVE, AGGRESSIVE }

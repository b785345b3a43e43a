// Stand-in for Pixelmon's in-battle Pokémon (com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper).
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

public class PixelmonWrapper {
    public final BattleParticipant participant;
    public final Pokemon pokemon;
    private int tempLevel = -1;
    private int health;

    public PixelmonWrapper(BattleParticipant participant, Pokemon pokemon) {
        this.participant = participant;
        this.pokemon = pokemon;
        this.health = getMaxHealth();
    }

    public PixelmonEntity getEntity() { return pokemon.getPixelmonEntity().orElse(null); }
    public int getPokemonLevelNum() { return tempLevel > 0 ? tempLevel : pokemon.getPokemonLevel(); }

    /** Battle-only level; max HP follows it. */
    public void setTempLevel(int level) {
        tempLevel = level;
        health = Math.min(health, getMaxHealth());
    }

    public int getMaxHealth() { return pokemon.getMaxHealth(getPokemonLevelNum()); }
    /**
     * Health is kept in this wrapper only, not on the Pokemon, unlike Pixelmon's wrapper.
     */
    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
}

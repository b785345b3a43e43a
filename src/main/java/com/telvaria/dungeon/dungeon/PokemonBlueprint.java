package com.telvaria.dungeon.dungeon;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

import java.util.Map;

/**
 * Modèle d'un Pokémon : espèce, forme et nature optionnelles (null = par défaut) et EVs imposés.
 */
public record PokemonBlueprint(Species species, Stats form, Nature nature,
                               Map<BattleStatsType, Integer> evs) {
    /**
     * Null form and nature mean defaults; an empty map means no EVs imposed.
     */
    public static PokemonBlueprint of(Species species) {
        return new PokemonBlueprint(species, null, null, Map.of());
    }
}

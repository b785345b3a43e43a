// Stand-in for Pixelmon's Pokémon builder (com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder).
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class PokemonBuilder {
    private Species species;
    private Stats form;
    private int level = 5;
    private Nature nature;
    private final Map<BattleStatsType, Integer> ivs = new EnumMap<>(BattleStatsType.class);
    private final Map<BattleStatsType, Integer> evs = new EnumMap<>(BattleStatsType.class);

    public static PokemonBuilder builder() { return new PokemonBuilder(); }

    public PokemonBuilder species(Species species) { this.species = species; return this; }
    public PokemonBuilder form(Stats form) { this.form = form; return this; }
    public PokemonBuilder level(int level) { this.level = level; return this; }
    public PokemonBuilder nature(Nature nature) { this.nature = nature; return this; }
    public PokemonBuilder iv(BattleStatsType stat, int value) { ivs.put(stat, value); return this; }
    public PokemonBuilder ev(BattleStatsType stat, int value) { evs.put(stat, value); return this; }

    public Pokemon build() {
        if (species == null) {
            throw new IllegalStateException("PokemonBuilder without a species");
        }
        if (form != null && !species.getForms().contains(form)) {
            throw new IllegalArgumentException("Form " + form.getName() + " is not a form of " + species.getName());
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Nature n = nature != null ? nature : Nature.values()[random.nextInt(Nature.values().length)];
        Pokemon pokemon = new Pokemon(species, form != null ? form : species.getDefaultForm(), level, n);
        for (BattleStatsType stat : BattleStatsType.getEVIVStatValues()) {
            pokemon.getIVs().setStat(stat, ivs.getOrDefault(stat, random.nextInt(32)));
            pokemon.getEVs().setStat(stat, evs.getOrDefault(stat, 0));
        }
        return pokemon;
    }
}

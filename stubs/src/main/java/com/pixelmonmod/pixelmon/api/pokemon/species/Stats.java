// Stand-in for Pixelmon's form data (com.pixelmonmod.pixelmon.api.pokemon.species.Stats): form name, base stats, flags.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.pixelmonmod.pixelmon.api.pokemon.stats.ImmutableBattleStats;

public class Stats {
    private final String name;
    private final ImmutableBattleStats battleStats;
    private final boolean mega;
    private final Tags tags;

    public Stats(String name, ImmutableBattleStats battleStats, boolean mega, boolean temporary) {
        this.name = name;
        this.battleStats = battleStats;
        this.mega = mega;
        this.tags = new Tags(temporary);
    }

    public String getName() { return name; }
    public ImmutableBattleStats getBattleStats() { return battleStats; }
    public boolean isMegaForm() { return mega; }
    public Tags getTags() { return tags; }

    public record Tags(boolean isTemporary) {}
}

/*
 * Tests the DEMON roster, which DemonRoster.get loads from a datapack file and caches until
 * invalidated or reloaded. Its blueprints are gathered by drawing at random many times and keeping
 * one per species. The first test reads the bundled roster and checks forms, natures, EVs and that
 * a reload replaces the cached roster. The second test points the context class loader at a
 * temporary pack and checks that bad entries are dropped and that EVs are capped.
 */
package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.telvaria.dungeon.DungeonTestBase;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14: the DEMON roster, read from the datapack and re-read on reload, and its name, form and EV rules. */
class DemonRosterTest extends DungeonTestBase {

    /** Every entry of the roster, drawn often enough to meet each, by species name. */
    private static Map<String, PokemonBlueprint> bySpecies(DemonRoster roster) {
        Map<String, PokemonBlueprint> byName = new HashMap<>();
        // The fixed seed 3 makes the 300 draws repeat from run to run. A species drawn more than
        // once just overwrites its own map entry.
        RandomSource random = RandomSource.create(3L);
        for (int i = 0; i < 300; i++) {
            PokemonBlueprint entry = roster.random(random);
            byName.put(entry.species().getName(), entry);
        }
        return byName;
    }

    @Test
    void rosterResolvesNamesFormsNaturesAndEvsAndIsReReadOnReload() {
        DemonRoster roster = DemonRoster.get(server);
        assertEquals(9, roster.size());
        Map<String, PokemonBlueprint> byName = bySpecies(roster);
        assertEquals(9, byName.size());
        assertEquals("Rapid Strike", byName.get("Urshifu").form().getName());
        assertEquals("Alolan", byName.get("Ninetales").form().getName());
        assertEquals("Wash", byName.get("Rotom").form().getName());
        // An entry that names no form gets the species' default form.
        assertSame(byName.get("Garchomp").species().getDefaultForm(), byName.get("Garchomp").form());
        assertEquals(Nature.JOLLY, byName.get("Garchomp").nature());
        assertEquals(Map.of(BattleStatsType.ATTACK, 252, BattleStatsType.SPEED, 252, BattleStatsType.HP, 4),
                byName.get("Garchomp").evs());

        // Repeated calls return the cached roster until a reload drops it.
        assertSame(roster, DemonRoster.get(server));
        host.reload();
        assertNotSame(roster, DemonRoster.get(server));
    }

    @Test
    void unusableEntriesAreLeftOutAndEvsStayWithinTheBudget(@TempDir Path pack) throws Exception {
        Path file = pack.resolve("data/telvaria_dungeon/demon_gate/roster.json");
        Files.createDirectories(file.getParent());
        // Of these entries only four survive: mr-mime, one Darmanitan entry, Garchomp and
        // Tyranitar. Entries that are not objects, have no usable name, name an unknown species or
        // name an unknown form are left out.
        Files.writeString(file, """
                {"pokemon": [42, {"nature": "Jolly"}, {"name": "Nosuchmon"}, {"name": "Garchomp-Mega"},
                  {"name": "Darmanitan-Zen"}, {"name": "Darmanitan-Galar"}, {"name": "Pikachu-Nowhere"},
                  {"name": "mr-mime"}, {"name": "Darmanitan-Galarian"}, {"name": null}, {"name": {}},
                  {"name": "Garchomp", "nature": {}, "ev_placement": null},
                  {"name": "Tyranitar", "nature": "Grumpy", "ev_placement": "252 ATK / 252 SPE / 252 HP / x DEF / 9 XYZ"}]}
                """);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The cache is cleared before and after the swap, so the roster is read from the temporary
        // pack and no later test keeps it. The loader's parent is null, so it only sees the pack
        // directory.
        DemonRoster.invalidate();
        thread.setContextClassLoader(new URLClassLoader(new URL[] {pack.toUri().toURL()}, null));
        DemonRoster roster;
        try {
            roster = DemonRoster.get(server);
        } finally {
            thread.setContextClassLoader(previous);
            DemonRoster.invalidate();
        }
        // Four roster entries over four distinct species means exactly one Darmanitan entry
        // remained, and it carries the Galarian form.
        assertEquals(4, roster.size());
        Map<String, PokemonBlueprint> byName = bySpecies(roster);
        assertNull(byName.get("Garchomp").nature());
        assertEquals("Galarian", byName.get("Darmanitan").form().getName());
        // "Grumpy" is not a nature, so it reads as null, as does the object given for Garchomp's
        // nature.
        assertNull(byName.get("Tyranitar").nature());
        // Attack and Speed take 252 each, and the invalid "x DEF" and "XYZ" parts are ignored.
        // That leaves 510 - 504 = 6 for HP instead of the 252 asked for.
        assertEquals(Map.of(BattleStatsType.ATTACK, 252, BattleStatsType.SPEED, 252, BattleStatsType.HP, 6),
                byName.get("Tyranitar").evs());
        // An entry with no EV placement gets an empty EV map, and "mr-mime" resolves to the
        // species Mr. Mime.
        assertEquals(Map.of(), byName.get("Mr. Mime").evs());
    }
}

package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.telvaria.dungeon.DungeonTestBase;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** J14: the DEMON roster, read from the datapack and re-read on reload. */
class DemonRosterTest extends DungeonTestBase {

    @Test
    void rosterResolvesNamesFormsNaturesAndEvsAndIsReReadOnReload() {
        DemonRoster roster = DemonRoster.get(server);
        assertEquals(9, roster.size());
        Map<String, PokemonBlueprint> byName = new HashMap<>();
        RandomSource random = RandomSource.create(3L);
        for (int i = 0; i < 300; i++) {
            PokemonBlueprint entry = roster.random(random);
            byName.put(entry.species().getName(), entry);
        }
        assertEquals(9, byName.size());
        assertEquals("Rapid Strike", byName.get("Urshifu").form().getName());
        assertEquals("Alolan", byName.get("Ninetales").form().getName());
        assertEquals("Wash", byName.get("Rotom").form().getName());
        assertSame(byName.get("Garchomp").species().getDefaultForm(), byName.get("Garchomp").form());
        assertEquals(Nature.JOLLY, byName.get("Garchomp").nature());
        assertEquals(Map.of(BattleStatsType.ATTACK, 252, BattleStatsType.SPEED, 252, BattleStatsType.HP, 4),
                byName.get("Garchomp").evs());

        assertSame(roster, DemonRoster.get(server));
        host.reload();
        assertNotSame(roster, DemonRoster.get(server));
    }
}

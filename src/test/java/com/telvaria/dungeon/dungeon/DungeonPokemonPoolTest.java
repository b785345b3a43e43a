/*
 * Draws mobs and bosses from DungeonPokemonPool with a seeded random source. It checks the rank's
 * base stat bounds and that mobs are never legendary, mythical or Ultra Beasts. It also checks
 * that such bosses appear only from rank A up, and that a config reload can turn them off.
 */
package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.telvaria.dungeon.DungeonTestBase;
import com.telvaria.dungeon.gate.GateRank;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** J15: Pokemon pools per rank, legendary bosses and the rebuild on config reload. */
class DungeonPokemonPoolTest extends DungeonTestBase {

    /**
     * The fixed seed keeps the draws the same on every run.
     */
    private final RandomSource random = RandomSource.create(5L);

    private static boolean rare(Species species) {
        return species.isLegendary() || species.isMythical() || species.isUltraBeast();
    }

    /**
     * Returns true if any of 200 boss draws is rare, so a false result covers all 200 draws.
     */
    private boolean anyRareBoss(GateRank rank) {
        boolean found = false;
        for (int i = 0; i < 200; i++) {
            found |= rare(DungeonPokemonPool.randomBoss(rank, random));
        }
        return found;
    }

    @Test
    void mobsStayWithinTheRankBoundsAndAreNeverRare() {
        for (GateRank rank : GateRank.values()) {
            for (int i = 0; i < 100; i++) {
                Species species = DungeonPokemonPool.randomMob(rank, random);
                int total = DungeonPokemonPool.baseStatTotal(species);
                assertTrue(total >= rank.getMinBaseStatTotal() && total <= rank.getMaxBaseStatTotal(),
                        rank + " " + species.getName() + " " + total);
                assertFalse(rare(species), species.getName());
            }
        }
    }

    @Test
    void legendaryBossesComeFromRankAUpUnlessTheConfigRefusesThem() throws Exception {
        assertFalse(anyRareBoss(GateRank.B));
        assertTrue(anyRareBoss(GateRank.A));
        // The finally block deletes the file and reloads again, so the later rank S check and
        // other tests run with the default config.
        writeConfig("[dungeons]\nlegendary_bosses = false\n");
        try {
            host.reloadConfig();
            assertFalse(anyRareBoss(GateRank.A));
        } finally {
            deleteConfig();
            host.reloadConfig();
        }
        assertTrue(anyRareBoss(GateRank.S));
    }
}

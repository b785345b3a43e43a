/*
 * Checks GateRank's lookups and how its config-backed values read once set overrides them.
 */
package com.telvaria.dungeon.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.DungeonTestBase;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** Rank lookups and the config overrides that natural spawning and chests rest on. */
class GateRankTest extends DungeonTestBase {

    @Test
    void byIdTakesIdOrNameInAnyCaseAndByOrdinalWraps() {
        assertEquals(GateRank.SS, GateRank.byId("ss"));
        assertEquals(GateRank.DEMON, GateRank.byId("Demon"));
        assertNull(GateRank.byId("x"));
        assertNull(GateRank.byId(null));
        // Ordinals out of range wrap: -1 gives DEMON and 9 gives E.
        assertEquals(GateRank.DEMON, GateRank.byOrdinal(-1));
        assertEquals(GateRank.E, GateRank.byOrdinal(9));
    }

    @Test
    void weightedDrawFollowsConfiguredWeights() {
        RandomSource random = RandomSource.create(1L);
        for (GateRank rank : GateRank.values()) {
            set(DungeonConfig.RANK_WEIGHTS.get(rank), rank == GateRank.B ? 5 : 0);
        }
        // With B the only nonzero weight, every one of 50 seeded draws must be B.
        for (int i = 0; i < 50; i++) {
            assertEquals(GateRank.B, GateRank.randomWeighted(random));
        }
        set(DungeonConfig.RANK_WEIGHTS.get(GateRank.B), 0);
        // All weights zero leaves nothing to draw, so the result is null.
        assertNull(GateRank.randomWeighted(random));
    }

    @Test
    void chestRangeNeverInverts() {
        set(DungeonConfig.MIN_CHESTS.get(GateRank.A), 5);
        set(DungeonConfig.MAX_CHESTS.get(GateRank.A), 2);
        // A minimum of 5 above a maximum of 2 lifts the maximum to 5 as well.
        assertEquals(5, GateRank.A.getMinChests());
        assertEquals(5, GateRank.A.getMaxChests());
    }
}

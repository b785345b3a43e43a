/*
 * Drives natural gate spawning through host ticks and checks the room test directly. The
 * spawnEveryTick helper turns spawning on with a one-tick interval, a certain chance and only one
 * rank weighted, so every tick tries to open a gate of that rank. The tests then read back where
 * gates land, how many accumulate, what chat announcement each sends, and which blocks deny room.
 */
package com.telvaria.dungeon.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.DungeonTestBase;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J5: natural gates near players, and the room rule every placement rests on. */
class GateSpawnerTest extends DungeonTestBase {

    private void spawnEveryTick(GateRank only) {
        set(DungeonConfig.NATURAL_GATE_SPAWNING, true);
        set(DungeonConfig.GATE_SPAWN_INTERVAL_TICKS, 1);
        set(DungeonConfig.GATE_SPAWN_CHANCE, 1.0);
        for (GateRank rank : GateRank.values()) {
            set(DungeonConfig.RANK_WEIGHTS.get(rank), rank == only ? 1 : 0);
        }
    }

    @Test
    void gatesOpenOnTheGroundNearPlayersUpToTheCapAndAreAnnounced() {
        spawnEveryTick(GateRank.D);
        host.tick(5);
        List<GateEntity> gates = around(overworld(), GateEntity.class, player.blockPosition(), 100);
        // Five spawning ticks still yield only two gates, so a cap stops further ones.
        assertEquals(2, gates.size());
        for (GateEntity gate : gates) {
            assertEquals(GateRank.D, gate.getRank());
            assertEquals(64, gate.blockPosition().getY());
            double distance = Math.sqrt(gate.blockPosition().distSqr(new BlockPos(0, 64, 0)));
            // Measured from (0, 64, 0), each gate must stand between 23 and 65 blocks away at
            // ground level y 64.
            assertTrue(distance >= 23 && distance <= 65, "distance " + distance);
        }
        String card = player.chat.get(0).getString();
        assertTrue(card.startsWith("━━━━━━━━━  ❖ GATE D ❖  ━━━━━━━━━\n[Gate] Une porte s'est ouverte !\n │ Position » ["), card);
        assertTrue(card.endsWith("\n │ Niveaux » 15 à 30"), card);

        set(DungeonConfig.COMPACT_ANNOUNCE, true);
        set(DungeonConfig.CHAT_PREFIX, " ");
        gates.forEach(GateEntity::discard);
        host.tick(1);
        // Index 2 because the two earlier gates sent the first two cards; discarding them lets a
        // third gate open and announce.
        String line = player.chat.get(2).getString();
        assertTrue(line.startsWith("❖ GATE D Une porte s'est ouverte ! » ["), line);
        assertFalse(line.contains("\n"));
    }

    @Test
    void skyblockGatesFloatWhereNoGroundIsInReach() {
        spawnEveryTick(GateRank.E);
        set(DungeonConfig.SKYBLOCK_MODE, true);
        set(DungeonConfig.MAX_GATES_PER_PLAYER, 1);
        player.teleportTo(overworld(), 0.5, 200, 0.5, 0, 0);
        host.tick(1);
        List<GateEntity> gates = around(overworld(), GateEntity.class, player.blockPosition(), 100);
        assertEquals(1, gates.size());
        // No ground within reach below y 200, so the gate stays at the player's height.
        assertEquals(200, gates.get(0).blockPosition().getY());
    }

    @Test
    void roomNeedsClearAirAcrossTheGateFootprintAndNoFluid() {
        ServerLevel level = overworld();
        BlockPos base = new BlockPos(40, 64, 40);
        assertTrue(GateSpawner.hasRoomForGate(level, GateRank.E, base));
        level.setBlock(base.offset(3, 5, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(base.offset(0, 11, 0), Blocks.STONE.defaultBlockState(), 3);
        // Stone at offsets (3, 5, 0) and (0, 11, 0) lies outside the space an E gate needs but
        // inside what a B gate needs.
        assertTrue(GateSpawner.hasRoomForGate(level, GateRank.E, base));
        assertFalse(GateSpawner.hasRoomForGate(level, GateRank.B, base));
        level.setBlock(base.offset(-2, 10, 2), Blocks.WATER.defaultBlockState(), 3);
        // Water at offset (-2, 10, 2) is enough to refuse even the E gate.
        assertFalse(GateSpawner.hasRoomForGate(level, GateRank.E, base));
    }
}

/*
 * Places gates through GateSpawner and checks the entity itself: its box takes the rank's gate
 * width and height, its name switches from "Porte" to "Sortie" once flagged as an exit, and it
 * refuses damage and pushing. Lifetime is checked by counting host ticks against a 40-tick
 * setting, and in the dungeon only the exit gate outlives the first tick.
 */
package com.telvaria.dungeon.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.DungeonTestBase;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J6: gate size, name, immunity and lifetime. */
class GateEntityTest extends DungeonTestBase {

    @Test
    void gateIsSizedAndNamedByRankAndTakesNoDamageOrPush() {
        GateEntity small = GateSpawner.placeGate(overworld(), new BlockPos(10, 64, 10), GateRank.E);
        GateEntity large = GateSpawner.placeGate(overworld(), new BlockPos(30, 64, 30), GateRank.DEMON);
        assertEquals(GateRank.E.getGateWidth(), small.getBoundingBox().getXsize(), 1e-4);
        assertEquals(GateRank.DEMON.getGateHeight(), large.getBoundingBox().getYsize(), 1e-4);
        assertEquals("Porte E", small.getName().getString());
        large.setExitGate(true);
        assertEquals("Sortie DEMON", large.getName().getString());
        assertFalse(small.hurt(null, 100.0F));
        assertFalse(small.isPushable());
    }

    @Test
    void orphanedEntranceExpiresOnlyPastItsLifetime() {
        set(DungeonConfig.GATE_LIFETIME_TICKS, 40);
        GateEntity orphan = GateSpawner.placeGate(overworld(), new BlockPos(10, 64, 10), GateRank.E);
        GateEntity linked = GateSpawner.placeGate(overworld(), new BlockPos(30, 64, 30), GateRank.E);
        linked.setInstanceId(1234);
        // After exactly 40 ticks the orphan still stands; tick 41 removes it.
        host.tick(40);
        assertTrue(orphan.isAlive());
        host.tick(1);
        assertFalse(orphan.isAlive());
        // 99 ticks in total: the gate given an instance id outlives the 40-tick setting and goes
        // at tick 100.
        host.tick(58);
        assertTrue(linked.isAlive());
        host.tick(1);
        assertFalse(linked.isAlive());
    }

    @Test
    void dungeonKeepsOnlyLiveExitGates() {
        GateEntity entrance = GateSpawner.placeGate(dungeon(), new BlockPos(0, 64, 0), GateRank.E);
        GateEntity staleExit = GateSpawner.placeExitGate(dungeon(), new BlockPos(8, 64, 0), GateRank.E, 77,
                overworld().dimension(), Vec3.ZERO);
        host.tick(1);
        assertFalse(entrance.isAlive());
        assertTrue(staleExit.isAlive());
        // By tick 20 the exit gate tied to instance 77 is gone too.
        host.tick(19);
        assertFalse(staleExit.isAlive());
    }
}

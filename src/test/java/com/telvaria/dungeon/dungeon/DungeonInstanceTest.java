/*
 * Checks that a DungeonInstance written by save and read back by load keeps every field, including
 * the player, mob, boss and gate ids, the state, the counters and the population record. It also
 * checks that invalid or missing values in the tag load as defaults instead of failing. No server
 * is needed, because instances are built and stored directly as NBT.
 */
package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvaria.dungeon.gate.GateRank;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DungeonInstanceTest {

    private static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    @Test
    void saveAndLoadKeepEveryField() {
        // The constructor arguments are id 7, slot 3, rank, seed, origin, return dimension and
        // return position, in the order the first assertion reads them back.
        DungeonInstance instance = new DungeonInstance(7, 3, GateRank.SS, 99L, new BlockPos(3072, 64, 0),
                NETHER, new Vec3(1.5, 70, -2.5));
        UUID player = UUID.randomUUID();
        UUID mob = UUID.randomUUID();
        UUID boss = UUID.randomUUID();
        UUID gate = UUID.randomUUID();
        instance.getPlayers().add(player);
        instance.getMobs().add(mob);
        instance.getBosses().add(boss);
        instance.setState(DungeonInstance.State.CLEARED);
        instance.setEmptyTicks(120);
        instance.setExitGateSpawned(true);
        instance.setEntranceGate(gate);
        // Stores the boss label, the minimum and maximum mob level and the highest base stat
        // total, read back below as four getters.
        instance.recordPopulation("Mew niv 100", 100, 100, 600);

        DungeonInstance loaded = DungeonInstance.load(instance.save());
        assertEquals(List.of(7, 3, GateRank.SS, 99L, new BlockPos(3072, 64, 0), NETHER, new Vec3(1.5, 70, -2.5)),
                List.of(loaded.getId(), loaded.getSlot(), loaded.getRank(), loaded.getSeed(), loaded.getOrigin(),
                        loaded.getReturnDimension(), loaded.getReturnPos()));
        // Each set holds a single id, so its first element is the one that was added.
        assertEquals(List.of(player, mob, boss, gate), List.of(loaded.getPlayers().iterator().next(),
                loaded.getMobs().iterator().next(), loaded.getBosses().iterator().next(), loaded.getEntranceGate()));
        assertEquals(DungeonInstance.State.CLEARED, loaded.getState());
        assertEquals(120, loaded.getEmptyTicks());
        assertEquals(true, loaded.isExitGateSpawned());
        assertEquals(List.of("Mew niv 100", 100, 100, 600), List.of(loaded.getBossLabel(), loaded.getMobMinLevel(),
                loaded.getMobMaxLevel(), loaded.getMobMaxBaseStatTotal()));
        // The loaded instance gives the same rooms as the saved one.
        assertEquals(instance.getLayout().rooms(), loaded.getLayout().rooms());
    }

    @Test
    void unreadableValuesFallBackToDefaults() {
        CompoundTag tag = new DungeonInstance(1, 0, GateRank.A, 5L, BlockPos.ZERO,
                OVERWORLD, Vec3.ZERO).save();
        // An unknown rank falls back to E, an unknown state to ACTIVE, and an invalid dimension
        // key to the overworld.
        tag.putString("Rank", "zz");
        tag.putString("State", "GONE");
        tag.putString("ReturnDim", "Not A Key");
        // A missing origin loads as BlockPos.ZERO. An instance saved with no entrance gate loads
        // with null.
        tag.remove("Origin");
        DungeonInstance loaded = DungeonInstance.load(tag);
        assertEquals(GateRank.E, loaded.getRank());
        assertEquals(DungeonInstance.State.ACTIVE, loaded.getState());
        assertEquals(OVERWORLD, loaded.getReturnDimension());
        assertEquals(BlockPos.ZERO, loaded.getOrigin());
        assertNull(loaded.getEntranceGate());
    }
}

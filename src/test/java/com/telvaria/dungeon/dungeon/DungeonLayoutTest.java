/*
 * Tests the dungeon layout generator across every rank and many seeds. The checks cover repeatable
 * output, room counts, the start and boss rooms, one room per grid cell, corridors that link
 * neighbouring rooms, and the boss room height. It only uses DungeonLayout's static generate and
 * its constants.
 */
package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvaria.dungeon.gate.GateRank;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class DungeonLayoutTest {

    /**
     * Layouts are generated at a fixed origin, which must come back as the player spawn.
     */
    private static final BlockPos ORIGIN = new BlockPos(1024, 64, 0);

    @Test
    void sameSeedGivesSameLayout() {
        DungeonLayout a = DungeonLayout.generate(ORIGIN, GateRank.B, 42L);
        DungeonLayout b = DungeonLayout.generate(ORIGIN, GateRank.B, 42L);
        assertEquals(a.rooms(), b.rooms());
        assertEquals(a.corridors(), b.corridors());
    }

    @Test
    void roomsStartAndEndRightAndCorridorsJoinConsecutiveRooms() {
        // Runs seeds 0 to 199 for every rank, so the checks hold over many layouts.
        for (GateRank rank : GateRank.values()) {
            for (long seed = 0; seed < 200; seed++) {
                DungeonLayout layout = DungeonLayout.generate(ORIGIN, rank, seed);
                int combat = layout.combatRooms().size();
                assertTrue(combat >= rank.getMinCombatRooms() && combat <= rank.getMaxCombatRooms());
                // The rooms are the combat rooms plus one start room and one boss room.
                assertEquals(combat + 2, layout.rooms().size());
                assertEquals(DungeonLayout.RoomType.START, layout.startRoom().type());
                assertEquals(DungeonLayout.RoomType.BOSS, layout.bossRoom().type());
                assertEquals(ORIGIN, layout.playerSpawn());
                Set<BlockPos> centers = new HashSet<>();
                for (DungeonLayout.Room room : layout.rooms()) {
                    assertTrue(centers.add(room.center()), "two rooms in one cell");
                }
                // Corridor i joins room i to room i+1, so there is one corridor fewer than rooms.
                assertEquals(layout.rooms().size() - 1, layout.corridors().size());
                for (int i = 0; i < layout.corridors().size(); i++) {
                    DungeonLayout.Corridor corridor = layout.corridors().get(i);
                    assertTrue(corridor.interior().isInside(layout.rooms().get(i).center()));
                    assertTrue(corridor.interior().isInside(layout.rooms().get(i + 1).center()));
                    BlockPos a = layout.rooms().get(i).center();
                    BlockPos b = layout.rooms().get(i + 1).center();
                    // The centres of linked rooms are exactly one CELL apart in Manhattan
                    // distance, so each corridor joins two neighbouring cells.
                    assertEquals(DungeonLayout.CELL, Math.abs(a.getX() - b.getX()) + Math.abs(a.getZ() - b.getZ()),
                            "corridor crosses a cell");
                }
            }
        }
    }

    @Test
    void bossRoomIsTallerThanTheRanksGate() {
        // Rank E uses the base boss room height, while DEMON raises it to 18 in the generated room
        // as well.
        assertEquals(DungeonLayout.BOSS_ROOM_HEIGHT, DungeonLayout.bossRoomHeight(GateRank.E));
        assertEquals(18, DungeonLayout.bossRoomHeight(GateRank.DEMON));
        assertEquals(18, DungeonLayout.generate(ORIGIN, GateRank.DEMON, 7L).bossRoom().height());
    }
}

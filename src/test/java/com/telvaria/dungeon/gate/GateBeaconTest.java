/*
 * Calls the gate beacon's useOn directly through the use helper, which puts a fresh 16-item stack
 * of the rank's beacon in the player's main hand. A successful use must return CONSUME, leave one
 * gate of that rank one block above the clicked block and cost one item, or none once instant
 * building is on. A use must return FAIL with a French action-bar message, spending nothing, when
 * a block fills the gate's space or the player is in the dungeon dimension.
 */
package com.telvaria.dungeon.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvaria.dungeon.DungeonTestBase;
import com.telvaria.dungeon.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J4: a beacon used on a block. */
class GateBeaconTest extends DungeonTestBase {

    /**
     * Replaced on each use call, so count checks read the latest stack.
     */
    private ItemStack stack;

    private InteractionResult use(GateRank rank, BlockPos clicked) {
        stack = new ItemStack(ModItems.beaconFor(rank).get(), 16);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, clicked));
    }

    @Test
    void beaconOpensAGateOfItsRankAboveTheBlockAndIsSpentOutsideCreative() {
        assertEquals(InteractionResult.CONSUME, use(GateRank.C, new BlockPos(6, 63, 6)));
        List<GateEntity> gates = around(overworld(), GateEntity.class, new BlockPos(6, 64, 6), 2);
        assertEquals(1, gates.size());
        assertEquals(GateRank.C, gates.get(0).getRank());
        assertEquals(new BlockPos(6, 64, 6), gates.get(0).blockPosition());
        // 16 minus the one beacon spent.
        assertEquals(15, stack.getCount());

        player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.CONSUME, use(GateRank.E, new BlockPos(30, 63, 30)));
        assertEquals(16, stack.getCount());
    }

    @Test
    void beaconIsRefusedWithoutRoomAndInTheDungeon() {
        // One block east of and six blocks up from the would-be gate base at (6, 64, 6).
        overworld().setBlock(new BlockPos(7, 70, 6), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, use(GateRank.E, new BlockPos(6, 63, 6)));
        assertEquals(16, stack.getCount());
        assertEquals("Pas assez de place pour ouvrir une porte ici.", player.actionBar.get(0).getString());

        player.teleportTo(dungeon(), 0.5, 64, 0.5, 0, 0);
        assertEquals(InteractionResult.FAIL, use(GateRank.E, new BlockPos(0, 63, 0)));
        assertEquals("Aucune porte ne peut s'ouvrir dans cette dimension.", player.actionBar.get(1).getString());
        assertTrue(around(dungeon(), GateEntity.class, BlockPos.ZERO, 8).isEmpty());
    }
}

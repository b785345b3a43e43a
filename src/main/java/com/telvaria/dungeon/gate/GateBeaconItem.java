/*
 * Turns a right-click on a block into a placed gate of this item's rank. On the server it first
 * checks that the level allows gates and is not a dungeon dimension. It then asks GateSpawner
 * whether the gate fits one block above the clicked block, places it, plays a sound and uses up
 * one item. Each refusal shows a red action-bar message when a player is present. The tooltip
 * reads the same rank to describe its level range and fixed stats.
 */
package com.telvaria.dungeon.gate;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.dungeon.DungeonDimensions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Consumable beacon that opens a {@link GateEntity} when used on a block.
 */
public class GateBeaconItem extends Item {

    /**
     * The same rank is passed to GateSpawner for both the room check and placement, and it also
     * drives every tooltip line.
     */
    private final GateRank rank;

    public GateBeaconItem(GateRank rank, Properties properties) {
        super(properties);
        this.rank = rank;
    }

    public GateRank getRank() {
        return rank;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client returns success right away so the use is not handled further there; all
        // checks and placement happen only on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.sidedSuccess(true);
        }
        if (!DungeonConfig.allowsGates(level) || DungeonDimensions.isDungeonDimension(level)) {
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(
                        Component.translatable("message.telvaria_dungeon.gate.dimension_blocked")
                                .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // The gate is anchored on the block directly above the clicked block. The room check,
        // placement and sound all use this one position.
        BlockPos above = context.getClickedPos().above();
        if (!GateSpawner.hasRoomForGate(level, rank, above)) {
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(
                        Component.translatable("message.telvaria_dungeon.gate.no_room")
                                .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        GateEntity gate = GateSpawner.placeGate(level, above, rank);
        // A null result means placement failed even after the room check passed. No message is
        // shown and the item is not consumed.
        if (gate == null) {
            return InteractionResult.FAIL;
        }
        level.playSound(null, above, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 0.6f, 1.4f);
        // The stack shrinks only when there is a player without instabuild. A use with no player
        // never consumes the item.
        if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.telvaria_dungeon.gate_beacon",
                Component.literal(rank.getDisplayName()).withStyle(rank.getColor())));
        // Equal bounds collapse to one level: min 50 and max 50 gives the fixed-level line with
        // 50. Otherwise both bounds are shown.
        if (rank.getMinLevel() == rank.getMaxLevel()) {
            tooltip.add(Component.translatable("tooltip.telvaria_dungeon.gate_beacon.fixed_level", rank.getMaxLevel())
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.telvaria_dungeon.gate_beacon.levels",
                    rank.getMinLevel(), rank.getMaxLevel()).withStyle(ChatFormatting.DARK_GRAY));
        }
        // A negative value marks the stat as not forced, so these lines appear only for values of
        // 0 or more.
        if (rank.getForcedIv() >= 0) {
            tooltip.add(Component.translatable("tooltip.telvaria_dungeon.gate_beacon.perfect_ivs")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (rank.getForcedSpeedEv() >= 0) {
            tooltip.add(Component.translatable("tooltip.telvaria_dungeon.gate_beacon.speed_evs", rank.getForcedSpeedEv())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (rank.usesRoster()) {
            tooltip.add(Component.translatable("tooltip.telvaria_dungeon.gate_beacon.roster")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}

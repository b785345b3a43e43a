// Stand-in for Minecraft (net.minecraft.world.item.context.UseOnContext): an item used on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The long form allows a null player (e.g. a dispenser). */
public record UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockPos clickedPos) {
	public UseOnContext(Player player, InteractionHand hand, BlockPos clickedPos) {
		this(player.level(), player, hand, player.getItemInHand(hand), clickedPos);
	}

	public Level getLevel() { return level; }
	public Player getPlayer() { return player; }
	public ItemStack getItemInHand() { return itemStack; }
	public BlockPos getClickedPos() { return clickedPos; }
}

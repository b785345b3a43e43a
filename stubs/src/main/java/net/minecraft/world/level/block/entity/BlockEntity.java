// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity.BlockEntity): data attached to a block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
	protected final BlockPos worldPosition;
	private BlockState blockState;
	protected Level level;

	/**
	 * Takes no block-entity type, unlike Minecraft's BlockEntity constructor.
	 */
	protected BlockEntity(BlockPos pos, BlockState state) {
		this.worldPosition = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
		this.blockState = state;
	}
	public BlockState getBlockState() { return blockState; }
	public void setBlockState(BlockState state) { this.blockState = state; }
	public void setLevel(Level level) { this.level = level; }
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		saveAdditional(tag, registries);
		return tag;
	}

	public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
	}
}

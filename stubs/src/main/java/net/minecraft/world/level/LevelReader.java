// Stand-in for Minecraft's LevelReader (net.minecraft.world.level.LevelReader): read access to blocks and heights.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public interface LevelReader {
	BlockState getBlockState(BlockPos pos);

	FluidState getFluidState(BlockPos pos);

	int getHeight(Heightmap.Types type, int x, int z);

	boolean hasChunk(int chunkX, int chunkZ);

	DimensionType dimensionType();

	default int getMinBuildHeight() {
		return dimensionType().minY();
	}

	default int getMaxBuildHeight() {
		return dimensionType().minY() + dimensionType().height();
	}
}

// Stand-in for Minecraft's ChestBlock (net.minecraft.world.level.block.ChestBlock): a facing block holding a container.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class ChestBlock extends Block {
	/**
	 * Only facing exists here, while Minecraft's chest also has type and waterlogged properties.
	 */
	public static final Property<Direction> FACING = new Property<>("facing", List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

	public ChestBlock(String id) {
		super(id, false, true, false, FluidState.EMPTY, FACING);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new RandomizableContainerBlockEntity(pos, state);
	}
}

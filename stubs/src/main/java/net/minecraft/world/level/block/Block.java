// Stand-in for Minecraft's Block (net.minecraft.world.level.block.Block): a named block kind and its default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_KNOWN_SHAPE = 16;

	private final String id;
	private final boolean solid, collision, replaceable;
	private final FluidState fluid;
	private final BlockState defaultState;

	public Block(String id, boolean solid, boolean collision, boolean replaceable, FluidState fluid, Property<?>... properties) {
		this.id = id;
		this.solid = solid;
		this.collision = collision;
		this.replaceable = replaceable;
		this.fluid = fluid;
		Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
		for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
		this.defaultState = new BlockState(this, values);
	}

	public BlockState defaultBlockState() { return defaultState; }
	/**
	 * A block counts as air only when its id ends in ":air". In Minecraft, air comes from the
	 * block's properties instead.
	 */
	public boolean isAir() { return id.endsWith(":air"); }
	public boolean isSolid() { return solid; }
	public boolean hasCollision() { return collision; }
	public boolean isReplaceable() { return replaceable; }
	public FluidState getFluid() { return fluid; }

	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return null;
	}

	@Override
	public String toString() { return id; }
}

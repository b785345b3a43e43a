// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state.BlockState): a block with property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values = values;
	}

	public Block getBlock() { return block; }
	public boolean is(Block other) { return block == other; }
	public boolean isAir() { return block.isAir(); }
	public boolean canBeReplaced() { return block.isReplaceable(); }
	public boolean blocksMotion() { return block.hasCollision(); }
	/**
	 * Ignores the level, position and face and returns the block's solid flag, while Minecraft
	 * checks the block's shape on that face.
	 */
	public boolean isFaceSturdy(LevelReader level, BlockPos pos, Direction face) { return block.isSolid(); }
	public FluidState getFluidState() { return block.getFluid(); }
	public java.util.Collection<Property<?>> getProperties() { return values.keySet(); }

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T getValue(Property<T> property) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
		return (T) values.get(property);
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
		if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
		// Each call builds a new state, so states match through equals on block and values rather
		// than being Minecraft's shared instances.
		Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
		copy.put(property, value);
		return new BlockState(block, copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BlockState s && s.block == block && s.values.equals(values);
	}

	@Override
	public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String toString() {
		if (values.isEmpty()) return block.toString();
		StringJoiner j = new StringJoiner(",", block + "[", "]");
		values.forEach((p, v) -> j.add(p.getName() + "=" + ((Property) p).getName((Comparable) v)));
		return j.toString();
	}
}

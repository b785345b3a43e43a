// Stand-in for Minecraft's Property (net.minecraft.world.level.block.state.properties.Property): a named block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import net.minecraft.world.level.block.state.BlockState;

public class Property<T extends Comparable<T>> {
	private final String name;
	private final List<T> values;

	public Property(String name, List<T> values) {
		this.name = name;
		this.values = List.copyOf(values);
	}

	public String getName() { return name; }
	public List<T> getPossibleValues() { return values; }

	public String getName(T value) {
		// Enum values are named by their lowercased constant name, not by a serialized name as in
		// Minecraft's EnumProperty.
		return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : value.toString();
	}

	public Optional<T> getValue(String text) {
		return values.stream().filter(v -> getName(v).equals(text)).findFirst();
	}

	public BlockState setOn(BlockState state, String text) {
		return state.setValue(this, getValue(text).orElseThrow(() -> new IllegalArgumentException(name + "=" + text)));
	}

	@Override
	public String toString() { return name; }
}

// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material.FluidState): empty, water or lava.
package net.minecraft.world.level.material;

public final class FluidState {
	public static final FluidState EMPTY = new FluidState("minecraft:empty");
	public static final FluidState WATER = new FluidState("minecraft:water");
	public static final FluidState LAVA = new FluidState("minecraft:lava");
	private final String id;

	private FluidState(String id) {
		this.id = id;
	}

	/**
	 * Only three shared instances exist, with no flowing or levelled fluid states.
	 */
	public boolean isEmpty() { return this == EMPTY; }

	@Override
	public String toString() { return id; }
}

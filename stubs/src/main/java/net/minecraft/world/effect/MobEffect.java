// Stand-in for Minecraft (net.minecraft.world.effect.MobEffect): a status effect kind.
package net.minecraft.world.effect;

/**
 * No category or attribute modifiers are kept, unlike the real effect.
 */
public class MobEffect {
	private final String descriptionId;
	private final int color;

	protected MobEffect(String descriptionId, int color) { this.descriptionId = descriptionId; this.color = color; }

	public String getDescriptionId() { return descriptionId; }
	public int getColor() { return color; }
	@Override public String toString() { return descriptionId; }
}

// Stand-in for Minecraft (net.minecraft.sounds.SoundEvents): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
	public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
	public static final SoundEvent END_PORTAL_SPAWN = of("block.end_portal.spawn");
	public static final SoundEvent PORTAL_TRAVEL = of("block.portal.travel");

	/**
	 * These are not added to any registry, unlike the real constants.
	 */
	private static SoundEvent of(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }

	private SoundEvents() {}
}

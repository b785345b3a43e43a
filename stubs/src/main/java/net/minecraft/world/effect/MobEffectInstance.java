// Stand-in for Minecraft (net.minecraft.world.effect.MobEffectInstance): an active effect with a countdown.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	private final Holder<MobEffect> effect;
	private final int amplifier;
	private final boolean ambient, visible, showIcon;
	private int duration;

	public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0, false, true, true); }

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect; this.duration = duration; this.amplifier = amplifier;
		this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
	}

	public Holder<MobEffect> getEffect() { return effect; }
	public int getAmplifier() { return amplifier; }
	/** Counts one tick down (-1 = infinite); false once run out. */
	public boolean tick() {
		// This only counts down, while the real tick also runs the effect's per-tick work on the
		// entity.
		if (duration > 0) duration--;
		return duration != 0;
	}

	@Override public String toString() { return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}

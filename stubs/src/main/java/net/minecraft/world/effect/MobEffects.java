// Stand-in for Minecraft (net.minecraft.world.effect.MobEffects): the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
	public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("effect.minecraft.slow_falling", 0xF3CFB9));

	private MobEffects() {}
}

// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.AnimationState): what a controller's handler sees.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
	private AnimationController<T> controller;

	/**
	 * Drops both arguments, which GeckoLib's state keeps for handlers.
	 */
	public AnimationState(T animatable, float partialTick) {}

	public AnimationState<T> withController(AnimationController<T> controller) {
		this.controller = controller;
		return this;
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}

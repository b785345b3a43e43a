// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.PlayState): keep or stop animating.
package software.bernie.geckolib.animation;

public enum PlayState {
	CONTINUE,
	STOP
}

// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.RawAnimation): a queue of named animation stages.
package software.bernie.geckolib.animation;

import java.util.*;

public final class RawAnimation {
	private final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {}

	public static RawAnimation begin() { return new RawAnimation(); }
	/**
	 * Only looping stages here; GeckoLib also has thenPlay and others.
	 */
	public RawAnimation thenLoop(String animationName) { return then(animationName, true); }

	private RawAnimation then(String animationName, boolean loop) {
		stages.add(new Stage(animationName, loop));
		return this;
	}

	public List<Stage> getAnimationStages() { return Collections.unmodifiableList(stages); }

	public record Stage(String animationName, boolean loop) {}
}

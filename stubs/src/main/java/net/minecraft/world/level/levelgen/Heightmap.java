// Stand-in for Minecraft's Heightmap (net.minecraft.world.level.levelgen.Heightmap): the heightmap kinds.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	public enum Types {
		WORLD_SURFACE(s -> !s.isAir()),
		/**
		 * Leaves are not excluded here, unlike Minecraft.
		 */
		MOTION_BLOCKING_NO_LEAVES(s -> s.blocksMotion() || !s.getFluidState().isEmpty());

		private final Predicate<BlockState> opaque;

		Types(Predicate<BlockState> opaque) {
			this.opaque = opaque;
		}

		public Predicate<BlockState> isOpaque() {
			return opaque;
		}
	}
}

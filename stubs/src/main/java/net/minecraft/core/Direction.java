// Stand-in for Minecraft (net.minecraft.core.Direction): the six block faces.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;

public enum Direction {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final int stepX, stepY, stepZ;

	Direction(int x, int y, int z) { stepX = x; stepY = y; stepZ = z; }

	public int getStepX() { return stepX; }
	public int getStepY() { return stepY; }
	public int getStepZ() { return stepZ; }
	public String getName() { return name().toLowerCase(); }
	public Direction getOpposite() { return values()[ordinal() ^ 1]; }

	public enum Plane implements Iterable<Direction> {
		HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

		private final List<Direction> faces;

		Plane(Direction... faces) { this.faces = List.of(faces); }

		public Direction getRandomDirection(RandomSource random) { return faces.get(random.nextInt(faces.size())); }
		@Override public Iterator<Direction> iterator() { return faces.iterator(); }
	}
}

// Stand-in for Minecraft (net.minecraft.world.level.levelgen.structure.BoundingBox): inclusive block box.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import net.minecraft.core.Vec3i;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
	public BoundingBox {
		// Inverted bounds are swapped without the error that Minecraft logs.
		if (maxX < minX) { int t = minX; minX = maxX; maxX = t; }
		if (maxY < minY) { int t = minY; minY = maxY; maxY = t; }
		if (maxZ < minZ) { int t = minZ; minZ = maxZ; maxZ = t; }
	}

	public static Optional<BoundingBox> encapsulatingBoxes(Iterable<BoundingBox> boxes) {
		BoundingBox r = null;
		for (BoundingBox b : boxes)
			r = r == null ? b : new BoundingBox(Math.min(r.minX, b.minX), Math.min(r.minY, b.minY), Math.min(r.minZ, b.minZ),
					Math.max(r.maxX, b.maxX), Math.max(r.maxY, b.maxY), Math.max(r.maxZ, b.maxZ));
		return Optional.ofNullable(r);
	}

	public int getXSpan() { return maxX - minX + 1; }
	public int getZSpan() { return maxZ - minZ + 1; }
	public boolean isInside(Vec3i p) {
		return p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY && p.getZ() >= minZ && p.getZ() <= maxZ;
	}
}

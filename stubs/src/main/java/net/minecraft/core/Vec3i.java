// Stand-in for Minecraft (net.minecraft.core.Vec3i): integer triple.
package net.minecraft.core;

public class Vec3i {
	private int x, y, z;

	public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	protected Vec3i setX(int x) { this.x = x; return this; }
	protected Vec3i setY(int y) { this.y = y; return this; }
	protected Vec3i setZ(int z) { this.z = z; return this; }

	public double distSqr(Vec3i o) {
		double dx = x - o.getX(), dy = y - o.getY(), dz = z - o.getZ();
		return dx * dx + dy * dy + dz * dz;
	}

	public String toShortString() { return x + ", " + y + ", " + z; }
	@Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
	@Override public int hashCode() { return (y + z * 31) * 31 + x; }
	@Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }

}

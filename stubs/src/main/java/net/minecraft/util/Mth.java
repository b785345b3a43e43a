// Stand-in for Minecraft (net.minecraft.util.Mth): math helpers.
package net.minecraft.util;

public final class Mth {
	public static int floor(double v) { int i = (int) v; return v < i ? i - 1 : i; }
	public static int ceil(double v) { int i = (int) v; return v > i ? i + 1 : i; }
	public static float sqrt(float v) { return (float) Math.sqrt(v); }

	private Mth() {}
}

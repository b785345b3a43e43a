// Stand-in for Minecraft (net.minecraft.core.SectionPos): block <-> chunk-section coordinates.
package net.minecraft.core;

public final class SectionPos {
	public static int blockToSectionCoord(int block) { return block >> 4; }
	private SectionPos() {}
}

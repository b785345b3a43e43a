// Stand-in for Minecraft (net.minecraft.core.SectionPos): block <-> chunk-section coordinates.
package net.minecraft.core;

public final class SectionPos {
	public static int blockToSectionCoord(int block) { return block >> 4; }
	public static int sectionToBlockCoord(int section) { return section << 4; }

	private SectionPos() {}
}

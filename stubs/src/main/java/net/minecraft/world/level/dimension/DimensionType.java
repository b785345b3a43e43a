// Stand-in for Minecraft's DimensionType (net.minecraft.world.level.dimension.DimensionType): build range and ceiling of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int minY, int height, int logicalHeight) {
}

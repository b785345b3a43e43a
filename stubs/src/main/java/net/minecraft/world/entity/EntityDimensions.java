// Stand-in for Minecraft's EntityDimensions (net.minecraft.world.entity.EntityDimensions): an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, boolean fixed) {
	public static EntityDimensions scalable(float width, float height) {
		return new EntityDimensions(width, height, false);
	}

	public EntityDimensions scale(float factor) {
		return scale(factor, factor);
	}

	public EntityDimensions scale(float widthFactor, float heightFactor) {
		return fixed || (widthFactor == 1.0F && heightFactor == 1.0F) ? this
				: new EntityDimensions(width * widthFactor, height * heightFactor, false);
	}

	public AABB makeBoundingBox(double x, double y, double z) {
		double h = width / 2.0;
		return new AABB(x - h, y, z - h, x + h, y + height, z + h);
	}
}

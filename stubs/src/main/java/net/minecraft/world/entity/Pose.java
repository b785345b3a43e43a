// Stand-in for Minecraft's Pose (net.minecraft.world.entity.Pose): entity poses.
package net.minecraft.world.entity;

public enum Pose {
	STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING, DYING
}

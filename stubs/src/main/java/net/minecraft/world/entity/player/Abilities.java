// Stand-in for Minecraft's Abilities (net.minecraft.world.entity.player.Abilities): game-mode abilities of a player.
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean invulnerable;
	public boolean flying;
	public boolean mayfly;
	public boolean instabuild;
	public boolean mayBuild = true;
}

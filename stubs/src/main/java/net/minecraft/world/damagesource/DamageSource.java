// Stand-in for Minecraft (net.minecraft.world.damagesource.DamageSource): cause of damage.
package net.minecraft.world.damagesource;

public class DamageSource {
	private final String msgId;

	public DamageSource(String msgId) { this.msgId = msgId; }
	@Override public String toString() { return "DamageSource (" + msgId + ")"; }
}

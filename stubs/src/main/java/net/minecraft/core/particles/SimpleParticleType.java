// Stand-in for Minecraft (net.minecraft.core.particles.SimpleParticleType): a parameterless particle.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
	private final String name;

	SimpleParticleType(String name) { this.name = name; }

	@Override public String toString() { return "minecraft:" + name; }
}

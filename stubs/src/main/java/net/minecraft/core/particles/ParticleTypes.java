// Stand-in for Minecraft (net.minecraft.core.particles.ParticleTypes): the particles the mod uses.
package net.minecraft.core.particles;

public final class ParticleTypes {
	public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");

	private ParticleTypes() {}
}

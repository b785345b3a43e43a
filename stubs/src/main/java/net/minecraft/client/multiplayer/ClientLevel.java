// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer.ClientLevel): a client-side level recording particles.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
	public final List<ParticleOptions> particles = new ArrayList<>();

	public ClientLevel(ResourceKey<Level> dimension, DimensionType type) {
		super(dimension, type, true, false);
	}

	@Override
	public List<Player> players() {
		List<Player> list = new ArrayList<>();
		for (Entity e : entities.values()) if (e instanceof Player p) list.add(p);
		return list;
	}

	/**
	 * Records only the particle type, unlike Minecraft, which passes the type, position and motion
	 * on to its level renderer.
	 */
	@Override
	public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
		particles.add(particle);
	}
}

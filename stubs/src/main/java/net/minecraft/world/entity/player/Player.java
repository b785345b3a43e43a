// Stand-in for Minecraft's Player (net.minecraft.world.entity.player.Player): a named player entity.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final String name;
	private final Abilities abilities = new Abilities();

	protected Player(Level level, UUID id, String name) {
		super(EntityType.PLAYER, level);
		setUUID(id);
		this.name = name;
	}

	public Abilities getAbilities() { return abilities; }
	public String getScoreboardName() { return name; }
	/**
	 * Reads the instabuild ability; in Minecraft's Player this is abstract and answered from the
	 * game mode.
	 */
	public boolean isCreative() { return abilities.instabuild; }

	public void displayClientMessage(Component message, boolean actionBar) {
	}

	@Override
	public Component getName() {
		return Component.literal(name);
	}
}

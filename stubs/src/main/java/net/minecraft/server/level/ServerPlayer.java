// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level.ServerPlayer): a connected player recording what it receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
	public final MinecraftServer server;
	public ServerGamePacketListenerImpl connection;
	/**
	 * These lists record messages that Minecraft would send to the client as packets.
	 */
	public final List<Component> chat = new ArrayList<>();
	public final List<Component> actionBar = new ArrayList<>();
	public final List<String> sounds = new ArrayList<>();
	private int permissionLevel;

	public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
		super(level, id, name);
		this.server = server;
		this.connection = new ServerGamePacketListenerImpl(server, this);
		BlockPos spawn = level.getSharedSpawnPos();
		moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level();
	}

	public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
		ServerLevel from = serverLevel();
		if (from != target) {
			boolean placed = from.getEntity(getUUID()) == this;
			from.removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
			setLevel(target);
			if (placed) target.addNewPlayer(this);
		}
		moveTo(x, y, z, yRot, xRot);
	}

	@Override
	public void sendSystemMessage(Component message) {
		chat.add(message);
	}

	@Override
	public void displayClientMessage(Component message, boolean toActionBar) {
		(toActionBar ? actionBar : chat).add(message);
	}

	/**
	 * Minecraft has no such setter; it takes the level from the server's operator list.
	 */
	public void setPermissionLevel(int level) { this.permissionLevel = level; }
	public int getPermissionLevel() { return permissionLevel; }
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, getScoreboardName(), getDisplayName(), server, this);
	}
}

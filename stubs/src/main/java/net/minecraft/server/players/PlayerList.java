// Stand-in for Minecraft's PlayerList (net.minecraft.server.players.PlayerList): online players and where offline ones were.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final CompoundTag saved = new CompoundTag();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() { return players; }

	public ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
		return null;
	}

	public void placeNewPlayer(ServerPlayer player) {
		String id = player.getUUID().toString();
		ServerLevel level = player.serverLevel();
		if (saved.contains(id)) {
			CompoundTag t = saved.getCompound(id);
			ResourceLocation dim = ResourceLocation.tryParse(t.getString("Dim"));
			ServerLevel savedLevel = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
			if (savedLevel != null) {
				level = savedLevel;
				player.setLevel(level);
				player.moveTo(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z"), t.getFloat("YRot"), t.getFloat("XRot"));
			}
		}
		level.addNewPlayer(player);
		players.add(player);
	}

	public void remove(ServerPlayer player) {
		saved.put(player.getUUID().toString(), snapshot(player));
		players.remove(player);
		player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
	}

	/**
	 * Only dimension, position and rotation are kept, in memory, while the real list saves each
	 * player's full data, such as inventory and health, to files in the world folder.
	 */
	private static CompoundTag snapshot(ServerPlayer p) {
		CompoundTag t = new CompoundTag();
		t.putString("Dim", p.level().dimension().location().toString());
		t.putDouble("X", p.getX());
		t.putDouble("Y", p.getY());
		t.putDouble("Z", p.getZ());
		t.putFloat("YRot", p.getYRot());
		t.putFloat("XRot", p.getXRot());
		return t;
	}

	/** Every known player by UUID: level and position. */
	public CompoundTag save() {
		CompoundTag out = saved.copy();
		for (ServerPlayer p : players) out.put(p.getUUID().toString(), snapshot(p));
		return out;
	}

	public void load(CompoundTag tag) {
		for (String id : tag.getAllKeys()) saved.put(id, tag.getCompound(id).copy());
	}
}

// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network.ServerGamePacketListenerImpl): a player's connection, recording packets.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	public final List<Packet<?>> sent = new ArrayList<>();
	public ServerPlayer player;
	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		this.player = player;
	}

	/**
	 * Packets are only recorded in sent, while the real listener writes them to the network.
	 */
	public void send(Packet<?> packet) {
		sent.add(packet);
	}
}

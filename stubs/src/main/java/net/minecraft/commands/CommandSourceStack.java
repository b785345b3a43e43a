// Stand-in for Minecraft (net.minecraft.commands.CommandSourceStack): who runs a command, where, with what rights.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName,
		Component displayName, MinecraftServer server, Entity entity) {
	public boolean hasPermission(int level) { return permissionLevel >= level; }
	public Entity getEntity() { return entity; }
	public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (entity instanceof ServerPlayer p) return p;
		throw new CommandSyntaxException("A player is required to run this command here");
	}

	public MinecraftServer getServer() { return server; }
	public ServerLevel getLevel() { return level; }
	public Vec3 getPosition() { return position; }
	public Component getDisplayName() { return displayName; }
	/**
	 * Always sends the message and ignores allowLogging, unlike Minecraft, which skips silent
	 * sources and relays logged messages to operators.
	 */
	public void sendSuccess(Supplier<Component> message, boolean allowLogging) { source.sendSystemMessage(message.get()); }
	/**
	 * Always sends; Minecraft skips silent sources and sources that do not accept failure output.
	 */
	public void sendFailure(Component message) { source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED)); }
}

// Stand-in for Minecraft (net.minecraft.network.protocol.Packet): a network message.
package net.minecraft.network.protocol;

public interface Packet<T> {}

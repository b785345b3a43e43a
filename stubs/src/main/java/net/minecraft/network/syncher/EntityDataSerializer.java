// Stand-in for Minecraft's EntityDataSerializer (net.minecraft.network.syncher.EntityDataSerializer): type of a synced value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

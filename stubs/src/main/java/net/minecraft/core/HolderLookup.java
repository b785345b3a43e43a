// Stand-in for Minecraft (net.minecraft.core.HolderLookup): registry lookup handle.
package net.minecraft.core;

public interface HolderLookup<T> {
	interface Provider {}
}

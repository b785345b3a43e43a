// Stand-in for Minecraft (net.minecraft.core.RegistryAccess): the registries a level sees.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess EMPTY = new RegistryAccess() {};
}

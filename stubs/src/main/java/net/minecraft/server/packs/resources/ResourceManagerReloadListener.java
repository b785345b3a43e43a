// Stand-in for Minecraft (net.minecraft.server.packs.resources.ResourceManagerReloadListener): synchronous reload hook.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
	void onResourceManagerReload(ResourceManager manager);
}

// Stand-in for Minecraft (net.minecraft.server.packs.resources.PreparableReloadListener): reload hook marker.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {}

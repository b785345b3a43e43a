// Stand-in for Minecraft (net.minecraft.Util): misc helpers.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public final class Util {
	/** "type.ns.path" with '/' as '.'; "type.unregistered_sadface" without an id, as vanilla. */
	public static String makeDescriptionId(String type, ResourceLocation id) {
		return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
	}

	private Util() {}
}

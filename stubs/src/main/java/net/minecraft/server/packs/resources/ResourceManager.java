// Stand-in for Minecraft (net.minecraft.server.packs.resources.ResourceManager): data pack files by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
	/** {@code data/<ns>/<path>}. */
	Optional<Resource> getResource(ResourceLocation location);
	/** Every {@code data/<ns>/<dir>/...} whose id {@code ns:dir/...} passes the filter, sorted by id. */
	Map<ResourceLocation, Resource> listResources(String dir, Predicate<ResourceLocation> filter);
}

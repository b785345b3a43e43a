// Stand-in for Minecraft (net.minecraft.core.registries.BuiltInRegistries): the live registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
	public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
	/**
	 * Only these three registries exist here; Minecraft's class also holds blocks, sounds and many
	 * others.
	 */
	public static final Registry<Item> ITEM = simple(Registries.ITEM);
	public static final Registry<EntityType<?>> ENTITY_TYPE = simple(Registries.ENTITY_TYPE);
	public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = simple(Registries.CREATIVE_MODE_TAB);

	private static <T> Registry<T> simple(ResourceKey<Registry<T>> key) {
		return Registry.register(REGISTRY, key.location(), new Registry<>(key));
	}

	private BuiltInRegistries() {}
}

// Stand-in for NeoForge (net.neoforged.neoforge.registries.DeferredHolder): a registry entry bound at registration.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
	private final ResourceKey<R> key;
	private T value;

	protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

	public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
		return new DeferredHolder<>(ResourceKey.create(registryKey, id));
	}

	void bind(T value) { this.value = value; }

	@Override
	public T get() {
		// The value comes only from bind here, while NeoForge's holder looks its key up in the
		// registry when first read.
		if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key);
		return value;
	}

	public ResourceKey<R> getKey() { return key; }
	public ResourceLocation getId() { return key.location(); }

	@Override
	public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }

	@Override
	public int hashCode() { return key.hashCode(); }

	@Override
	public String toString() { return "DeferredHolder{" + key + "}"; }
}

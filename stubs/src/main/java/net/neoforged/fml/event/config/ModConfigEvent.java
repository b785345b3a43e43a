// Stand-in for FML (net.neoforged.fml.event.config.ModConfigEvent): config loaded or reloaded.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModConfigEvent extends Event implements IModBusEvent {
	private final ModConfig config;

	/**
	 * The config is kept but has no getConfig accessor, unlike NeoForge.
	 */
	ModConfigEvent(ModConfig config) {
		this.config = config;
	}
	public static class Loading extends ModConfigEvent {
		public Loading(ModConfig config) { super(config); }
	}

	public static class Reloading extends ModConfigEvent {
		public Reloading(ModConfig config) { super(config); }
	}
}

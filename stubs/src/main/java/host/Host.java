// Stand-in host boot (host.Host): loads the mod into the stand-in NeoForge once per JVM and runs an integrated client+server.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.packs.resources.*;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.*;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.*;
import org.tomlj.*;

public final class Host {
	private static final Logger LOGGER = LoggerFactory.getLogger(Host.class);
	private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
	private static ModContainer mod;
	private static Throwable loadFailure;

	private MinecraftServer server;
	private List<PreparableReloadListener> reloadListeners = List.of();

	private Host() {}

	/** Loads the mod on the first call; every call starts a fresh server. */
	public static synchronized Host boot() {
		if (loadFailure != null) throw new IllegalStateException("Mod loading failed earlier", loadFailure);
		if (mod == null) {
			try {
				loadMod();
			} catch (RuntimeException | Error e) {
				loadFailure = e;
				throw e;
			}
		}
		Host host = new Host();
		host.start(new MinecraftServer());
		return host;
	}

	private static void loadMod() {
		List<Class<?>> mods = new ArrayList<>(), subscribers = new ArrayList<>();
		for (Class<?> c : scan()) (c.isAnnotationPresent(Mod.class) ? mods : subscribers).add(c);
		if (mods.size() != 1) throw new IllegalStateException("Expected one @Mod class beside META-INF/neoforge.mods.toml, found " + mods);
		String id = mods.get(0).getAnnotation(Mod.class).value();
		mod = new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build());
		try {
			mods.get(0).getDeclaredConstructor(IEventBus.class, ModContainer.class).newInstance(mod.getEventBus(), mod);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Failed to construct mod " + id, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot construct mod " + id, e);
		}
		subscribers.forEach(Host::subscribe);
		IEventBus bus = mod.getEventBus();
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) bus.post(new RegisterEvent(registry.key(), registry));
		bus.post(new EntityAttributeCreationEvent());
		loadConfigs(false);
		EntityRendererProvider.Context context = new EntityRendererProvider.Context();
		bus.post(new EntityRenderersEvent.RegisterRenderers()).getProviders().forEach((type, p) -> RENDERERS.put(type, p.create(context)));
		LOGGER.info("Loaded mod {}", id);
	}

	/** @Mod and @EventBusSubscriber classes of the classpath directories holding META-INF/neoforge.mods.toml. */
	private static List<Class<?>> scan() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		List<Class<?>> found = new ArrayList<>();
		try {
			for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
				if (!"file".equals(url.getProtocol())) continue;
				Path root = Path.of(url.toURI()).getParent().getParent();
				List<String> names;
				try (Stream<Path> walk = Files.walk(root)) {
					names = walk.map(p -> root.relativize(p).toString().replace(File.separatorChar, '.'))
							.filter(n -> n.endsWith(".class") && !n.contains("-info")).sorted().toList();
				}
				for (String name : names) {
					try {
						Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
						if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(EventBusSubscriber.class)) found.add(c);
					} catch (ClassNotFoundException | LinkageError e) {
						LOGGER.debug("Skipping {}: {}", name, e.toString());
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Cannot scan the mod classes", e);
		}
		return found;
	}

	/** Mod bus when the class listens to IModBusEvents, else the game bus; Dist.CLIENT ones too. */
	private static void subscribe(Class<?> c) {
		Set<Boolean> modBus = new HashSet<>();
		for (Method m : c.getDeclaredMethods()) {
			if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1) modBus.add(IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]));
		}
		if (modBus.size() > 1) throw new IllegalStateException(c + " listens to both mod bus and game bus events");
		String modid = c.getAnnotation(EventBusSubscriber.class).modid();
		if (!modid.isEmpty() && !modid.equals(mod.getModId())) throw new IllegalStateException(c + " subscribes for unknown mod " + modid);
		if (!modBus.isEmpty()) (modBus.contains(true) ? mod.getEventBus() : NeoForge.EVENT_BUS).register(c);
	}

	/** <host.config.dir, run/config>/<modid>-<type>.toml when present, else the defaults. */
	private static void loadConfigs(boolean reload) {
		for (ModConfig config : mod.getConfigs()) {
			Path file = Path.of(System.getProperty("host.config.dir", "run/config"), config.getFileName());
			TomlParseResult toml = null;
			if (Files.isRegularFile(file)) {
				try {
					toml = Toml.parse(file);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				if (toml.hasErrors()) {
					LOGGER.warn("Config {} is invalid, using defaults: {}", file, toml.errors());
					toml = null;
				}
			}
			config.getSpec().acceptConfig(toml);
			LOGGER.info("{} config {}", reload ? "Reloaded" : "Loaded", toml == null ? config.getFileName() + " (defaults)" : file);
			mod.getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
		}
	}

	private void start(MinecraftServer server) {
		this.server = server;
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
		reloadListeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
		runReloadListeners();
	}

	private void runReloadListeners() {
		for (PreparableReloadListener listener : reloadListeners) {
			// Only ResourceManagerReloadListener instances run here; other
			// PreparableReloadListener kinds, which Minecraft drives through their prepare and
			// apply stages, are skipped.
			if (listener instanceof ResourceManagerReloadListener l) l.onResourceManagerReload(server.getResourceManager());
		}
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerPlayer login(UUID id, String name, int permissionLevel) {
		ServerLevel level = server.overworld();
		ServerPlayer player = new ServerPlayer(server, level, id, name);
		player.setPermissionLevel(permissionLevel);
		BlockPos spawn = level.getSharedSpawnPos();
		player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
		server.getPlayerList().placeNewPlayer(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	public void logout(ServerPlayer player) {
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		server.getPlayerList().remove(player);
	}

	/**
	 * Only ServerTickEvent.Post is posted after each tick; NeoForge also posts ServerTickEvent.Pre
	 * before every server tick, so Pre listeners never run here.
	 */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			server.tick();
			NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
		}
	}

	public int command(CommandSourceStack source, String line) {
		return server.getCommands().performPrefixedCommand(source, line);
	}

	public List<String> complete(CommandSourceStack source, String partial) {
		CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
		String line = partial.startsWith("/") ? partial.substring(1) : partial;
		return dispatcher.getCompletionSuggestions(dispatcher.parse(line, source)).join().getList().stream().map(Suggestion::getText).toList();
	}

	/** Re-reads the config files and reruns the reload listeners. */
	public void reload() {
		reloadConfig();
		runReloadListeners();
	}

	/** Re-reads the config files alone, as when a config file changes on disk. */
	public void reloadConfig() {
		loadConfigs(true);
	}

	/** Logs the players out, saves the world, starts a new server from it and logs them back in. */
	public void restart() {
		List<ServerPlayer> online = List.copyOf(server.getPlayerList().getPlayers());
		online.forEach(this::logout);
		CompoundTag saved = server.save();
		start(new MinecraftServer(saved));
		for (ServerPlayer p : online) login(p.getUUID(), p.getName().getString(), p.getPermissionLevel());
	}

	public EntityRenderer<?> renderer(EntityType<?> type) {
		return RENDERERS.get(type);
	}
}

// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer): levels, players, task queue, ticking and saving.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The whole world lives in memory and moves only when tick() is called, whereas the real server
 * runs its own tick loop on a server thread and writes levels and players to disk.
 */
public class MinecraftServer implements CommandSource {
	private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
	private static final DimensionType OVERWORLD_TYPE = new DimensionType(false, -64, 384, 384);
	private final ResourceManager resourceManager = new ClasspathResourceManager();
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final Commands commands = new Commands();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	public final List<Component> consoleLog = new ArrayList<>();
	private int tickCount;

	/** Fresh world: flat overworld + one empty level per datapack dimension. */
	public MinecraftServer() {
		levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, OVERWORLD_TYPE, true));
		Map<String, Map.Entry<ResourceLocation, Resource>> found = new TreeMap<>();
		resourceManager.listResources("dimension", loc -> loc.getPath().endsWith(".json"))
				.entrySet().forEach(e -> found.put(e.getKey().toString(), e));
		for (Map.Entry<ResourceLocation, Resource> e : found.values()) {
			String path = e.getKey().getPath();
			path = path.substring(path.startsWith("dimension/") ? 10 : 0, path.length() - 5);
			ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path));
			if (levels.containsKey(key)) continue;
			try (Reader reader = e.getValue().openAsReader()) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				levels.put(key, new ServerLevel(this, key, dimensionType(json.get("type")), false));
			} catch (Exception ex) {
				LOGGER.error("Couldn't load dimension {}", key.location(), ex);
			}
		}
	}

	/** The world written by {@link #save()}. */
	public MinecraftServer(CompoundTag saved) {
		this();
		CompoundTag levelTags = saved.getCompound("Levels");
		for (String id : levelTags.getAllKeys()) {
			ServerLevel level = getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
			if (level != null) level.loadLevel(levelTags.getCompound(id));
			else LOGGER.warn("Saved level {} no longer exists", id);
		}
		playerList.load(saved.getCompound("Players"));
		tickCount = saved.getInt("TickCount");
	}

	private DimensionType dimensionType(JsonElement type) throws Exception {
		if (type.isJsonObject()) return parseType(type.getAsJsonObject());
		ResourceLocation id = ResourceLocation.parse(type.getAsString());
		Optional<Resource> res = resourceManager.getResource(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "dimension_type/" + id.getPath() + ".json"));
		if (res.isPresent()) {
			try (Reader reader = res.get().openAsReader()) {
				return parseType(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		if (id.equals(Level.OVERWORLD.location())) return OVERWORLD_TYPE;
		throw new IllegalStateException("Unknown dimension type " + id);
	}

	private static DimensionType parseType(JsonObject o) {
		return new DimensionType(o.get("has_ceiling").getAsBoolean(), o.get("min_y").getAsInt(),
				o.get("height").getAsInt(), o.get("logical_height").getAsInt());
	}

	/**
	 * The real server has no such method and saves each level's chunks and the player data to
	 * files, while here everything goes into one returned tag.
	 */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		CompoundTag levelTags = new CompoundTag();
		for (ServerLevel level : levels.values()) levelTags.put(level.dimension().location().toString(), level.saveLevel());
		tag.put("Levels", levelTags);
		tag.put("Players", playerList.save());
		tag.putInt("TickCount", tickCount);
		return tag;
	}

	public void tick() {
		tickCount++;
		for (int n = tasks.size(); n > 0; n--) {
			Runnable task = tasks.poll();
			try {
				task.run();
			} catch (RuntimeException e) {
				LOGGER.error("Error executing task", e);
			}
		}
		for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
	public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
	public PlayerList getPlayerList() { return playerList; }
	public ResourceManager getResourceManager() { return resourceManager; }
	/**
	 * This stub always returns RegistryAccess.EMPTY, but the real server returns the registries
	 * loaded from built-in data and data packs.
	 */
	public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
	public Commands getCommands() { return commands; }
	public CommandSourceStack createCommandSourceStack() {
		ServerLevel level = overworld();
		BlockPos spawn = level.getSharedSpawnPos();
		return new CommandSourceStack(this, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), level, 4, "Server",
				Component.literal("Server"), this, null);
	}

	@Override
	public void sendSystemMessage(Component message) {
		// Console output is kept in consoleLog, whereas the real server writes the message's text
		// to its log.
		consoleLog.add(message);
	}
}

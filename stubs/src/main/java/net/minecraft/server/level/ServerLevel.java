// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level.ServerLevel): a server dimension with saved data, ticking and saving.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerLevel.class);
	private static final int VIEW_DISTANCE = 10;
	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage;
	private final Set<Long> forcedChunks = new HashSet<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, boolean flat) {
		super(dimension, type, false, flat);
		this.server = server;
		this.dataStorage = new DimensionDataStorage(server.registryAccess());
	}

	@Override
	public MinecraftServer getServer() { return server; }
	@Override
	public RegistryAccess registryAccess() { return server.registryAccess(); }
	public DimensionDataStorage getDataStorage() { return dataStorage; }

	@Override
	public List<ServerPlayer> players() {
		List<ServerPlayer> list = new ArrayList<>();
		for (Entity e : entities.values()) if (e instanceof ServerPlayer p) list.add(p);
		return list;
	}

	public Entity getEntity(UUID uuid) { return entities.get(uuid); }
	/**
	 * Only game time and entities advance here, while the real tick, which takes a
	 * BooleanSupplier, also runs weather, day time, scheduled block and fluid ticks, and chunk
	 * updates.
	 */
	public void tick() {
		gameTime++;
		tickEntities();
	}

	@Override
	public boolean hasChunk(int chunkX, int chunkZ) {
		if (forcedChunks.contains(chunkKey(chunkX, chunkZ))) return true;
		for (ServerPlayer p : players()) {
			BlockPos pos = p.blockPosition();
			if (Math.abs(SectionPos.blockToSectionCoord(pos.getX()) - chunkX) <= VIEW_DISTANCE
					&& Math.abs(SectionPos.blockToSectionCoord(pos.getZ()) - chunkZ) <= VIEW_DISTANCE) return true;
		}
		return false;
	}

	@Override
	protected void markChunkLoaded(int chunkX, int chunkZ) {
		forcedChunks.add(chunkKey(chunkX, chunkZ));
	}

	private static long chunkKey(int chunkX, int chunkZ) {
		return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
	}

	@Override
	public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		double range = 16.0 * Math.max(1.0F, volume);
		for (ServerPlayer p : players()) {
			if (p != except && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < range * range) {
				p.sounds.add(sound.getLocation() + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
			}
		}
	}

	public void addNewPlayer(ServerPlayer player) {
		addFreshEntity(player);
	}

	public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
		if (reason == Entity.RemovalReason.CHANGED_DIMENSION) onEntityRemoved(player);
		else player.setRemoved(reason);
	}

	/** Blocks changed from the generator, block entities, entities, saved data, game time. */
	public CompoundTag saveLevel() {
		CompoundTag tag = new CompoundTag();
		tag.putLong("GameTime", gameTime);
		Map<BlockState, List<Long>> byState = new HashMap<>();
		blocks.forEach((key, state) -> byState.computeIfAbsent(state, k -> new ArrayList<>()).add(key));
		CompoundTag blockTag = new CompoundTag();
		byState.forEach((state, keys) -> blockTag.putLongArray(state.toString(), keys.stream().mapToLong(Long::longValue).toArray()));
		tag.put("Blocks", blockTag);
		ListTag blockEntityList = new ListTag();
		for (Map.Entry<Long, BlockEntity> e : blockEntities.entrySet()) {
			CompoundTag be = e.getValue().saveWithoutMetadata(registryAccess());
			be.putLong("Key", e.getKey());
			blockEntityList.add(be);
		}
		tag.put("BlockEntities", blockEntityList);
		ListTag entityList = new ListTag();
		for (Entity e : entities.values()) {
			CompoundTag et = new CompoundTag();
			if (e.save(et)) entityList.add(et);
		}
		tag.put("Entities", entityList);
		tag.put("Data", dataStorage.save());
		return tag;
	}

	public void loadLevel(CompoundTag tag) {
		gameTime = tag.getLong("GameTime");
		CompoundTag blockTag = tag.getCompound("Blocks");
		for (String id : blockTag.getAllKeys()) {
			BlockState state = Blocks.parseState(id);
			if (state == null) continue;
			for (long key : blockTag.getLongArray(id)) {
				blocks.put(key, state);
				topY = Math.max(topY, BlockPos.of(key).getY());
			}
		}
		ListTag blockEntityList = tag.getList("BlockEntities", Tag.TAG_COMPOUND);
		for (int i = 0; i < blockEntityList.size(); i++) {
			CompoundTag bt = blockEntityList.getCompound(i);
			BlockPos pos = BlockPos.of(bt.getLong("Key"));
			BlockState state = getBlockState(pos);
			BlockEntity be = state.getBlock().newBlockEntity(pos, state);
			if (be == null) continue;
			be.setLevel(this);
			be.loadWithComponents(bt, registryAccess());
			blockEntities.put(bt.getLong("Key"), be);
		}
		ListTag entityList = tag.getList("Entities", Tag.TAG_COMPOUND);
		for (int i = 0; i < entityList.size(); i++) {
			CompoundTag et = entityList.getCompound(i);
			EntityType.create(et, this).ifPresentOrElse(this::addFreshEntity,
					() -> LOGGER.warn("Skipped entity {} in {}", et.getString("id"), this));
		}
		dataStorage.load(tag.getCompound("Data"));
	}
}

// Stand-in for Minecraft's Level (net.minecraft.world.level.Level): blocks over a generator, block entities, entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Level implements LevelReader {
	private static final Logger LOGGER = LoggerFactory.getLogger(Level.class);
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

	public final RandomSource random = RandomSource.create();
	public final boolean isClientSide;
	private final ResourceKey<Level> dimension;
	private final DimensionType dimensionType;
	private final boolean flat;
	protected final Map<Long, BlockState> blocks = new HashMap<>();
	protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
	protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
	private final Map<Integer, Entity> entitiesById = new HashMap<>();
	protected long gameTime;
	protected int topY;

	protected Level(ResourceKey<Level> dimension, DimensionType type, boolean isClientSide, boolean flat) {
		this.dimension = dimension;
		this.dimensionType = type;
		this.isClientSide = isClientSide;
		this.flat = flat;
		this.topY = flat ? 63 : type.minY() - 1;
	}

	/** Flat overworld layers or empty. */
	protected BlockState generate(int x, int y, int z) {
		if (!flat || y > 63 || y < getMinBuildHeight()) return Blocks.AIR.defaultBlockState();
		if (y == getMinBuildHeight()) return Blocks.BEDROCK.defaultBlockState();
		if (y == 63) return Blocks.GRASS_BLOCK.defaultBlockState();
		return (y >= 60 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
	}

	public ResourceKey<Level> dimension() { return dimension; }
	@Override
	public DimensionType dimensionType() { return dimensionType; }
	public MinecraftServer getServer() { return null; }
	public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
	public long getGameTime() { return gameTime; }
	private boolean outside(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

	@Override
	public BlockState getBlockState(BlockPos pos) {
		// Outside the build height this gives plain air, unlike Minecraft, which returns void air
		// there.
		if (outside(pos)) return Blocks.AIR.defaultBlockState();
		BlockState state = blocks.get(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
		return state != null ? state : generate(pos.getX(), pos.getY(), pos.getZ());
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
	}

	/**
	 * The flags are ignored: no neighbour updates, client syncing or light changes follow, unlike
	 * Minecraft's setBlock.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (outside(pos)) return false;
		int x = pos.getX(), y = pos.getY(), z = pos.getZ();
		long key = BlockPos.asLong(x, y, z);
		BlockState old = getBlockState(pos);
		if (old.equals(state)) return false;
		if (state.equals(generate(x, y, z))) blocks.remove(key);
		else blocks.put(key, state);
		if (!state.isAir() && y > topY) topY = y;
		BlockEntity be = blockEntities.get(key);
		if (be != null && state.is(be.getBlockState().getBlock())) {
			be.setBlockState(state);
		} else {
			blockEntities.remove(key);
			be = state.getBlock().newBlockEntity(pos, state);
			if (be != null) {
				be.setLevel(this);
				blockEntities.put(key, be);
			}
		}
		return true;
	}

	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		int min = getMinBuildHeight();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = Math.min(topY, getMaxBuildHeight() - 1); y >= min; y--) {
			if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
		}
		return min;
	}

	public BlockPos getSharedSpawnPos() {
		// Spawn is always at x 0, z 0 on that column's height; Minecraft reads the spawn point
		// from the level data.
		return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
	}

	@Override
	public boolean hasChunk(int chunkX, int chunkZ) {
		return true;
	}

	protected void markChunkLoaded(int chunkX, int chunkZ) {
	}

	public LevelChunk getChunk(int chunkX, int chunkZ) {
		markChunkLoaded(chunkX, chunkZ);
		// Each call builds a new LevelChunk, unlike Minecraft, which returns the one loaded chunk
		// at those coordinates.
		return new LevelChunk(this);
	}

	public LevelChunk getChunk(BlockPos pos) {
		return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
	}

	public abstract List<? extends Player> players();

	public boolean addFreshEntity(Entity entity) {
		if (entity.isRemoved() || entities.containsKey(entity.getUUID())) {
			LOGGER.warn("UUID of added entity already exists or entity removed: {}", entity);
			return false;
		}
		entity.setLevel(this);
		entities.put(entity.getUUID(), entity);
		entitiesById.put(entity.getId(), entity);
		entity.onAddedToLevel();
		return true;
	}

	/** Called by Entity.setRemoved; also moves an entity out on teleport. */
	public void onEntityRemoved(Entity entity) {
		if (entities.get(entity.getUUID()) == entity) {
			entities.remove(entity.getUUID());
			entitiesById.remove(entity.getId());
		}
	}

	public Entity getEntity(int id) {
		return entitiesById.get(id);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, e -> true);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity e : new ArrayList<>(entities.values())) {
			if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
		}
		return found;
	}

	public void tickEntities() {
		for (Entity e : new ArrayList<>(entities.values())) {
			if (!e.isRemoved() && e.level() == this) e.tick();
		}
	}

	public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + dimension.location() + "]";
	}
}

package com.telvaria.dungeon.gate;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.TelvaRiaDungeon;
import com.telvaria.dungeon.dungeon.DungeonDimensions;
import com.telvaria.dungeon.init.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fait apparaitre des portes dans le monde au hasard autour des joueurs,
 * a une distance aleatoire du joueur, et annonce leur ouverture.
 * Une position sans assez d'espace libre refuse le spawn.
 */
public final class GateSpawner {
	/** Espace vertical minimum requis pour une porte. */
    private static final int MIN_REQUIRED_HEIGHT = 11;
    /**
     * Lower bound on the half-width checked around the base, whatever the gate's width.
     */
    private static final int MIN_REQUIRED_RADIUS = 2;
    private static final int PLACEMENT_ATTEMPTS = 24;

    /**
     * Shared across all levels and players; one counter paces every spawn pass.
     */
    private static int tickCounter;

    private GateSpawner() {}

    /** Tick serveur : a intervalle regulier, tente d'ouvrir des portes pres des joueurs. */
    public static void serverTick(MinecraftServer server) {
        if (!DungeonConfig.NATURAL_GATE_SPAWNING.get()) return;
        // The counter resets only after reaching the interval, so one pass runs every
        // GATE_SPAWN_INTERVAL_TICKS ticks.
        if (++tickCounter < DungeonConfig.GATE_SPAWN_INTERVAL_TICKS.get()) return;
        tickCounter = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            trySpawnNear(player);
        }
    }

    private static void trySpawnNear(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Les portes ne s'ouvrent pas dans les donjons eux-mêmes
        if (DungeonDimensions.isDungeonDimension(level)) return;
        if (!DungeonConfig.allowsGates(level)) return;
        if (player.isSpectator()) return;

        RandomSource random = level.random;
        if (random.nextDouble() > DungeonConfig.GATE_SPAWN_CHANCE.get()) return;

        // Plafond : compte uniquement les portes naturelles (pas les portes de sortie) dans le rayon
        int maxDist = DungeonConfig.GATE_MAX_DISTANCE.get();
        // The search box is 1.5 times the spawn distance so gates near the edge of the spawn ring
        // are still counted.
        List<GateEntity> nearby = level.getEntitiesOfClass(GateEntity.class,
                new AABB(player.blockPosition()).inflate(maxDist * 1.5),
                g -> !g.isExitGate());
        if (nearby.size() >= DungeonConfig.MAX_GATES_PER_PLAYER.get()) return;

        GateRank rank = GateRank.randomWeighted(random);
        if (rank == null) return;

        BlockPos pos = findSpawnPos(level, rank, player.blockPosition(), random);
        if (pos == null) return;

        GateEntity gate = placeGate(level, pos, rank);
        if (gate == null) return;

        level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 0.5F, 1.3F);
        GateMessages.announceGateOpened(level, pos, rank);
    }

    /**
     * Tire des colonnes au hasard autour du joueur, entre les distances min/max
     * de la config, et y cherche un sol libre. Les colonnes situees dans un
     * chunk non charge sont ignorees.
     */
    private static BlockPos findSpawnPos(ServerLevel level, GateRank rank, BlockPos around, RandomSource random) {
        if (DungeonConfig.SKYBLOCK_MODE.get()) {
            return findSkyblockSpawnPos(level, rank, around, random);
        }
        int minDist = DungeonConfig.GATE_MIN_DISTANCE.get();
        // maxDist stays above minDist, so randomColumn always gets a ring at least one block wide.
        int maxDist = Math.max(minDist + 1, DungeonConfig.GATE_MAX_DISTANCE.get());
        return findGroundedSpawnPos(level, rank, around, random,
                minDist, maxDist, DungeonConfig.GATE_VERTICAL_SEARCH.get(), true);
    }

    /**
     * Mode skyblock : distances propres a ce mode, et la porte peut flotter
     * sous le joueur comme au-dessus. On prefere quand meme un vrai sol
     * quand il y en a un a portee.
     */
    private static BlockPos findSkyblockSpawnPos(ServerLevel level, GateRank rank, BlockPos around, RandomSource random) {
        int minDist = DungeonConfig.SKYBLOCK_MIN_DISTANCE.get();
        int maxDist = Math.max(minDist + 1, DungeonConfig.SKYBLOCK_MAX_DISTANCE.get());
        int vertical = DungeonConfig.SKYBLOCK_VERTICAL_RANGE.get();

        // Priorite au terrain : une colonne posee sur un vrai sol plat.
        BlockPos grounded = findGroundedSpawnPos(level, rank, around, random, minDist, maxDist, vertical, false);
        if (grounded != null) return grounded;

        // Sinon on flotte : en s'eloignant de la hauteur du joueur, alternativement
        // au-dessus puis en dessous, on cherche un espace libre.
        for (int attempt = 0; attempt < PLACEMENT_ATTEMPTS; attempt++) {
            BlockPos column = randomColumn(around, random, minDist, maxDist);
            if (!isColumnLoaded(level, column)) continue;
            // Offsets grow outward from the player's Y, testing above before below at each step;
            // offset 0 is tried once because both signs give the same Y.
            for (int offset = 0; offset <= vertical; offset++) {
                for (int sign = 1; sign >= -1; sign -= 2) {
                    int y = around.getY() + offset * sign;
                    BlockPos candidate = new BlockPos(column.getX(), y, column.getZ());
                    if (fitsInWorld(level, rank, y) && hasRoomForGate(level, rank, candidate)) return candidate;
                    if (offset == 0) break;
                }
            }
        }
        return null;
    }

    private static BlockPos findGroundedSpawnPos(ServerLevel level, GateRank rank, BlockPos around, RandomSource random,
                                                 int minDist, int maxDist, int verticalSearch, boolean preferHeightmap) {
        // In dimensions with a ceiling the heightmap top would hit the roof, so only the vertical
        // scan is used.
        boolean hasCeiling = level.dimensionType().hasCeiling();
        for (int attempt = 0; attempt < PLACEMENT_ATTEMPTS; attempt++) {
            BlockPos column = randomColumn(around, random, minDist, maxDist);
            // Columns in unloaded chunks are skipped so the search never forces chunk loading;
            // each skip still uses an attempt.
            if (!isColumnLoaded(level, column)) continue;

            // Surface connue via la heightmap (feuillages ignores).
            if (preferHeightmap && !hasCeiling) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
                BlockPos surface = new BlockPos(column.getX(), surfaceY, column.getZ());
                // If the surface fails, the same column falls back to scanColumn instead of
                // drawing a new one.
                if (isSuitableGround(level, rank, surface)) return surface;
            }

            // Sinon scan haut -> bas : le sol convenable le plus haut a portee.
            BlockPos scanned = scanColumn(level, rank, column, around.getY(), verticalSearch);
            if (scanned != null) return scanned;
        }
        return null;
    }

    private static boolean isColumnLoaded(ServerLevel level, BlockPos column) {
        return level.hasChunk(SectionPos.blockToSectionCoord(column.getX()), SectionPos.blockToSectionCoord(column.getZ()));
    }

    private static BlockPos randomColumn(BlockPos around, RandomSource random, int minDist, int maxDist) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        // Distance is uniform between the bounds, not uniform by area, so spots near minDist come
        // up more often.
        double distance = minDist + random.nextDouble() * (maxDist - minDist);
        return new BlockPos(
                around.getX() + (int) Math.round(Math.cos(angle) * distance),
                around.getY(),
                around.getZ() + (int) Math.round(Math.sin(angle) * distance));
    }

    /** Parcourt la colonne de haut en bas : premiere position libre posee sur un sol plein. */
    private static BlockPos scanColumn(ServerLevel level, GateRank rank, BlockPos column, int aroundY, int verticalSearch) {
        int top = Math.min(aroundY + verticalSearch, highestUsableY(level));
        // The scan stays one block above the build floor, matching the lower bound in fitsInWorld.
        int bottom = Math.max(aroundY - verticalSearch, level.getMinBuildHeight() + 1);
        for (int y = top; y >= bottom; y--) {
            BlockPos candidate = new BlockPos(column.getX(), y, column.getZ());
            if (isSuitableGround(level, rank, candidate)) return candidate;
        }
        return null;
    }

    private static boolean isSuitableGround(ServerLevel level, GateRank rank, BlockPos candidate) {
        if (!fitsInWorld(level, rank, candidate.getY())) return false;
        BlockPos ground = candidate.below();
        if (!level.getFluidState(ground).isEmpty()) return false;
        // Fluids are refused as ground even when the block beneath is solid.
        if (!level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) return false;
        return hasRoomForGate(level, rank, candidate);
    }

    private static boolean fitsInWorld(ServerLevel level, GateRank rank, int y) {
        // The whole clearance from y up to y + requiredHeight must stay within the usable top.
        return y >= level.getMinBuildHeight() + 1 && y + requiredHeight(rank) <= highestUsableY(level);
    }

    private static int requiredHeight(GateRank rank) {
        // The first gate height that needs more than 11 blocks is about 8.3 tall, so in practice
        // every rank up to DEMON (16 tall, needing 17) depends on this; E needs 11.
        return Math.max(MIN_REQUIRED_HEIGHT, Mth.ceil(rank.getGateHeight()) + 1);
    }

    private static int requiredRadius(GateRank rank) {
        // DEMON is 12 blocks wide, so its radius is 6, checked over a 13x13 footprint.
        return Math.max(MIN_REQUIRED_RADIUS, Mth.ceil(rank.getGateWidth() / 2.0F));
    }

    private static int highestUsableY(ServerLevel level) {
        // Uses the lower of the build top and the logical height, since the logical height can end
        // below the build limit.
        int logicalTop = level.getMinBuildHeight() + level.dimensionType().logicalHeight() - 1;
        return Math.min(level.getMaxBuildHeight() - 1, logicalTop);
    }

    /** Verifie que l'espace au-dessus/autour du point est completement libre. */
    public static boolean hasRoomForGate(LevelReader level, GateRank rank, BlockPos base) {
        int height = requiredHeight(rank);
        int radius = requiredRadius(rank);
        for (int y = 0; y < height; y++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = base.offset(dx, y, dz);
                    BlockState state = level.getBlockState(p);
                    // Replaceable blocks such as grass count as free; any fluid, even in a
                    // replaceable block, refuses the spot.
                    if (!state.isAir() && !state.canBeReplaced()) return false;
                    if (!level.getFluidState(p).isEmpty()) return false;
                }
            }
        }
        return true;
    }

    /** Place une porte naturelle (non-sortie) au point donne. */
    public static GateEntity placeGate(ServerLevel level, BlockPos base, GateRank rank) {
        GateEntity gate = ModEntities.GATE.get().create(level);
        if (gate == null) {
            TelvaRiaDungeon.LOGGER.warn("Impossible de creer l'entite Gate");
            return null;
        }
        gate.setRank(rank);
        gate.setExitGate(false);
        // Centered on the block with a random yaw; setRank comes before addFreshEntity so the
        // entity is added with its rank already set.
        gate.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(gate);
        return gate;
    }

    /**
     * Place une porte de sortie dans le donjon.
     * Elle ramene le joueur a {@code returnPos} dans {@code returnDimension}.
     */
    public static GateEntity placeExitGate(ServerLevel dungeonLevel, BlockPos base, GateRank rank,
                                           int instanceId, ResourceKey<Level> returnDimension,
                                           Vec3 returnPos) {
        GateEntity gate = ModEntities.GATE.get().create(dungeonLevel);
        if (gate == null) return null;
        gate.setRank(rank);
        gate.setExitGate(true);
        gate.setInstanceId(instanceId);
        gate.setReturnTarget(returnDimension, returnPos);
        // Exit gates get a fixed yaw of 0 and carry their instance and return target before being
        // added to the level.
        gate.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5, 0.0F, 0.0F);
        dungeonLevel.addFreshEntity(gate);
        return gate;
    }
}

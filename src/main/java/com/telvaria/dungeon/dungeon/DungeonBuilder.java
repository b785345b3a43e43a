/*
 * Turns a DungeonLayout into blocks in a ServerLevel, and can erase it again. build picks a
 * Palette from the layout's rank and creates one RandomSource from the seed. It then lays a
 * bedrock envelope, builds each room (shell, then decor), then each corridor, then the chests.
 * Rooms and chests draw from that one random stream in call order, so reordering rooms or passes
 * changes the output for the same seed. Corridors are built after rooms and overwrite room blocks
 * where they overlap. clear refills the same armor boxes with air, so it needs the layout that was
 * built.
 */
package com.telvaria.dungeon.dungeon;

import com.telvaria.dungeon.gate.GateRank;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Rasterizes a {@link DungeonLayout} into the world.
 *
 * <p>Everything is placed with {@code setBlock} using flag 18, which sends the change to clients
 * without updating neighbours.
 *
 * <p>Two passes per room: the shell (solid, minus the interior air) and then a feature pass that
 * is driven by the layout's {@link DungeonLayout.RoomType}.
 */
public final class DungeonBuilder {

    /** No neighbour propagation. */
    private static final int BLOCK_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Block palette derived from the gate's threat tier. */
    public record Palette(
            BlockState wall,
            BlockState wallAccent,
            BlockState floor,
            BlockState floorAccent,
            BlockState ceiling,
            BlockState pillar,
            BlockState light
    ) {
        /**
         * The switch expression has no default, so it compiles only while every GateRank constant
         * has a case. Adding a rank means adding a palette here. The pillar entry is also used for
         * room corner columns, boss pillars and rubble piles, and the light entry for every light
         * this class places.
         */
        public static Palette forRank(GateRank rank) {
            return switch (rank) {
                case E -> new Palette(
                        Blocks.STONE_BRICKS.defaultBlockState(),
                        Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                        Blocks.STONE_BRICKS.defaultBlockState(),
                        Blocks.CHISELED_STONE_BRICKS.defaultBlockState(),
                        Blocks.STONE_BRICKS.defaultBlockState(),
                        Blocks.POLISHED_ANDESITE.defaultBlockState(),
                        Blocks.SEA_LANTERN.defaultBlockState());
                case D -> new Palette(
                        Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.DEEPSLATE_TILES.defaultBlockState(),
                        Blocks.CHISELED_DEEPSLATE.defaultBlockState(),
                        Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
                        Blocks.VERDANT_FROGLIGHT.defaultBlockState());
                case C -> new Palette(
                        Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
                        Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(),
                        Blocks.DEEPSLATE_TILES.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                        Blocks.GLOWSTONE.defaultBlockState());
                case B -> new Palette(
                        Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                        Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                        Blocks.GILDED_BLACKSTONE.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                        Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(),
                        Blocks.SHROOMLIGHT.defaultBlockState());
                case A -> new Palette(
                        Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                        Blocks.NETHER_BRICKS.defaultBlockState(),
                        Blocks.BLACKSTONE.defaultBlockState(),
                        Blocks.MAGMA_BLOCK.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                        Blocks.CHISELED_NETHER_BRICKS.defaultBlockState(),
                        Blocks.OCHRE_FROGLIGHT.defaultBlockState());
                case S -> new Palette(
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
                        Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.CHISELED_DEEPSLATE.defaultBlockState(),
                        Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState());
                // For SS the pillar block is budding amethyst, so corner columns, boss pillars and
                // rubble all come out in that block.
                case SS -> new Palette(
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.AMETHYST_BLOCK.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                        Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.BUDDING_AMETHYST.defaultBlockState(),
                        Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState());
                // SSS uses the gold block for both floorAccent and pillar, so floor accents,
                // corner columns and rubble share it.
                case SSS -> new Palette(
                        Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                        Blocks.GILDED_BLACKSTONE.defaultBlockState(),
                        Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                        Blocks.GOLD_BLOCK.defaultBlockState(),
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.GOLD_BLOCK.defaultBlockState(),
                        Blocks.SHROOMLIGHT.defaultBlockState());
                // DEMON's light entry is the magma block, which is what wall strips, floor rings
                // and chest lights get for this rank.
                case DEMON -> new Palette(
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.NETHER_BRICKS.defaultBlockState(),
                        Blocks.BLACKSTONE.defaultBlockState(),
                        Blocks.CRIMSON_NYLIUM.defaultBlockState(),
                        Blocks.OBSIDIAN.defaultBlockState(),
                        Blocks.CHISELED_NETHER_BRICKS.defaultBlockState(),
                        Blocks.MAGMA_BLOCK.defaultBlockState());
            };
        }
    }

    /**
     * Builds the full dungeon described by {@code layout} into the world.
     */
    public static void build(ServerLevel level, DungeonLayout layout, long seed) {
        // A new Palette is built on each call; no state is kept between builds.
        Palette palette = Palette.forRank(layout.rank());
        // The seed is XORed with a fixed constant before seeding; the same seed and layout always
        // give the same random block choices, chest spots and loot seeds.
        RandomSource random = RandomSource.create(seed ^ 0x5DEECE66DL);

        // Unbreakable envelope first; everything else is carved after.
        buildArmor(level, layout);

        // Rooms are built in list order and each one draws from the shared random stream, so the
        // room order affects every later random choice.
        for (DungeonLayout.Room room : layout.rooms()) {
            buildRoom(level, room, palette, random);
        }
        // Corridors get the room list so their shell pass can skip room interiors; their carve
        // pass then overwrites whatever the rooms left at those positions.
        for (DungeonLayout.Corridor corridor : layout.corridors()) {
            buildCorridor(level, corridor, layout.rooms(), palette);
        }

        // Chests come last, after rubble and corridor carving, so no later pass in build writes
        // over a chest, and they continue the same random stream.
        placeChests(level, layout, palette, random);
    }

    // ─── Armor ─────────────────────────────────────────────────────────

    /**
     * Fills every armor volume with bedrock, except where a room or corridor shell will be built.
     */
    private static void buildArmor(ServerLevel level, DungeonLayout layout) {
        // carved holds every shell, room and corridor alike, so a voxel of one armor box is
        // skipped if it lies in any other element's shell, not just its own.
        List<BoundingBox> carved = new ArrayList<>();
        List<BoundingBox> armors = new ArrayList<>();
        for (DungeonLayout.Room room : layout.rooms()) {
            carved.add(room.shell());
            armors.add(room.armor());
        }
        for (DungeonLayout.Corridor corridor : layout.corridors()) {
            carved.add(corridor.shell());
            armors.add(corridor.armor());
        }

        // One shared state and one mutable cursor are reused for every voxel to avoid allocating a
        // BlockPos per block.
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (BoundingBox armor : armors) {
            for (int x = armor.minX(); x <= armor.maxX(); x++) {
                for (int y = armor.minY(); y <= armor.maxY(); y++) {
                    for (int z = armor.minZ(); z <= armor.maxZ(); z++) {
                        cursor.set(x, y, z);
                        // The bedrock check skips writes where armor boxes overlap or bedrock is
                        // already there. isInsideAny scans all shells per voxel, so cost grows
                        // with the armor volume times the number of rooms and corridors.
                        if (!isInsideAny(carved, cursor) && !level.getBlockState(cursor).is(Blocks.BEDROCK)) {
                            level.setBlock(cursor, bedrock, BLOCK_FLAGS);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that stops at the first match. BoundingBox.isInside uses inclusive bounds, so a
     * box's outer layer counts as inside.
     */
    private static boolean isInsideAny(List<BoundingBox> boxes, BlockPos pos) {
        for (BoundingBox box : boxes) {
            if (box.isInside(pos)) return true;
        }
        return false;
    }

    // ─── Loot ──────────────────────────────────────────────────────────

    /**
     * Places the dungeon's chests across the combat rooms and the boss room as it is built.
     */
    private static void placeChests(ServerLevel level, DungeonLayout layout, Palette palette,
                                    RandomSource random) {
        GateRank rank = layout.rank();
        int min = rank.getMinChests();
        int max = rank.getMaxChests();
        // Worked example: min 2, max 5 gives nextInt(4) in 0..3, so wanted is 2..5. When max is
        // not above min, wanted is just min and no random value is drawn.
        int wanted = min + (max > min ? random.nextInt(max - min + 1) : 0);
        if (wanted <= 0) return;

        // The boss room is always appended, so it is one candidate among the combat rooms.
        List<DungeonLayout.Room> rooms = new ArrayList<>(layout.combatRooms());
        rooms.add(layout.bossRoom());
        if (rooms.isEmpty()) return;

        // taken spans all rooms, so the spacing check also holds between chests in different
        // rooms.
        List<BlockPos> taken = new ArrayList<>();
        List<DungeonLayout.Room> pool = new ArrayList<>();

        // Rooms are drawn without replacement until the pool empties. For example, with 3 rooms
        // and wanted 5, the first three chests go to each room once in random order, then the pool
        // refills and two more rooms are drawn.
        for (int placed = 0; placed < wanted; placed++) {
            // Refill the pool so we only reshuffle when every room has had its share.
            if (pool.isEmpty()) pool.addAll(rooms);
            DungeonLayout.Room room = pool.remove(random.nextInt(pool.size()));
            // The loop counts attempts, not successes, so a room with no free spot lowers the
            // final chest count below wanted.
            placeChest(level, room, palette, random, rank, taken);
        }
    }

    private static void placeChest(ServerLevel level, DungeonLayout.Room room, Palette palette,
                                   RandomSource random, GateRank rank, List<BlockPos> taken) {
        BoundingBox interior = room.interior();

        // Keep the chest off the walls and away from the room centre.
        int margin = 3;
        // Worked example: an interior X span of 11 gives spanX 5, so x falls in minX+3..minX+7.
        // Spans of 6 or less clamp to 1, which pins x to minX+3.
        int spanX = Math.max(1, interior.getXSpan() - margin * 2);
        int spanZ = Math.max(1, interior.getZSpan() - margin * 2);

        // Up to 48 random spots are tried per chest; each try draws two values, and a successful
        // one draws more.
        for (int attempt = 0; attempt < 48; attempt++) {
            // The chest sits on the lowest interior layer, i.e. the first air layer above the
            // floor.
            BlockPos pos = new BlockPos(
                    interior.minX() + margin + random.nextInt(spanX),
                    interior.minY(),
                    interior.minZ() + margin + random.nextInt(spanZ));

            // distSqr is a 3D squared distance to center(), so any height difference also counts;
            // below 25 means nearer than 5 blocks.
            if (pos.distSqr(room.center()) < 25) continue;        // too close to the centre
            if (tooCloseToAnother(pos, taken)) continue;

            // The facing is drawn before placing, and the light below is put behind the chest
            // relative to that facing.
            Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), BLOCK_FLAGS);
            // Keep the space above clear so the chest can be opened.
            level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), BLOCK_FLAGS);
            // A chest in the dark is a chest you never find.
            level.setBlock(pos.relative(facing.getOpposite()).below(), palette.light(), BLOCK_FLAGS);

            // Only if the placed block's entity is a randomizable container is a loot table
            // attached; the position is recorded as taken either way.
            if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
                chest.setLootTable(rank.getLootTable());
                // The loot seed comes from the build stream, so chest contents are reproducible
                // from the build seed.
                chest.setLootTableSeed(random.nextLong());
            }

            taken.add(pos);
            return;
        }
        // No free spot found: this chest is skipped.
    }

    /**
     * A squared distance below 9 rejects chests closer than 3 blocks, measured in 3D.
     */
    private static boolean tooCloseToAnother(BlockPos pos, List<BlockPos> taken) {
        for (BlockPos other : taken) {
            if (pos.distSqr(other) < 9) return true;
        }
        return false;
    }

    /**
     * Erases a previously built dungeon by refilling its armor volume with air.
     */
    public static void clear(ServerLevel level, DungeonLayout layout) {
        // Only the armor boxes are written, each in full, including shells and interiors; blocks
        // outside them are untouched.
        BlockState air = Blocks.AIR.defaultBlockState();
        for (DungeonLayout.Room room : layout.rooms()) {
            fill(level, room.armor(), air);
        }
        for (DungeonLayout.Corridor corridor : layout.corridors()) {
            fill(level, corridor.armor(), air);
        }
    }

    // ─── Rooms ─────────────────────────────────────────────────────────

    private static void buildRoom(ServerLevel level, DungeonLayout.Room room, Palette palette, RandomSource random) {
        // Every shell voxel is written, so whatever was there before, including terrain or
        // bedrock, is replaced.
        BoundingBox shell = room.shell();
        BoundingBox interior = room.interior();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = shell.minX(); x <= shell.maxX(); x++) {
            for (int y = shell.minY(); y <= shell.maxY(); y++) {
                for (int z = shell.minZ(); z <= shell.maxZ(); z++) {
                    cursor.set(x, y, z);
                    // Interior voxels become air without drawing a random value; only shell voxels
                    // reach shellBlock.
                    if (interior.isInside(cursor)) {
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), BLOCK_FLAGS);
                    } else {
                        level.setBlock(cursor, shellBlock(x, y, z, shell, palette, random), BLOCK_FLAGS);
                    }
                }
            }
        }

        // Feature pass: wall lights and type-specific decor.
        decorateRoom(level, room, palette, random);
    }

    /**
     * The floor and ceiling checks come first, so the bottom and top layers never get pillar
     * blocks. The remaining vertical edge columns get pillars, and other wall voxels have a 1 in 9
     * chance of the accent. Random values are drawn only for floor and wall voxels, in x, y, z
     * loop order.
     */
    private static BlockState shellBlock(int x, int y, int z, BoundingBox shell, Palette palette,
                                         RandomSource random) {
        if (y == shell.minY()) {
            return random.nextInt(12) == 0 ? palette.floorAccent() : palette.floor();
        }
        if (y == shell.maxY()) {
            return palette.ceiling();
        }
        boolean corner = (x == shell.minX() || x == shell.maxX()) && (z == shell.minZ() || z == shell.maxZ());
        if (corner) {
            return palette.pillar();
        }
        return random.nextInt(9) == 0 ? palette.wallAccent() : palette.wall();
    }

    private static void decorateRoom(ServerLevel level, DungeonLayout.Room room, Palette palette,
                                     RandomSource random) {
        BoundingBox shell = room.shell();
        // Worked example: height 8 puts the strips at minY+4; height 3 puts them at minY+2,
        // keeping them below the top.
        int lightY = shell.minY() + Math.min(4, room.height() - 1);

        // Light strips along all four walls — cheap, and makes navigation legible.
        for (int x = shell.minX(); x <= shell.maxX(); x++) {
            // Offsets 2, 7, 12 and so on from the min corner get a light; for a shell spanning
            // 0..14 that is x offsets 2, 7 and 12 on both Z faces.
            if ((x - shell.minX()) % 5 == 2) {
                level.setBlock(new BlockPos(x, lightY, shell.minZ()), palette.light(), BLOCK_FLAGS);
                level.setBlock(new BlockPos(x, lightY, shell.maxZ()), palette.light(), BLOCK_FLAGS);
            }
        }
        for (int z = shell.minZ(); z <= shell.maxZ(); z++) {
            if ((z - shell.minZ()) % 5 == 2) {
                level.setBlock(new BlockPos(shell.minX(), lightY, z), palette.light(), BLOCK_FLAGS);
                level.setBlock(new BlockPos(shell.maxX(), lightY, z), palette.light(), BLOCK_FLAGS);
            }
        }

        // Each room gets exactly one decor branch: BOSS an arena, START a light ring, and any
        // other type rubble.
        if (room.type() == DungeonLayout.RoomType.BOSS) {
            decorateBossArena(level, room, palette);
        } else if (room.type() == DungeonLayout.RoomType.START) {
            // A subtle light ring marks the arrival point.
            BlockPos center = room.center();
            // dx² + dz² ≤ 5 keeps 21 of the 25 offsets and drops the four (±2, ±2) corners, whose
            // value is 8. The ring replaces blocks one level below center().
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx * dx + dz * dz <= 5) {
                        level.setBlock(center.offset(dx, -1, dz), palette.light(), BLOCK_FLAGS);
                    }
                }
            }
        } else {
            scatterRubble(level, room, palette, random);
        }
    }

    private static void decorateBossArena(ServerLevel level, DungeonLayout.Room room, Palette palette) {
        BlockPos center = room.center();
        // Worked example: half 10 gives radius 8, and the ring covers squared distances 49..64,
        // one block below center().
        int radius = room.half() - 2;

        // Light ring set into the arena floor.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq <= radius * radius && distSq >= (radius - 1) * (radius - 1)) {
                    level.setBlock(center.offset(dx, -1, dz), palette.light(), BLOCK_FLAGS);
                }
            }
        }

        // Four pillars at the quadrants, each topped with a light.
        int offset = room.half() - 3;
        // Pillars stand at (±offset, ±offset) from the centre, e.g. (±7, ±7) for half 10, using
        // room.half() - 3.
        for (int[] corner : new int[][]{{offset, offset}, {offset, -offset}, {-offset, offset}, {-offset, -offset}}) {
            // Each pillar rises from center()'s Y for height blocks, and its top block is then
            // overwritten with a light.
            for (int y = 0; y < room.height(); y++) {
                level.setBlock(center.offset(corner[0], y, corner[1]), palette.pillar(), BLOCK_FLAGS);
            }
            level.setBlock(center.offset(corner[0], room.height() - 1, corner[1]), palette.light(), BLOCK_FLAGS);
        }
    }

    private static void scatterRubble(ServerLevel level, DungeonLayout.Room room, Palette palette,
                                      RandomSource random) {
        BlockPos center = room.center();
        // Offsets are drawn in -span..span, e.g. -8..8 for half 10, giving 2 to 5 piles.
        int span = room.half() - 2;
        int piles = 2 + random.nextInt(4);
        for (int i = 0; i < piles; i++) {
            int dx = random.nextInt(span * 2 + 1) - span;
            int dz = random.nextInt(span * 2 + 1) - span;
            // A rejected pile is not redrawn, so a room can end up with fewer piles than drawn,
            // even none.
            if (Math.abs(dx) < 3 && Math.abs(dz) < 3) continue;   // keep the centre clear
            // Each pile is 1 or 2 blocks stacked upward from center()'s Y.
            int height = 1 + random.nextInt(2);
            for (int y = 0; y < height; y++) {
                level.setBlock(center.offset(dx, y, dz), palette.pillar(), BLOCK_FLAGS);
            }
        }
    }

    // ─── Corridors ─────────────────────────────────────────────────────

    private static void buildCorridor(ServerLevel level, DungeonLayout.Corridor corridor,
                                      List<DungeonLayout.Room> rooms, Palette palette) {
        // The corridor shell uses plain floor, ceiling and wall blocks with no accents, so
        // corridors draw nothing from the random stream.
        BoundingBox shell = corridor.shell();
        BoundingBox interior = corridor.interior();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Shell
        for (int x = shell.minX(); x <= shell.maxX(); x++) {
            for (int y = shell.minY(); y <= shell.maxY(); y++) {
                for (int z = shell.minZ(); z <= shell.maxZ(); z++) {
                    cursor.set(x, y, z);
                    // Interior voxels are skipped here and carved in the next loop; room interiors
                    // are skipped by the check below, but room shell blocks can still be
                    // overwritten.
                    if (interior.isInside(cursor)) continue;
                    // Never overwrite a room interior — the corridor ends at the wall.
                    if (insideAnyRoom(rooms, cursor)) continue;
                    BlockState state = y == shell.minY() ? palette.floor()
                            : y == shell.maxY() ? palette.ceiling()
                            : palette.wall();
                    level.setBlock(cursor, state, BLOCK_FLAGS);
                }
            }
        }

        // Carve air and lay a solid floor for the full interior.
        for (int x = interior.minX(); x <= interior.maxX(); x++) {
            for (int y = interior.minY(); y <= interior.maxY(); y++) {
                for (int z = interior.minZ(); z <= interior.maxZ(); z++) {
                    cursor.set(x, y, z);
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), BLOCK_FLAGS);
                }
            }
        }
        // The floor layer under the interior is filled only where it is air, so existing room
        // floors and corridor shell floors stay as they are.
        for (int x = interior.minX(); x <= interior.maxX(); x++) {
            for (int z = interior.minZ(); z <= interior.maxZ(); z++) {
                cursor.set(x, interior.minY() - 1, z);
                // Only air is replaced, so any non-air block under the carved interior is kept.
                if (level.getBlockState(cursor).isAir()) {
                    level.setBlock(cursor, palette.floor(), BLOCK_FLAGS);
                }
            }
        }
    }

    /**
     * Only interiors are tested, so the corridor shell may replace blocks of a room's shell.
     */
    private static boolean insideAnyRoom(List<DungeonLayout.Room> rooms, BlockPos pos) {
        for (DungeonLayout.Room room : rooms) {
            if (room.interior().isInside(pos)) return true;
        }
        return false;
    }

    // ─── Helpers ───────────────────────────────────────────────────────

    private static void fill(ServerLevel level, BoundingBox box, BlockState state) {
        // Writes every voxel of the box, bounds inclusive; clear is its only caller.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    cursor.set(x, y, z);
                    level.setBlock(cursor, state, BLOCK_FLAGS);
                }
            }
        }
    }

    /**
     * Private constructor; the class holds only static methods and is never instantiated.
     */
    private DungeonBuilder() {}
}

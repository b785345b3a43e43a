package com.telvaria.dungeon.dungeon;

import com.telvaria.dungeon.gate.GateRank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Plan d'un donjon : une déambulation aléatoire sur une grille de cellules espacées de
 * {@link #CELL} blocs, une salle par cellule, reliées dans l'ordre par des corridors droits.
 * <p>
 * Convention : « interior » est l'espace libre, « shell » est l'intérieur +1 (murs, sol et
 * plafond) et « armor » est le shell +2 (couche de bedrock).
 */
public final class DungeonLayout {
    /**
     * Spacing between room centers; the largest armor half-span is BOSS_HALF+1+2 = 15, so boxes
     * from two neighbouring cells stay apart.
     */
    public static final int CELL = 40;
    public static final int ROOM_HEIGHT = 8;
    public static final int BOSS_ROOM_HEIGHT = 14;
    public static final int START_HALF = 7;
    public static final int COMBAT_HALF = 9;
    public static final int BOSS_HALF = 12;
    public static final int CORRIDOR_HALF_WIDTH = 1;
    public static final int CORRIDOR_HEIGHT = 4;
    /**
     * Thickness of the bedrock layer added around every shell by inflate.
     */
    public static final int BEDROCK_SHELL = 2;

    public enum RoomType { START, COMBAT, BOSS }

    /**
     * Une salle : centre, demi-largeur, hauteur et type. Les boîtes sont dérivées du centre.
     */
    public record Room(BlockPos center, int half, int height, RoomType type) {
        /** Espace libre de la salle. */
        public BoundingBox interior() {
            // Example: half 9 gives 19 blocks across (center ±9) and height 8 covers y to y+7.
            return new BoundingBox(
                    center.getX() - half, center.getY(), center.getZ() - half,
                    center.getX() + half, center.getY() + height - 1, center.getZ() + half);
        }

        /** Mur : intérieur +1 (sol et plafond inclus). */
        public BoundingBox shell() {
            // One block wider on each side and one below and above the interior; half 9 gives 21
            // across.
            return new BoundingBox(
                    center.getX() - half - 1, center.getY() - 1, center.getZ() - half - 1,
                    center.getX() + half + 1, center.getY() + height, center.getZ() + half + 1);
        }

        /** Couche de bedrock : shell +2. */
        public BoundingBox armor() {
            // Shell grown by 2 on all six faces; half 9 gives 25 across.
            return inflate(shell(), BEDROCK_SHELL);
        }
    }

    /** Un corridor droit entre deux salles. */
    public record Corridor(BoundingBox shell, BoundingBox interior) {
        /** Même convention que {@link Room#armor()} : shell +2. */
        public BoundingBox armor() {
            return inflate(shell, BEDROCK_SHELL);
        }
    }

    /**
     * Grows every face, including bottom and top, by the same amount.
     */
    private static BoundingBox inflate(BoundingBox box, int amount) {
        return new BoundingBox(box.minX() - amount, box.minY() - amount, box.minZ() - amount,
                box.maxX() + amount, box.maxY() + amount, box.maxZ() + amount);
    }

    private final List<Room> rooms;
    private final List<Corridor> corridors;
    private final BlockPos origin;
    private final GateRank rank;

    private DungeonLayout(BlockPos origin, GateRank rank, List<Room> rooms, List<Corridor> corridors) {
        this.origin = origin;
        this.rank = rank;
        this.rooms = List.copyOf(rooms);
        this.corridors = List.copyOf(corridors);
    }

    public List<Room> rooms() {
        return rooms;
    }

    public List<Corridor> corridors() {
        return corridors;
    }

    public BlockPos origin() {
        return origin;
    }

    public GateRank rank() {
        return rank;
    }

    public Room startRoom() {
        // Index 0 is always the START room and the last index the BOSS room; rooms holds at least
        // two entries since total is combat + 2.
        return rooms.get(0);
    }

    public Room bossRoom() {
        return rooms.get(rooms.size() - 1);
    }

    public List<Room> combatRooms() {
        return rooms.stream().filter(r -> r.type() == RoomType.COMBAT).toList();
    }

    public BlockPos playerSpawn() {
        return startRoom().center();
    }

    public BlockPos bossSpawn() {
        return bossRoom().center();
    }

    /** Hauteur de la salle de boss d'un rang : le plafond doit passer au-dessus des gates de son rang. */
    public static int bossRoomHeight(GateRank rank) {
        // Example: a gate height of 15.2 gives ceil 16 + 2 = 18, above the 14 floor, so the room
        // is 18 tall.
        return Math.max(BOSS_ROOM_HEIGHT, Mth.ceil(rank.getGateHeight()) + 2);
    }

    /**
     * Construit le plan. Pur et déterministe pour une seed. Quand la marche est bloquée, elle
     * repart de l'origine.
     */
    public static DungeonLayout generate(BlockPos origin, GateRank rank, long seed) {
        // Every draw comes from this one source in a fixed order; adding or reordering draws
        // changes the layout of every saved seed.
        RandomSource random = RandomSource.create(seed);
        int combat = rank.getMinCombatRooms()
                + random.nextInt(rank.getMaxCombatRooms() - rank.getMinCombatRooms() + 1);
        int total = combat + 2;
        List<long[]> cells = walk(total, random);

        List<Room> rooms = new ArrayList<>(total);
        for (int i = 0; i < cells.size(); i++) {
            long[] cell = cells.get(i);
            // First cell is the start, last is the boss, all between are combat.
            RoomType type = i == 0 ? RoomType.START : i == cells.size() - 1 ? RoomType.BOSS : RoomType.COMBAT;
            int half = switch (type) {
                case START -> START_HALF;
                case COMBAT -> COMBAT_HALF;
                case BOSS -> BOSS_HALF;
            };
            int height = type == RoomType.BOSS ? bossRoomHeight(rank) : ROOM_HEIGHT;
            // All rooms share origin's Y; only x and z follow the grid cell.
            BlockPos center = new BlockPos(
                    origin.getX() + (int) cell[0] * CELL,
                    origin.getY(),
                    origin.getZ() + (int) cell[1] * CELL);
            rooms.add(new Room(center, half, height, type));
        }

        // One corridor per consecutive pair, so rooms.size() - 1 of them, in walk order.
        List<Corridor> corridors = new ArrayList<>(rooms.size() - 1);
        for (int i = 0; i < rooms.size() - 1; i++) {
            corridors.add(buildCorridor(rooms.get(i), rooms.get(i + 1)));
        }
        return new DungeonLayout(origin, rank, rooms, corridors);
    }

    /** Déambulation sur la grille : pas orthogonal aléatoire, reprise depuis l'origine en cul-de-sac. */
    private static List<long[]> walk(int count, RandomSource random) {
        List<long[]> cells = new ArrayList<>(count);
        // Packed keys from key(); a cell is never used twice.
        Set<Long> taken = new HashSet<>();
        long cx = 0;
        long cz = 0;
        cells.add(new long[] {cx, cz});
        taken.add(key(cx, cz));
        while (cells.size() < count) {
            List<Direction> dirs = new ArrayList<>(EnumSet.of(
                    Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
            // A java.util.Random seeded from the source keeps the shuffle tied to the seed.
            Collections.shuffle(dirs, new Random(random.nextLong()));
            boolean moved = false;
            for (Direction dir : dirs) {
                long nx = cx + dir.getStepX();
                long nz = cz + dir.getStepZ();
                if (!taken.contains(key(nx, nz))) {
                    cx = nx;
                    cz = nz;
                    taken.add(key(cx, cz));
                    cells.add(new long[] {cx, cz});
                    moved = true;
                    break;
                }
            }
            if (!moved) {
                // Cul-de-sac : la déambulation repart de l'origine, car un saut vers une case non
                // voisine ferait traverser d'autres salles au corridor.
                cells.subList(1, cells.size()).clear();
                taken.clear();
                cx = 0;
                cz = 0;
                taken.add(key(cx, cz));
            }
        }
        return cells;
    }

    private static long key(long x, long z) {
        // Packs x into the high 32 bits and z into the low 32; e.g. (1, -1) gives
        // 0x00000001_FFFFFFFF. Distinct while both fit in an int.
        return (x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** Corridor droit reliant les centres de deux salles alignées. */
    private static Corridor buildCorridor(Room from, Room to) {
        BlockPos a = from.center();
        BlockPos b = to.center();
        int y = a.getY();
        int minX;
        int maxX;
        int minZ;
        int maxZ;
        // Equal x means the rooms differ along z, so the corridor runs along z; otherwise it runs
        // along x at from's z.
        if (a.getX() == b.getX()) {
            // Salles alignées sur x : corridor le long de z, plage de x constante.
            minX = a.getX() - CORRIDOR_HALF_WIDTH;
            maxX = a.getX() + CORRIDOR_HALF_WIDTH;
            minZ = Math.min(a.getZ(), b.getZ());
            maxZ = Math.max(a.getZ(), b.getZ());
        } else {
            // Sinon : corridor le long de x, plage de z constante.
            minZ = a.getZ() - CORRIDOR_HALF_WIDTH;
            maxZ = a.getZ() + CORRIDOR_HALF_WIDTH;
            minX = Math.min(a.getX(), b.getX());
            maxX = Math.max(a.getX(), b.getX());
        }
        // Example: half width 1 gives a 3-wide, 4-tall passage spanning center to center.
        BoundingBox interior = new BoundingBox(minX, y, minZ, maxX, y + CORRIDOR_HEIGHT - 1, maxZ);
        // Same shell convention as rooms: interior grown by one on every side.
        BoundingBox shell = new BoundingBox(minX - 1, y - 1, minZ - 1, maxX + 1, y + CORRIDOR_HEIGHT, maxZ + 1);
        return new Corridor(shell, interior);
    }
}

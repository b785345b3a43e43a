/*
 * Holds the state of one running dungeon. Its placement values (id, slot, rank, seed, origin and
 * return point) are fixed at construction. Its progress fields and the UUID sets of players, mobs
 * and bosses change while it runs. The room plan is not stored: it is rebuilt from origin, rank
 * and seed on first request and kept in memory only. save writes every persistent field to a
 * CompoundTag, and load reads them back, substituting defaults for a rank, origin, dimension or
 * state it cannot read.
 */
package com.telvaria.dungeon.dungeon;

import com.telvaria.dungeon.gate.GateRank;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Une instance de donjon en cours (ou en cours de fermeture).
 * <p>
 * Les sets conservent l'ordre d'ajout pour une population ET une persistance déterministes.
 */
public class DungeonInstance {
    /**
     * State is persisted by constant name, so renaming a constant makes saves holding the old name
     * load as ACTIVE.
     */
    public enum State { ACTIVE, CLEARED, CLOSING }

    private final int id;
    /**
     * removeInstance in DungeonSavedData frees this slot when the instance is removed from the
     * registry.
     */
    private final int slot;
    private final GateRank rank;
    private final long seed;
    private final BlockPos origin;
    private final ResourceKey<Level> returnDimension;
    private final Vec3 returnPos;

    private final Set<UUID> players = new LinkedHashSet<>();
    private final Set<UUID> mobs = new LinkedHashSet<>();
    private final Set<UUID> bosses = new LinkedHashSet<>();

    private State state = State.ACTIVE;
    /**
     * Counter driven from outside through setEmptyTicks and persisted; nothing in this class
     * changes it on its own.
     */
    private int emptyTicks;
    private boolean exitGateSpawned;
    /**
     * May stay null; save then omits the key and load leaves the field null.
     */
    private UUID entranceGate;
    // Descripteur des espèces réellement peuplées.
    private String bossLabel = "";
    /**
     * These three and the label keep their defaults until recordPopulation is called; load reads 0
     * for any missing integer key.
     */
    private int mobMinLevel;
    private int mobMaxLevel;
    private int mobMaxBaseStatTotal;
    /**
     * Never written by save, so after load it is null until getLayout rebuilds it.
     */
    private transient DungeonLayout cachedLayout;

    public DungeonInstance(int id, int slot, GateRank rank, long seed, BlockPos origin,
                           ResourceKey<Level> returnDimension, Vec3 returnPos) {
        this.id = id;
        this.slot = slot;
        this.rank = rank;
        this.seed = seed;
        this.origin = origin;
        this.returnDimension = returnDimension;
        this.returnPos = returnPos;
    }

    public int getId() { return id; }
    public int getSlot() { return slot; }
    public GateRank getRank() { return rank; }
    public long getSeed() { return seed; }
    public BlockPos getOrigin() { return origin; }
    public ResourceKey<Level> getReturnDimension() { return returnDimension; }
    public Vec3 getReturnPos() { return returnPos; }

    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    public boolean isExitGateSpawned() { return exitGateSpawned; }
    public void setExitGateSpawned(boolean exitGateSpawned) { this.exitGateSpawned = exitGateSpawned; }

    public String getBossLabel() { return bossLabel; }

    public int getMobMinLevel() { return mobMinLevel; }

    public int getMobMaxLevel() { return mobMaxLevel; }

    public int getMobMaxBaseStatTotal() { return mobMaxBaseStatTotal; }

    /** Enregistre les espèces réellement peuplées. */
    public void recordPopulation(String bossLabel, int minLevel, int maxLevel, int maxBaseStatTotal) {
        this.bossLabel = bossLabel;
        this.mobMinLevel = minLevel;
        this.mobMaxLevel = maxLevel;
        this.mobMaxBaseStatTotal = maxBaseStatTotal;
    }

    public UUID getEntranceGate() { return entranceGate; }
    public void setEntranceGate(UUID entranceGate) { this.entranceGate = entranceGate; }

    /**
     * Each getter returns the live set itself, not a copy, so callers add and remove UUIDs
     * directly and the next save writes those changes.
     */
    public Set<UUID> getPlayers() { return players; }
    public Set<UUID> getMobs() { return mobs; }
    public Set<UUID> getBosses() { return bosses; }

    public int getEmptyTicks() { return emptyTicks; }
    public void setEmptyTicks(int emptyTicks) { this.emptyTicks = emptyTicks; }

    /** Layout dérivé de la seed : calculé à la demande, jamais persisté. */
    public DungeonLayout getLayout() {
        // Only the first call runs generate; later calls reuse the plan. Because generate depends
        // only on origin, rank and seed, a reloaded instance gets the same rooms back.
        if (cachedLayout == null) {
            cachedLayout = DungeonLayout.generate(origin, rank, seed);
        }
        return cachedLayout;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        tag.putInt("Slot", slot);
        tag.putString("Rank", rank.getId());
        tag.putLong("Seed", seed);
        tag.put("Origin", NbtUtils.writeBlockPos(origin));
        // Stored as the resource location string, e.g. minecraft:the_nether, and parsed back with
        // tryParse in load.
        tag.putString("ReturnDim", returnDimension.location().toString());
        tag.putDouble("ReturnX", returnPos.x);
        tag.putDouble("ReturnY", returnPos.y);
        tag.putDouble("ReturnZ", returnPos.z);
        tag.putString("State", state.name());
        tag.putInt("EmptyTicks", emptyTicks);
        tag.putBoolean("ExitGate", exitGateSpawned);
        if (entranceGate != null) {
            tag.putUUID("EntranceGate", entranceGate);
        }
        tag.putString("BossLabel", bossLabel);
        tag.putInt("MobMinLevel", mobMinLevel);
        tag.putInt("MobMaxLevel", mobMaxLevel);
        tag.putInt("MobMaxBst", mobMaxBaseStatTotal);
        tag.put("Players", writeUuids(players));
        tag.put("Mobs", writeUuids(mobs));
        tag.put("Bosses", writeUuids(bosses));
        return tag;
    }

    public static DungeonInstance load(CompoundTag tag) {
        // A null from byId is replaced by GateRank.E when the constructor is called below.
        GateRank rank = GateRank.byId(tag.getString("Rank"));
        // An empty result, such as a missing Origin key, places the dungeon at BlockPos.ZERO.
        BlockPos origin = NbtUtils.readBlockPos(tag, "Origin").orElse(BlockPos.ZERO);
        // tryParse gives null for a malformed string, and the overworld is then used as the return
        // dimension.
        ResourceLocation dim = ResourceLocation.tryParse(tag.getString("ReturnDim"));
        ResourceKey<Level> returnDimension = ResourceKey.create(
                Registries.DIMENSION,
                dim == null ? ResourceLocation.withDefaultNamespace("overworld") : dim);
        DungeonInstance instance = new DungeonInstance(
                tag.getInt("Id"),
                tag.getInt("Slot"),
                rank == null ? GateRank.E : rank,
                tag.getLong("Seed"),
                origin,
                returnDimension,
                new Vec3(tag.getDouble("ReturnX"), tag.getDouble("ReturnY"), tag.getDouble("ReturnZ")));
        try {
            // An unknown or missing state name makes valueOf throw, and the instance falls back to
            // ACTIVE.
            instance.state = State.valueOf(tag.getString("State"));
        } catch (IllegalArgumentException e) {
            instance.state = State.ACTIVE;
        }
        instance.emptyTicks = tag.getInt("EmptyTicks");
        instance.exitGateSpawned = tag.getBoolean("ExitGate");
        if (tag.hasUUID("EntranceGate")) {
            instance.entranceGate = tag.getUUID("EntranceGate");
        }
        instance.bossLabel = tag.getString("BossLabel");
        instance.mobMinLevel = tag.getInt("MobMinLevel");
        instance.mobMaxLevel = tag.getInt("MobMaxLevel");
        instance.mobMaxBaseStatTotal = tag.getInt("MobMaxBst");
        // createUUID writes each UUID as an int-array tag, so the lists are read with that element
        // type.
        readUuids(tag.getList("Players", Tag.TAG_INT_ARRAY), instance.players);
        readUuids(tag.getList("Mobs", Tag.TAG_INT_ARRAY), instance.mobs);
        readUuids(tag.getList("Bosses", Tag.TAG_INT_ARRAY), instance.bosses);
        return instance;
    }

    private static ListTag writeUuids(Set<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            list.add(NbtUtils.createUUID(uuid));
        }
        return list;
    }

    private static void readUuids(ListTag list, Set<UUID> target) {
        // Clears first so the set ends up holding exactly the list's UUIDs, in list order.
        target.clear();
        for (Tag element : list) {
            target.add(NbtUtils.loadUUID(element));
        }
    }
}

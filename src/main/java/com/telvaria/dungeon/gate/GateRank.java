/*
 * Defines the nine rank tiers, each carrying fixed tuning: colours, gate and mob scale, spawn
 * weight, mob level range, stat caps, room, guard and chest counts, and a boss tier id. Spawn
 * weight and chest counts read per-rank overrides from DungeonConfig maps and fall back to the
 * table default when a rank has no entry. Other values are derived from the table: boss levels,
 * boss scale, gate size, texture and loot table locations. Static helpers turn a saved id or a
 * synced ordinal back into a rank and pick a random rank by weight.
 */
package com.telvaria.dungeon.gate;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.TelvaRiaDungeon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Dungeon rank tiers with their rank-dependent gate, mob, room and loot settings.
 *
 * <p>{@code maxBaseStatTotal} caps the base-stat total of mobs eligible for a rank.
 */
public enum GateRank {
    //      id     color                tint      gate  mob   weight lvl min/max maxBST legend mobs rooms min/max guards chests min/max bossTier
    E   ("e",   ChatFormatting.GRAY,         0x9BE8FF, 3.0F, 2.0F, 4000, 5, 15,    400,  false,   5, 1, 2,  0, 1, 2, "common"),
    D   ("d",   ChatFormatting.GREEN,        0x7CFFB2, 3.5F, 1.8F, 2600, 15, 30,   450,  false,   8, 2, 3,  1, 1, 2, "rare"),
    C   ("c",   ChatFormatting.YELLOW,       0xFFE066, 4.1F, 1.5F, 1600, 30, 45,   500,  false,   10, 2, 4, 2, 1, 3, "rare"),
    B   ("b",   ChatFormatting.GOLD,         0xFFAE42, 4.8F, 1.3F, 900, 45, 60,     540,  false,   12, 3, 5, 2, 2, 3, "epic"),
    A   ("a",   ChatFormatting.RED,          0xFF6B57, 5.6F, 1.15F, 400, 60, 80,    600,  true,  14, 3, 6,  3, 2, 4, "legendary"),
    S   ("s",   ChatFormatting.LIGHT_PURPLE, 0xC98BFF, 6.6F, 1.0F, 100, 80, 100,    9999,  true, 16, 4, 7,  4, 2, 4, "ultimate"),
    SS  ("ss",  ChatFormatting.DARK_PURPLE,  0xFF4FC3, 7.7F, 1.0F, 30, 100, 100,    9999,  true,   20, 5, 8, 5, 3, 5, "ultimate"),
    SSS ("sss", ChatFormatting.WHITE,        0xFFE9A3, 9.0F, 1.0F, 10, 100, 100,   9999,  true, 24, 5, 9, 6, 3, 5, "ultimate"),
    // Roster rank (see usesRoster).
    DEMON("demon", ChatFormatting.DARK_RED, 0x141414, 10.0F, 1.0F, 1, 100, 100, 9999, true, 28, 6, 10, 7, 4, 6, "ultimate");

    // Base gate size, multiplied by the rank's gate scale.
    public static final float BASE_WIDTH = 1.2F;
    /**
     * Multiplied by gateScale in getGateWidth and getGateHeight; rank E (3.0) gives 3.6 by 4.8
     * blocks.
     */
    public static final float BASE_HEIGHT = 1.6F;

    private final String id;
    private final ChatFormatting color;
    private final int tintColor;
    /** Multiplies the gate entity's dimensions. */
    private final float gateScale;
    /**
     * getBossScale adds 25%, so rank E mobs at 2.0 have bosses at 2.5.
     */
    private final float mobScale;
    private final int spawnWeight;
    private final int minLevel;
    private final int maxLevel;
    /**
     * S and above use 9999, far above every lower bound from getMinBaseStatTotal.
     */
    private final int maxBaseStatTotal;
    private final boolean allowLegendaries;
    private final int mobCount;
    private final int minCombatRooms;
    private final int maxCombatRooms;
    private final int eliteGuards;
    private final int defaultMinChests;
    private final int defaultMaxChests;
    private final String bossTierId;

    GateRank(String id, ChatFormatting color, int tintColor, float gateScale, float mobScale,
             int spawnWeight, int minLevel, int maxLevel, int maxBaseStatTotal, boolean allowLegendaries,
             int mobCount, int minCombatRooms, int maxCombatRooms, int eliteGuards,
             int defaultMinChests, int defaultMaxChests, String bossTierId) {
        this.id = id;
        this.color = color;
        this.tintColor = tintColor;
        this.gateScale = gateScale;
        this.mobScale = mobScale;
        this.spawnWeight = spawnWeight;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.maxBaseStatTotal = maxBaseStatTotal;
        this.allowLegendaries = allowLegendaries;
        this.mobCount = mobCount;
        this.minCombatRooms = minCombatRooms;
        this.maxCombatRooms = maxCombatRooms;
        this.eliteGuards = eliteGuards;
        this.defaultMinChests = defaultMinChests;
        this.defaultMaxChests = defaultMaxChests;
        this.bossTierId = bossTierId;
    }

    public String getId() { return this.id; }

    public ChatFormatting getColor() { return this.color; }

    public int getTintColor() { return this.tintColor; }

    public float getGateScale() { return this.gateScale; }

    public float getGateWidth() { return BASE_WIDTH * this.gateScale; }

    public float getGateHeight() { return BASE_HEIGHT * this.gateScale; }

    public float getMobScale() { return this.mobScale; }

    public float getBossScale() { return this.mobScale * 1.25F; }

    public int getDefaultSpawnWeight() { return this.spawnWeight; }

    /**
     * A configured entry replaces the table weight even when it is 0 or negative; negatives are
     * clamped to 0 only inside randomWeighted.
     */
    public int getSpawnWeight() {
        var override = DungeonConfig.RANK_WEIGHTS.get(this);
        return override == null ? this.spawnWeight : override.get();
    }

    public int getMinLevel() { return this.minLevel; }

    public int getMaxLevel() { return this.maxLevel; }

    public int getMaxBaseStatTotal() { return this.maxBaseStatTotal; }

    public boolean allowsLegendaries() { return this.allowLegendaries; }

    public int getMobCount() { return this.mobCount; }

    public int getMinCombatRooms() { return this.minCombatRooms; }

    public int getMaxCombatRooms() { return this.maxCombatRooms; }

    public int getEliteGuards() { return this.eliteGuards; }

    public int getDefaultMinChests() { return this.defaultMinChests; }

    public int getDefaultMaxChests() { return this.defaultMaxChests; }

    public int getMinChests() {
        // A configured minimum below 0 is clamped, so the result is always zero or more.
        var override = DungeonConfig.MIN_CHESTS.get(this);
        // Never negative.
        return Math.max(0, override == null ? this.defaultMinChests : override.get());
    }

    public int getMaxChests() {
        var override = DungeonConfig.MAX_CHESTS.get(this);
        // If overrides set the minimum to 5 and the maximum to 3, this returns 5, giving a fixed
        // count of 5.
        int configured = override == null ? this.defaultMaxChests : override.get();
        // Never below the minimum, so independent overrides can't invert the range.
        return Math.max(this.getMinChests(), configured);
    }

    public String getBossTierId() { return this.bossTierId; }

    /**
     * Bosses start at the rank's top mob level, capped at 100: rank A gives 80 to 85, while S, SS
     * and SSS all give exactly 100.
     */
    public int getBossMinLevel() { return Math.min(100, this.maxLevel); }

    public int getBossMaxLevel() { return Math.min(100, this.maxLevel + 5); }

    /** Lower base-stat-total bound for this rank's mobs; 0 means no lower bound. */
    public int getMinBaseStatTotal() {
        // E and DEMON fall to the default and have no lower bound.
        return switch (this) {
            case D -> 280;
            case C -> 330;
            case B -> 400;
            case A -> 460;
            case S -> 500;
            case SS -> 520;
            case SSS -> 540;
            default -> 0;
        };
    }

    /** A two-colour RGB gradient. */
    public record Gradient(int from, int to) {}

    /** Dark-to-light RGB gradient pair per rank. */
    public Gradient getGradient() {
        // The switch covers every constant with no default, so adding a rank without a gradient
        // fails to compile.
        return switch (this) {
            case E -> new Gradient(0x5E6B7A, 0xC9E9FF);
            case D -> new Gradient(0x1E9E5A, 0xB6FFCB);
            case C -> new Gradient(0xC9A227, 0xFFF3B0);
            case B -> new Gradient(0xE07B00, 0xFFD08A);
            case A -> new Gradient(0xC62828, 0xFF9068);
            case S -> new Gradient(0x6A1FD0, 0xE887FF);
            case SS -> new Gradient(0xC2185B, 0xFF8ADB);
            case SSS -> new Gradient(0xB8860B, 0xFFF6C8);
            case DEMON -> new Gradient(0x4A0000, 0xFF4040);
        };
    }

    /** IV forced on this rank's mobs, or -1 for none. */
    public int getForcedIv() {
        // Only SSS and DEMON force an IV of 31; only SSS also forces a speed EV of 252.
        return this == SSS || this == DEMON ? 31 : -1;
    }

    /** Speed EV forced on this rank's mobs, or -1 for none. */
    public int getForcedSpeedEv() { return this == SSS ? 252 : -1; }

    public boolean usesRoster() { return this == DEMON; }

    /**
     * The display name is the constant name, for example "SSS", while id is the lowercase "sss".
     */
    public String getDisplayName() { return this.name(); }

    public String getTranslationKey() { return "rank.telvaria_dungeon." + this.id; }

    public ResourceLocation getTexture() {
        // For example SS resolves to textures/entity/gate_ss.png in the telvaria_dungeon
        // namespace.
        return ResourceLocation.fromNamespaceAndPath("telvaria_dungeon", "textures/entity/gate_" + this.id + ".png");
    }

    public ResourceKey<LootTable> getLootTable() {
        return ResourceKey.create(Registries.LOOT_TABLE, TelvaRiaDungeon.id("chests/gate_" + this.id));
    }

    public int randomMobLevel(RandomSource random) {
        // The range is inclusive: rank D gives 15 plus nextInt(16), so 15 to 30; SS and SSS use
        // nextInt(1) and always return 100.
        return this.minLevel + random.nextInt(this.maxLevel - this.minLevel + 1);
    }

    public int randomBossLevel(RandomSource random) {
        int min = this.getBossMinLevel();
        int max = this.getBossMaxLevel();
        // Math.max(1, ...) keeps the nextInt bound positive even if the maximum ever fell below
        // the minimum.
        return min + random.nextInt(Math.max(1, max - min + 1));
    }

    public static GateRank byId(String id) {
        for (GateRank rank : values()) {
            // Matches either the id or the constant name, case-insensitively, so "ss" and "SS"
            // both work; a null or unknown id returns null.
            if (rank.id.equalsIgnoreCase(id) || rank.name().equalsIgnoreCase(id)) return rank;
        }
        return null;
    }

    public static GateRank byOrdinal(int ordinal) {
        GateRank[] values = values();
        // floorMod wraps any int into range: -1 gives DEMON and 9 gives E.
        return values[Math.floorMod(ordinal, values.length)];
    }

    /**
     * Weighted rank pick per the configured weights.
     *
     * @return null if all weights are 0
     */
    public static GateRank randomWeighted(RandomSource random) {
        // With default weights the total is 9641: a roll of 0 to 3999 picks E and 4000 to 6599
        // picks D, and DEMON is hit only by the single roll 9640.
        int total = 0;
        for (GateRank rank : values()) {
            total += Math.max(0, rank.getSpawnWeight());
        }
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (GateRank rank : values()) {
            roll -= Math.max(0, rank.getSpawnWeight());
            if (roll < 0) return rank;
        }
        // Reached only if the weights read in the second pass add up to less than the first pass's
        // total.
        return E;
    }
}

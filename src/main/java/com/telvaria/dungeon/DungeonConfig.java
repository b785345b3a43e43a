/*
 * Declares the mod's common config spec in one static block. A builder opens the sections gates,
 * skyblock, messages, dungeons and ranks, defines each value with its default and allowed range,
 * and builds SPEC last. Under ranks, each GateRank gets its own section named by its id, and its
 * spawn weight and chest bounds are kept in EnumMaps. The two helpers read the list values with
 * get() at call time.
 */
package com.telvaria.dungeon;

import com.telvaria.dungeon.gate.GateRank;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Configuration commune du mod (telvaria_dungeon-common.toml). */
public final class DungeonConfig {

    /**
     * Null until the static block finishes with build().
     */
    public static final ModConfigSpec SPEC;

    // --- portes ---------------------------------------------------------------
    public static final ModConfigSpec.IntValue GATE_LIFETIME_TICKS;
    /**
     * The validator checks only that each element is a String; it does not check that the string
     * names a real dimension.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> GATE_DIMENSIONS;
    public static final ModConfigSpec.BooleanValue NATURAL_GATE_SPAWNING;
    public static final ModConfigSpec.IntValue GATE_SPAWN_INTERVAL_TICKS;
    public static final ModConfigSpec.DoubleValue GATE_SPAWN_CHANCE;
    public static final ModConfigSpec.IntValue GATE_MIN_DISTANCE;
    public static final ModConfigSpec.IntValue GATE_MAX_DISTANCE;
    public static final ModConfigSpec.IntValue GATE_VERTICAL_SEARCH;
    public static final ModConfigSpec.IntValue MAX_GATES_PER_PLAYER;

    // --- skyblock -------------------------------------------------------------
    public static final ModConfigSpec.BooleanValue SKYBLOCK_MODE;
    public static final ModConfigSpec.IntValue SKYBLOCK_MIN_DISTANCE;
    public static final ModConfigSpec.IntValue SKYBLOCK_MAX_DISTANCE;
    public static final ModConfigSpec.IntValue SKYBLOCK_VERTICAL_RANGE;

    // --- messages -------------------------------------------------------------
    public static final ModConfigSpec.IntValue ANNOUNCE_RADIUS;
    public static final ModConfigSpec.BooleanValue COMPACT_ANNOUNCE;
    public static final ModConfigSpec.ConfigValue<String> CHAT_PREFIX;

    // --- donjons --------------------------------------------------------------
    public static final ModConfigSpec.BooleanValue ALLOW_LEGENDARY_BOSSES;
    public static final ModConfigSpec.DoubleValue AGGRO_RANGE;
    public static final ModConfigSpec.BooleanValue EJECT_ON_DEFEAT;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CAPTURE_RANKS;

    // --- par rang -------------------------------------------------------------
    public static final Map<GateRank, ModConfigSpec.IntValue> RANK_WEIGHTS = new EnumMap<>(GateRank.class);
    /**
     * Per-rank settings keyed by GateRank, filled by the loop under ranks with one entry for each
     * rank.
     */
    public static final Map<GateRank, ModConfigSpec.IntValue> MIN_CHESTS = new EnumMap<>(GateRank.class);
    public static final Map<GateRank, ModConfigSpec.IntValue> MAX_CHESTS = new EnumMap<>(GateRank.class);

    static {
        // Every push is matched by a pop before build, so keys end up at paths such as
        // gates.lifetime_ticks or ranks.<id>.min_chests.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("gates");
        // The default of 12000 ticks is 10 minutes at 20 ticks per second. The range runs from 20
        // ticks, one second, to 1,728,000 ticks, 24 hours.
        GATE_LIFETIME_TICKS = builder.comment("Duree de vie (ticks) d'une porte d'entree dont le donjon n'existe plus")
                .defineInRange("lifetime_ticks", 12000, 20, 1_728_000);
        GATE_DIMENSIONS = builder.comment("Dimensions ou les portes peuvent s'ouvrir")
                .defineList("dimensions", List.of("minecraft:overworld"), value -> value instanceof String);
        NATURAL_GATE_SPAWNING = builder.comment("Ouverture naturelle de portes autour des joueurs")
                .define("natural_spawning", true);
        // The minimum of 1 keeps the interval from being zero.
        GATE_SPAWN_INTERVAL_TICKS = builder.defineInRange("spawn_interval_ticks", 6000, 1, 1_728_000);
        GATE_SPAWN_CHANCE = builder.comment("Chance par joueur et par passage")
                .defineInRange("spawn_chance", 0.25, 0.0, 1.0);
        GATE_MIN_DISTANCE = builder.defineInRange("min_distance", 24, 0, 256);
        GATE_MAX_DISTANCE = builder.defineInRange("max_distance", 64, 1, 256);
        GATE_VERTICAL_SEARCH = builder.defineInRange("vertical_search", 24, 0, 384);
        MAX_GATES_PER_PLAYER = builder.comment("Portes naturelles au plus autour d'un joueur")
                .defineInRange("max_per_player", 2, 0, 64);
        builder.pop();

        builder.push("skyblock");
        SKYBLOCK_MODE = builder.comment("Portes flottantes et chute lente au retour au-dessus du vide")
                .define("enabled", false);
        SKYBLOCK_MIN_DISTANCE = builder.defineInRange("min_distance", 16, 0, 256);
        SKYBLOCK_MAX_DISTANCE = builder.defineInRange("max_distance", 48, 1, 256);
        SKYBLOCK_VERTICAL_RANGE = builder.defineInRange("vertical_range", 16, 0, 384);
        builder.pop();

        builder.push("messages");
        ANNOUNCE_RADIUS = builder.comment("Rayon d'annonce d'une porte ouverte (0 = aucune annonce)")
                .defineInRange("announce_radius", 128, 0, 4096);
        COMPACT_ANNOUNCE = builder.comment("Annonce sur une seule ligne au lieu d'une carte")
                .define("compact_announce", false);
        // Stored as a plain string, and any string is accepted.
        CHAT_PREFIX = builder.comment("Prefixe du chat : codes &, &#RRGGBB et <gradient:#A:#B>...</gradient>")
                .define("chat_prefix", "&8[<gradient:#7B2FF7:#00D4FF>Gate</gradient>&8]");
        builder.pop();

        builder.push("dungeons");
        ALLOW_LEGENDARY_BOSSES = builder.comment("Boss legendaires a partir du rang A")
                .define("legendary_bosses", true);
        AGGRO_RANGE = builder.comment("Distance a laquelle un Pokemon du donjon lance le combat")
                .defineInRange("aggro_range", 6.0, 1.0, 64.0);
        EJECT_ON_DEFEAT = builder.comment("Expulser le joueur vaincu du donjon")
                .define("eject_on_defeat", true);
        // Holds rank ids, not enum names: allowsCapture compares entries with rank.getId().
        CAPTURE_RANKS = builder.comment("Rangs (ids) ou la capture est permise")
                .defineList("capture_ranks", List.of("e", "d", "c"), value -> value instanceof String);
        builder.pop();

        builder.push("ranks");
        // One section per rank, named by its id; the defaults come from the rank itself.
        for (GateRank rank : GateRank.values()) {
            builder.push(rank.getId());
            RANK_WEIGHTS.put(rank, builder.defineInRange("spawn_weight", rank.getDefaultSpawnWeight(), 0, 1_000_000));
            MIN_CHESTS.put(rank, builder.defineInRange("min_chests", rank.getDefaultMinChests(), 0, 64));
            MAX_CHESTS.put(rank, builder.defineInRange("max_chests", rank.getDefaultMaxChests(), 0, 64));
            builder.pop();
        }
        builder.pop();

        // Built only after the last pop, so every section is closed.
        SPEC = builder.build();
    }

    private DungeonConfig() {
    }

    /** Les portes s'ouvrent seulement dans les dimensions listees. */
    public static boolean allowsGates(Level level) {
        // Matches the whole dimension id string, such as minecraft:overworld; a level in a
        // dimension that is not listed returns false.
        return GATE_DIMENSIONS.get().contains(level.dimension().location().toString());
    }

    /** Capture permise pour ce rang ; aucun rang connu : refusee. */
    public static boolean allowsCapture(GateRank rank) {
        // Matches on rank.getId(), so with the defaults only ranks whose ids are e, d or c are
        // allowed.
        return rank != null && CAPTURE_RANKS.get().contains(rank.getId());
    }
}

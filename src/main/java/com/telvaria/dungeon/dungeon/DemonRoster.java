package com.telvaria.dungeon.dungeon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.telvaria.dungeon.TelvaRiaDungeon;
import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;

/** Loads and resolves the curated demon roster from data/<dungeon-ns>/demon_gate/roster.json. */
public final class DemonRoster {

    /** Path of the roster inside the datapack, under data/<dungeon-ns>/. */
    private static final ResourceLocation FILE =
            TelvaRiaDungeon.id("demon_gate/roster.json");

    /**
     * Cache shared across calls, guarded by the synchronized get and invalidate; keyed on the
     * server instance so a new server reloads.
     */
    private static DemonRoster cached;
    private static MinecraftServer cachedServer;

    private final List<PokemonBlueprint> entries;

    private DemonRoster(List<PokemonBlueprint> entries) {
        // Copied to an immutable list so random and size stay consistent after load.
        this.entries = List.copyOf(entries);
    }

    /** Drops the resolved list so the next call to get re-reads the JSON. */
    public static synchronized void invalidate() {
        cached = null;
        cachedServer = null;
    }

    /** Resolved list for the given server, loaded once and reused until invalidated or the server changes. */
    public static synchronized DemonRoster get(MinecraftServer server) {
        // Reference comparison: a different server object, such as a fresh integrated server,
        // triggers a reload.
        if (cached == null || cachedServer != server) {
            cached = load(server);
            cachedServer = server;
        }
        return cached;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    /** A uniformly drawn entry, or null when the roster is empty. */
    public PokemonBlueprint random(RandomSource random) {
        if (entries.isEmpty()) {
            return null;
        }
        // Uniform draw; an empty list is handled above because nextInt(0) throws.
        return entries.get(random.nextInt(entries.size()));
    }

    private static DemonRoster load(MinecraftServer server) {
        if (server == null) {
            // An empty roster, not null, is returned on every failure so callers can just check
            // isEmpty.
            return new DemonRoster(List.of());
        }
        Optional<Resource> resource = server.getResourceManager().getResource(FILE);
        if (resource.isEmpty()) {
            TelvaRiaDungeon.LOGGER.warn("Liste de la Gate Demon introuvable ({}) "
                    + ": la Gate se rabat sur le pool ordinaire", FILE);
            return new DemonRoster(List.of());
        }

        JsonArray raw;
        // Any parse failure, including a root that is not an object, is caught and degrades to an
        // empty roster.
        try (BufferedReader reader = resource.get().openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            raw = root.getAsJsonArray("pokemon");
        } catch (Exception e) {
            TelvaRiaDungeon.LOGGER.error("Liste de la Gate Demon illisible ({})", FILE, e);
            return new DemonRoster(List.of());
        }
        // getAsJsonArray returns null when the "pokemon" key is absent.
        if (raw == null) {
            TelvaRiaDungeon.LOGGER.error("Liste de la Gate Demon sans tableau \"pokemon\" ({})", FILE);
            return new DemonRoster(List.of());
        }

        Map<String, Species> index = speciesIndex();
        List<PokemonBlueprint> entries = new ArrayList<>(raw.size());
        // Non-object elements and unresolvable entries are counted together in the summary log.
        int skipped = 0;
        for (JsonElement element : raw) {
            if (!element.isJsonObject()) {
                skipped++;
                continue;
            }
            PokemonBlueprint entry = parse(element.getAsJsonObject(), index);
            if (entry == null) {
                skipped++;
                continue;
            }
            entries.add(entry);
        }
        TelvaRiaDungeon.LOGGER.info("Gate Demon : {} Pokemon retenus sur {} ({} ecartes)",
                entries.size(), raw.size(), skipped);
        return new DemonRoster(entries);
    }

    /** One entry, or null when the name cannot be resolved to a usable form. */
    private static PokemonBlueprint parse(JsonObject json, Map<String, Species> index) {
        // A "name" that is no JSON primitive (object, array or null) counts as missing.
        String name = json.get("name") instanceof JsonPrimitive raw ? raw.getAsString() : null;
        if (name == null || name.isBlank()) {
            TelvaRiaDungeon.LOGGER.warn("Gate Demon : entree sans nom, ignoree");
            return null;
        }

        Resolved resolved = resolve(name, index);
        if (resolved == null) {
            return null;
        }

        Nature nature = null;
        if (json.get("nature") instanceof JsonPrimitive raw) {
            // A nature that is present but unknown becomes null, meaning a random roll, not a
            // rejection; one that is no JSON primitive is treated as absent.
            nature = parseNature(name, raw.getAsString());
        }

        Map<BattleStatsType, Integer> evs = json.get("ev_placement") instanceof JsonPrimitive raw
                ? parseEvs(name, raw.getAsString())
                : Map.of();

        return new PokemonBlueprint(resolved.species(), resolved.form(), nature, evs);
    }

    /** A resolved entry: the species and the usable form it will spawn with. */
    private record Resolved(Species species, Stats form) {}

    /** Lowercase alphanumeric names to species, dex-numbered real species only. */
    private static Map<String, Species> speciesIndex() {
        Map<String, Species> index = new HashMap<>();
        for (Species species : PixelmonSpecies.getAll()) {
            // Dex 0 or lower is excluded so placeholder species cannot be matched by name.
            if (species.getDex() <= 0) {
                continue;
            }
            // putIfAbsent keeps the first species when two names normalize to the same key.
            index.putIfAbsent(normalize(species.getName()), species);
        }
        return index;
    }

    /**
     * Resolves a display name to a species and one of its usable forms.
     * "Galvantula" gives the default form, "Galvantula-Gigamax" looks up the
     * Gigamax form, a name that IS a mega form ("Blastoise-Mega") is refused.
     */
    private static Resolved resolve(String name, Map<String, Species> index) {
        // A full-name match wins before splitting, so hyphenated species names resolve to their
        // default form.
        Species whole = index.get(normalize(name));
        if (whole != null) {
            return accept(name, whole, whole.getDefaultForm());
        }

        // Otherwise try every split point, single-word form names first.
        String[] parts = name.split("-");
        for (int cut = parts.length - 1; cut >= 1; cut--) {
            Species species = index.get(normalize(String.join("", Arrays.copyOfRange(parts, 0, cut))));
            if (species == null) {
                continue;
            }
            String wanted = normalize(String.join("", Arrays.copyOfRange(parts, cut, parts.length)));
            Stats form = matchForm(species, wanted);
            if (form == null) {
                TelvaRiaDungeon.LOGGER.warn("Gate Demon : forme \"{}\" inconnue pour {}, {} ecarte",
                        wanted, species.getName(), name);
                // The first matching species prefix decides; a missing form rejects the entry
                // without trying shorter cuts.
                return null;
            }
            return accept(name, species, form);
        }

        TelvaRiaDungeon.LOGGER.warn("Gate Demon : espece inconnue pour \"{}\", entree ecartee", name);
        return null;
    }

    /** A Stats form whose normalized name matches, or null. */
    private static Stats matchForm(Species species, String wanted) {
        List<Stats> forms = species.getForms();
        for (Stats form : forms) {
            if (normalize(form.getName()).equals(wanted)) {
                return form;
            }
        }

        // No exact match: take the single form whose name the wanted name
        // starts with ("zenmodegalar" for "zenmode"), else the single form
        // whose name starts with the wanted name. Two candidates stay
        // unresolved rather than guessed.
        Stats byPrefix = uniqueMatch(forms, wanted, true);
        // Exact match first, then wanted-starts-with-form, then form-starts-with-wanted; an
        // ambiguous pass falls through to the next.
        return byPrefix != null ? byPrefix : uniqueMatch(forms, wanted, false);
    }

    /** The one form whose name matches wanted on an affix, or null when the match is missing or ambiguous. */
    private static Stats uniqueMatch(List<Stats> forms, String wanted, boolean wantedStartsWithForm) {
        Stats found = null;
        for (Stats form : forms) {
            String candidate = normalize(form.getName());
            // Empty normalized names are skipped because every string starts with "".
            if (candidate.isEmpty()) {
                continue;
            }
            boolean hit = wantedStartsWithForm
                    ? wanted.startsWith(candidate)
                    : candidate.startsWith(wanted);
            if (!hit) {
                continue;
            }
            if (found != null) {
                // A second hit makes the match ambiguous, so null is returned rather than the
                // first candidate.
                return null;
            }
            found = form;
        }
        return found;
    }

    /** The form if it is spawnable, or null with a logged reason. */
    private static Resolved accept(String name, Species species, Stats form) {
        if (form == null) {
            TelvaRiaDungeon.LOGGER.warn("Gate Demon : {} sans forme exploitable, entree ecartee", name);
            return null;
        }
        // Mega and temporary forms are battle-only, so they cannot be used as spawn forms.
        if (form.isMegaForm()) {
            TelvaRiaDungeon.LOGGER.warn("Gate Demon : {} est une Mega, entree ecartee", name);
            return null;
        }
        // getTags may return null; such forms are treated as not temporary.
        if (form.getTags() != null && form.getTags().isTemporary()) {
            TelvaRiaDungeon.LOGGER.warn("Gate Demon : la forme {} de {} est temporaire (combat uniquement), entree ecartee",
                    form.getName(), name);
            return null;
        }
        return new Resolved(species, form);
    }

    /** Null means a random nature is rolled (blank or unknown value). */
    private static Nature parseNature(String name, String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            // Matches the enum constant name, so "adamant" and " Adamant " both work.
            return Nature.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            TelvaRiaDungeon.LOGGER.warn("Gate Demon : nature \"{}\" inconnue pour {}, tirage au sort", raw, name);
            return null;
        }
    }

    /** "252 ATK / 252 SPD" to an EV map, 252 per stat and 510 total max. */
    private static Map<BattleStatsType, Integer> parseEvs(String name, String raw) {
        if (raw == null || raw.isBlank()) {
            return Map.of();
        }
        Map<BattleStatsType, Integer> evs = new EnumMap<>(BattleStatsType.class);
        int total = 0;
        for (String part : raw.split("/")) {
            String[] tokens = part.trim().split("\\s+");
            // Each part must be "<number> <stat>"; parts that are malformed are skipped
            // individually.
            if (tokens.length != 2) {
                TelvaRiaDungeon.LOGGER.warn("Gate Demon : EV \"{}\" illisibles pour {}", part.trim(), name);
                continue;
            }
            int value;
            try {
                value = Integer.parseInt(tokens[0]);
            } catch (NumberFormatException e) {
                TelvaRiaDungeon.LOGGER.warn("Gate Demon : EV \"{}\" illisibles pour {}", part.trim(), name);
                continue;
            }
            BattleStatsType stat = statFromShorthand(tokens[1]);
            if (stat == null) {
                TelvaRiaDungeon.LOGGER.warn("Gate Demon : statistique \"{}\" inconnue pour {}", tokens[1], name);
                continue;
            }
            // Clamped to 0..252 first, then trimmed to the 510 remaining budget. "252 ATK / 252
            // SPE / 252 HP" gives 252, 252, 6.
            value = Math.max(0, Math.min(252, value));
            if (total + value > 510) {
                value = 510 - total;
            }
            // Zero values are not stored, so a stat repeated after the budget is spent keeps its
            // earlier value.
            if (value > 0) {
                evs.put(stat, value);
                total += value;
            }
        }
        // A repeated stat is overwritten by the later part, but its earlier value still counts
        // toward the total.
        return evs.isEmpty() ? Map.of() : Map.copyOf(evs);
    }

    private static BattleStatsType statFromShorthand(String token) {
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "hp" -> BattleStatsType.HP;
            case "atk", "attack" -> BattleStatsType.ATTACK;
            case "def", "defense", "defence" -> BattleStatsType.DEFENSE;
            case "spa", "spatk" -> BattleStatsType.SPECIAL_ATTACK;
            case "spd", "spdef" -> BattleStatsType.SPECIAL_DEFENSE;
            case "spe", "speed" -> BattleStatsType.SPEED;
            default -> null;
        };
    }

    /**
     * Drops every non-alphanumeric character and lowercases, so "Mr. Mime" and "mr-mime" both give
     * "mrmime".
     */
    private static String normalize(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = Character.toLowerCase(value.charAt(i));
            if (Character.isLetterOrDigit(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }
}

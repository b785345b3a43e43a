// Stand-in for Pixelmon's species registry (com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies): loads stubdata/species.json.
package com.pixelmonmod.pixelmon.api.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.ImmutableBattleStats;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

public class PixelmonSpecies {
    private static List<Species> all;

    public static synchronized List<Species> getAll() {
        if (all == null) {
            all = List.copyOf(load());
        }
        return all;
    }

    public static Optional<Species> get(String name) {
        return getAll().stream().filter(s -> s.getName().equalsIgnoreCase(name)).findFirst();
    }

    public static Species getRandomSpecies(boolean legendaries, boolean mythicals, boolean ultraBeasts) {
        List<Species> pool = getAll().stream().filter(s -> s.getDex() > 0
                && (legendaries || !s.isLegendary()) && (mythicals || !s.isMythical())
                && (ultraBeasts || !s.isUltraBeast())).toList();
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * Reads every species from one bundled JSON resource, where Pixelmon loads species from its
     * own data files; a missing or malformed file surfaces as IllegalStateException on the first
     * getAll call.
     */
    private static List<Species> load() {
        List<Species> out = new ArrayList<>();
        try (Reader reader = new InputStreamReader(
                PixelmonSpecies.class.getResourceAsStream("/stubdata/species.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("species")) {
                JsonObject o = e.getAsJsonObject();
                List<Stats> forms = new ArrayList<>();
                forms.add(new Stats(o.has("default") ? o.get("default").getAsString() : "", stats(o), false, false));
                if (o.has("forms")) {
                    for (JsonElement f : o.getAsJsonArray("forms")) {
                        JsonObject fo = f.getAsJsonObject();
                        forms.add(new Stats(fo.get("name").getAsString(), stats(fo), flag(fo, "mega"), flag(fo, "temporary")));
                    }
                }
                out.add(new Species(o.get("name").getAsString(), o.get("dex").getAsInt(), flag(o, "legendary"),
                        flag(o, "mythical"), flag(o, "ultrabeast"), forms));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read stubdata/species.json", ex);
        }
        return out;
    }

    private static ImmutableBattleStats stats(JsonObject o) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = o.getAsJsonArray("stats").get(i).getAsInt();
        }
        return new ImmutableBattleStats(v);
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}

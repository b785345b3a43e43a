package com.telvaria.dungeon.dungeon;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.TelvaRiaDungeon;
import com.telvaria.dungeon.gate.GateRank;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Filtre le pool d'espèces de Pixelmon par rang (rareté et total des stats de base). Le pool est
 * calculé paresseusement et mis en cache par rang jusqu'à {@link #invalidate()}.
 */
public final class DungeonPokemonPool {
    /**
     * Cached per rank until invalidate; access goes through synchronized methods.
     */
    private static final Map<GateRank, List<Species>> MOB_POOLS = new EnumMap<>(GateRank.class);
    private static final Map<GateRank, List<Species>> BOSS_POOLS = new EnumMap<>(GateRank.class);

    private DungeonPokemonPool() {
    }

    /**
     * Drops both caches so the next draw rebuilds from current species and config.
     */
    public static synchronized void invalidate() {
        MOB_POOLS.clear();
        BOSS_POOLS.clear();
    }

    public static Species randomMob(GateRank rank, RandomSource random) {
        List<Species> pool = mobPool(rank);
        if (pool.isEmpty()) {
            // An empty pool draws from Pixelmon's whole random species set, bypassing the rank
            // bounds.
            return PixelmonSpecies.getRandomSpecies(false, false, false);
        }
        return pool.get(random.nextInt(pool.size()));
    }

    public static Species randomBoss(GateRank rank, RandomSource random) {
        List<Species> pool = bossPool(rank);
        if (pool.isEmpty()) {
            // No eligible boss falls back to the mob pool of the same rank.
            return randomMob(rank, random);
        }
        return pool.get(random.nextInt(pool.size()));
    }

    private static synchronized List<Species> mobPool(GateRank rank) {
        return MOB_POOLS.computeIfAbsent(rank, key -> buildPool(key, false));
    }

    private static synchronized List<Species> bossPool(GateRank rank) {
        return BOSS_POOLS.computeIfAbsent(rank, key -> buildPool(key, true));
    }

    private static List<Species> buildPool(GateRank rank, boolean boss) {
        // Legendaries need all three: a boss pool, a rank that allows them and the config flag.
        boolean legendariesAllowed = boss
                && rank.allowsLegendaries()
                && DungeonConfig.ALLOW_LEGENDARY_BOSSES.get();
        List<Species> pool = new ArrayList<>();
        for (Species species : PixelmonSpecies.getAll()) {
            // Les non-espèces ont un dex de 0 ou moins.
            if (species.getDex() <= 0) {
                continue;
            }
            // Legendary, mythical and Ultra Beast species count as rare.
            boolean rare = species.isLegendary() || species.isMythical() || species.isUltraBeast();
            if (rare && !legendariesAllowed) {
                continue;
            }
            if (rare && !boss) {
                // Mobs are never legendary, mythical or Ultra Beasts.
                continue;
            }
            int bst = baseStatTotal(species);
            // Species with no stats (total 0) or above the rank ceiling are always skipped, rare
            // or not.
            if (bst <= 0 || bst > rank.getMaxBaseStatTotal()) {
                continue;
            }
            if (!rare && bst < rank.getMinBaseStatTotal()) {
                // Le plancher du rang ne s'applique qu'aux espèces non rares.
                continue;
            }
            pool.add(species);
        }
        if (pool.isEmpty()) {
            // Aucune espèce ne respecte les bornes : les tirages se replient sur un pool plus large.
            TelvaRiaDungeon.LOGGER.warn("Aucune espece eligible pour le rang {} ({}), repli sur le pool complet",
                    rank.getDisplayName(), boss ? "boss" : "mobs");
        }
        // An empty list is cached too, so the warning is logged once per rank and kind until
        // invalidate.
        return pool;
    }

    /** Cumul des six statistiques de combat de la forme par défaut (0 si indisponible). */
    public static int baseStatTotal(Species species) {
        // Only the default form counts; other forms with other stats are ignored.
        Stats form = species.getDefaultForm();
        if (form == null || form.getBattleStats() == null) {
            return 0;
        }
        return form.getBattleStats().getStat(BattleStatsType.HP)
                + form.getBattleStats().getStat(BattleStatsType.ATTACK)
                + form.getBattleStats().getStat(BattleStatsType.DEFENSE)
                + form.getBattleStats().getStat(BattleStatsType.SPECIAL_ATTACK)
                + form.getBattleStats().getStat(BattleStatsType.SPECIAL_DEFENSE)
                + form.getBattleStats().getStat(BattleStatsType.SPEED);
    }
}

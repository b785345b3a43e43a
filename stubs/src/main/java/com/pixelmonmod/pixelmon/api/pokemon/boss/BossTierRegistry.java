// Stand-in for Pixelmon's boss tier registry (com.pixelmonmod.pixelmon.api.pokemon.boss.BossTierRegistry).
package com.pixelmonmod.pixelmon.api.pokemon.boss;

import java.util.List;
import java.util.Optional;

public class BossTierRegistry {
    public static final String NOT_BOSS = "notboss";
    private static final List<BossTier> TIERS = List.of(
            new BossTier(NOT_BOSS, false, 1.0, 0),
            new BossTier("common", true, 1.0, 5),
            new BossTier("rare", true, 1.0, 10),
            new BossTier("epic", true, 1.1, 10),
            new BossTier("legendary", true, 1.2, 15),
            new BossTier("ultimate", true, 1.25, 20));

    public static Optional<BossTier> getBossTier(String id) {
        return TIERS.stream().filter(t -> t.getID().equalsIgnoreCase(id)).findFirst();
    }
}

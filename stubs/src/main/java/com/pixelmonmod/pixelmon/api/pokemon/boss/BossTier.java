// Stand-in for Pixelmon's boss tiers (com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier): id, level boost.
package com.pixelmonmod.pixelmon.api.pokemon.boss;

public class BossTier {
    private final String id;
    private final boolean boss;
    private final double levelMultiplier;
    private final int extraLevels;

    public BossTier(String id, boolean boss, double levelMultiplier, int extraLevels) {
        this.id = id;
        this.boss = boss;
        this.levelMultiplier = levelMultiplier;
        this.extraLevels = extraLevels;
    }

    public String getID() { return id; }
    public boolean isBoss() { return boss; }
    public double getLevelMultiplier() { return levelMultiplier; }
    public int getExtraLevels() { return extraLevels; }

    @Override
    public String toString() { return id; }
}

/*
 * GeckoLib model for the gate entity: geometry and animation come from fixed resource files, while
 * the texture is picked for each entity from its rank.
 */
package com.telvaria.dungeon.client;

import com.telvaria.dungeon.TelvaRiaDungeon;
import com.telvaria.dungeon.gate.GateEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Gate model. */
public class GateModel extends GeoModel<GateEntity> {

    private static final ResourceLocation MODEL =
            TelvaRiaDungeon.id("geo/gate.geo.json");
    private static final ResourceLocation ANIMATION =
            TelvaRiaDungeon.id("animations/gate.animation.json");

    @Override
    public ResourceLocation getModelResource(GateEntity gate) {
        return MODEL;
    }

    /** One texture per rank. */
    @Override
    public ResourceLocation getTextureResource(GateEntity gate) {
        // The texture follows each gate's rank, so gates of every rank share one geometry and one
        // animation set.
        return gate.getRank().getTexture();
    }

    @Override
    public ResourceLocation getAnimationResource(GateEntity gate) {
        return ANIMATION;
    }
}

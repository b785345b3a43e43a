package com.telvaria.dungeon.client;

import com.telvaria.dungeon.gate.GateEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Gate renderer: the GeckoLib gate model with the rank's texture. */
public class GateRenderer extends GeoEntityRenderer<GateEntity> {

    public GateRenderer(EntityRendererProvider.Context context) {
        super(context, new GateModel());
    }
}

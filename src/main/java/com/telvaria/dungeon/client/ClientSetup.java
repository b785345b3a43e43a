package com.telvaria.dungeon.client;

import com.telvaria.dungeon.init.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-only registrations. */
@EventBusSubscriber(modid = "telvaria_dungeon", value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast is needed because GATE's declared type does not line up with the generic
        // renderer factory signature; the renderer is registered for the client only.
        event.registerEntityRenderer((EntityType) ModEntities.GATE.get(), GateRenderer::new);
    }
}

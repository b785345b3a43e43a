/*
 * Client-side event hook that binds the gate entity type to its renderer once the renderer
 * registration event fires.
 */
package com.telvaria.dungeon.client;

import com.telvaria.dungeon.init.ModEntities;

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
        // The constructor reference is the factory the event invokes to build each gate renderer.
        event.registerEntityRenderer(ModEntities.GATE.get(), GateRenderer::new);
    }
}

// Stand-in for Pixelmon's capture events (com.pixelmonmod.pixelmon.api.events.CaptureEvent).
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CaptureEvent extends Event {
    private final ServerPlayer player;
    private final Pokemon pokemon;

    protected CaptureEvent(ServerPlayer player, Pokemon pokemon) {
        this.player = player;
        this.pokemon = pokemon;
    }

    public ServerPlayer getPlayer() { return player; }
    public Pokemon getPokemon() { return pokemon; }

    public static class StartCapture extends CaptureEvent implements ICancellableEvent {
        public StartCapture(ServerPlayer player, Pokemon pokemon) { super(player, pokemon); }
    }
}

// Stand-in for Pixelmon's ball throw event (com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent): cancellable.
package com.pixelmonmod.pixelmon.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ThrowPokeballEvent extends Event implements ICancellableEvent {
    public final Player player;

    public ThrowPokeballEvent(Player player) { this.player = player; }
}

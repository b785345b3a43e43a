// Stand-in for Pixelmon's player side (com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant).
package com.pixelmonmod.pixelmon.battles.controller.participants;

import net.minecraft.server.level.ServerPlayer;

public class PlayerParticipant extends BattleParticipant {
    public final ServerPlayer player;

    public PlayerParticipant(ServerPlayer player) {
        this.player = player;
        // Empty here; Pixelmon fills it with the player's party.
        this.allPokemon = new PixelmonWrapper[0];
    }

    @Override
    public ServerPlayer getEntity() { return player; }
}

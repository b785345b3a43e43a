// Stand-in for Pixelmon's wild side (com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant).
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

public class WildPixelmonParticipant extends BattleParticipant {
    private final PixelmonEntity entity;

    public WildPixelmonParticipant(PixelmonEntity entity) {
        this.entity = entity;
        this.allPokemon = new PixelmonWrapper[] {new PixelmonWrapper(this, entity.getPokemon())};
    }

    @Override
    public PixelmonEntity getEntity() { return entity; }
}

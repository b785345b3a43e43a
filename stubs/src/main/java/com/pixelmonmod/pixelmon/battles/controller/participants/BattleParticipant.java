// Stand-in for Pixelmon's battle side member (com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant).
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import net.minecraft.world.entity.LivingEntity;

public abstract class BattleParticipant {
    public PixelmonWrapper[] allPokemon;
    public BattleController bc;

    public abstract LivingEntity getEntity();
}

// Stand-in for Pixelmon's running battles (com.pixelmonmod.pixelmon.battles.BattleRegistry).
package com.pixelmonmod.pixelmon.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.entity.Entity;

public class BattleRegistry {
    private static final List<BattleController> BATTLES = new CopyOnWriteArrayList<>();

    public static void registerBattle(BattleController bc) { BATTLES.add(bc); }
    public static void deRegisterBattle(BattleController bc) { BATTLES.remove(bc); }

    /** The battle holding this entity; battles left by a since-reloaded entity object (a restart) are dropped. */
    public static BattleController getBattle(Entity entity) {
        if (entity == null) {
            return null;
        }
        for (BattleController bc : BATTLES) {
            for (BattleParticipant p : bc.getParticipants()) {
                if (p.getEntity() != null && p.getEntity().getUUID().equals(entity.getUUID())) {
                    if (p.getEntity() == entity) {
                        return bc;
                    }
                    deRegisterBattle(bc);
                }
            }
        }
        return null;
    }

    public static boolean inBattle(Entity entity) { return getBattle(entity) != null; }
}

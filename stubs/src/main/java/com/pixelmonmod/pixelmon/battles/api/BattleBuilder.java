// Stand-in for Pixelmon's battle builder (com.pixelmonmod.pixelmon.battles.api.BattleBuilder).
package com.pixelmonmod.pixelmon.battles.api;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;

public class BattleBuilder {
    private BattleParticipant[] teamOne = new BattleParticipant[0], teamTwo = new BattleParticipant[0];

    public static BattleBuilder builder() { return new BattleBuilder(); }

    public BattleBuilder teamOne(BattleParticipant... participants) { teamOne = participants; return this; }
    public BattleBuilder teamTwo(BattleParticipant... participants) { teamTwo = participants; return this; }

    /** Completes with null when a side is empty, someone is already fighting, or Pre is cancelled. */
    public CompletableFuture<BattleController> start(RegistryAccess access) {
        if (teamOne.length == 0 || teamTwo.length == 0 || Stream.concat(Stream.of(teamOne), Stream.of(teamTwo))
                .anyMatch(p -> p.getEntity() == null || !p.getEntity().isAlive() || BattleRegistry.inBattle(p.getEntity()))) {
            return CompletableFuture.completedFuture(null);
        }
        if (Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Pre(teamOne, teamTwo)).isCanceled()) {
            return CompletableFuture.completedFuture(null);
        }
        BattleController bc = new BattleController(teamOne, teamTwo);
        BattleRegistry.registerBattle(bc);
        Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Post(bc));
        return CompletableFuture.completedFuture(bc);
    }
}

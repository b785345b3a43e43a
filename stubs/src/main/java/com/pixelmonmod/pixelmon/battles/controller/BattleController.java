// Stand-in for Pixelmon's battle (com.pixelmonmod.pixelmon.battles.controller.BattleController): ends only through endBattle.
package com.pixelmonmod.pixelmon.battles.controller;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public class BattleController {
    public final BattleParticipant[] teamOne, teamTwo;
    private final List<BattleParticipant> participants = new ArrayList<>();
    private boolean ended;

    public BattleController(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
        participants.addAll(List.of(teamOne));
        participants.addAll(List.of(teamTwo));
        participants.forEach(p -> p.bc = this);
    }

    public List<BattleParticipant> getParticipants() { return participants; }

    /** Players get playerResult, the others its opposite; then the battle is dropped; onceBattleDone runs once the end screen closes. */
    public void endBattle(BattleEndCause cause, BattleResults playerResult) {
        if (ended) {
            return;
        }
        ended = true;
        Map<BattleParticipant, BattleResults> results = new LinkedHashMap<>();
        for (BattleParticipant p : participants) {
            BattleResults result = p instanceof PlayerParticipant ? playerResult : playerResult.opposite();
            results.put(p, result);
            if (result == BattleResults.DEFEAT) {
                for (PixelmonWrapper w : p.allPokemon) {
                    w.setHealth(0);
                }
            }
        }
        Pixelmon.EVENT_BUS.post(new BattleEndEvent(this, cause, results));
        BattleRegistry.deRegisterBattle(this);
        // Each player closes the end screen a tick after the end was handled: onceBattleDone runs then.
        for (BattleParticipant p : participants) {
            if (p instanceof PlayerParticipant pp) {
                MinecraftServer server = pp.player.server;
                server.execute(() -> server.execute(() -> {
                    PlayerPartyStorage party = StorageProxy.getPartyNow(pp.player);
                    List<Consumer<BattleController>> callbacks = List.copyOf(party.transientData.onceBattleDone);
                    party.transientData.onceBattleDone.clear();
                    callbacks.forEach(c -> c.accept(this));
                }));
            }
        }
    }
}

// Stand-in for Pixelmon's battle start events (com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent).
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BattleStartedEvent extends Event {
    private final BattleParticipant[] teamOne, teamTwo;

    protected BattleStartedEvent(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
    }

    public BattleParticipant[] getTeamOne() { return teamOne; }
    public BattleParticipant[] getTeamTwo() { return teamTwo; }

    /** Before the battle exists; cancelling stops it. */
    public static class Pre extends BattleStartedEvent implements ICancellableEvent {
        public Pre(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) { super(teamOne, teamTwo); }
    }

    public static class Post extends BattleStartedEvent {
        private final BattleController controller;

        public Post(BattleController controller) {
            super(controller.teamOne, controller.teamTwo);
            this.controller = controller;
        }
    }
}

// Stand-in for Pixelmon's battle end event (com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent).
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.bus.api.Event;

public class BattleEndEvent extends Event {
    private final BattleController controller;
    private final BattleEndCause cause;
    private final Map<BattleParticipant, BattleResults> results;

    public BattleEndEvent(BattleController controller, BattleEndCause cause, Map<BattleParticipant, BattleResults> results) {
        this.controller = controller;
        this.cause = cause;
        this.results = Collections.unmodifiableMap(new LinkedHashMap<>(results));
    }
    public BattleEndCause getCause() { return cause; }
    public Map<BattleParticipant, BattleResults> getResults() { return results; }
}

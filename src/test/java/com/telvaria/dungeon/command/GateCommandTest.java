/*
 * Checks the /pixelgate command through the test host, which returns each command's result and
 * records the chat it sends. The first test opens a gate, verifies a rank, lists dungeons and
 * leaves one. The second checks the permission, player and rank-suggestion rules.
 */
package com.telvaria.dungeon.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvaria.dungeon.DungeonTestBase;
import com.telvaria.dungeon.dungeon.DungeonInstance;
import com.telvaria.dungeon.gate.GateEntity;
import com.telvaria.dungeon.gate.GateRank;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J13: /pixelgate open, verify, list and leave. */
class GateCommandTest extends DungeonTestBase {

    /**
     * Returns the value the host gives back for the command: 1 when it succeeds and 0 when it is
     * refused or fails, as the assertions below expect.
     */
    private int run(ServerPlayer who, String line) {
        return host.command(who.createCommandSourceStack(), line);
    }

    /**
     * Reads the newest message in the player's recorded chat, so call it only after a command has
     * sent something.
     */
    private static String last(ServerPlayer who) {
        return who.chat.get(who.chat.size() - 1).getString();
    }

    @Test
    void openVerifyListAndLeave() {
        assertEquals(1, run(player, "/pixelgate open ss"));
        // The gate is searched for within one block of (0, 64, 0), so the test relies on the
        // player standing there.
        List<GateEntity> gates = around(overworld(), GateEntity.class, BlockPos.ZERO.above(64), 1);
        assertEquals(GateRank.SS, gates.get(0).getRank());
        assertEquals("[Gate] ❖ GATE SS Porte ouverte à votre position.", last(player));
        // A rank name that does not parse gives 0, and the unknown text is echoed back in the
        // error.
        assertEquals(0, run(player, "/pixelgate open zz"));
        assertEquals("Rang inconnu : zz", last(player));

        assertEquals(1, run(player, "/pixelgate verify e"));
        assertTrue(last(player).startsWith("rang E : "), last(player));
        // Verifying a rank opens no dungeon, so after the ticks the list still finds none and
        // returns 0.
        host.tick(10);
        assertEquals(0, run(player, "/pixelgate list"));
        assertEquals("Aucun donjon ouvert.", last(player));

        DungeonInstance instance = enter(GateRank.D);
        assertEquals(1, run(player, "/pixelgate list"));
        // Each line of the list shows the id, rank, state and player count, as "#id  rang D
        // ACTIVE  joueurs=1".
        assertTrue(last(player).startsWith("#" + instance.getId() + "  rang D  ACTIVE  joueurs=1"), last(player));
        assertEquals(1, run(player, "/pixelgate leave"));
        assertEquals(overworld(), player.level());
        assertTrue(instance.getPlayers().isEmpty());
    }

    @Test
    void commandsNeedAnOperatorAndAPlayerAndSuggestRanks() {
        ServerPlayer guest = host.login(UUID.randomUUID(), "Guest", 0);
        assertEquals(0, run(guest, "/pixelgate list"));
        // A guest logged in at permission level 0 gets no suggestion at all, which means the
        // command tree is hidden from it.
        assertTrue(host.complete(guest.createCommandSourceStack(), "/pixel").isEmpty());

        // The console source has no player, so the command fails and the error goes to the console
        // log instead of chat.
        assertEquals(0, host.command(server.createCommandSourceStack(), "pixelgate open e"));
        assertEquals("A player is required to run this command here",
                server.consoleLog.get(server.consoleLog.size() - 1).getString());

        // Rank suggestions come back in alphabetical order, which is why DEMON sits between D and
        // E.
        assertEquals(List.of("A", "B", "C", "D", "DEMON", "E", "S", "SS", "SSS"),
                host.complete(player.createCommandSourceStack(), "/pixelgate open "));
        assertTrue(host.complete(player.createCommandSourceStack(), "/pixelgate ")
                .containsAll(List.of("open", "verify", "list", "leave")));
    }
}

/*
 * Drives battles inside a dungeon instance by moving the player, ticking the host and ending
 * battles through the battle registry. It then checks what happens after a battle ends: a fled foe
 * pursues, and a defeat ejects the player. It also checks boss level scaling, the rule that a
 * battle cannot start in the tick right after one ends, and the capture rules by rank. The capture
 * rules are tested by posting the capture events straight on the event bus and reading whether
 * they were cancelled.
 */
package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BagSection;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BagItemEvent;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTierRegistry;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.telvaria.dungeon.DungeonTestBase;
import com.telvaria.dungeon.gate.GateRank;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J9 battle ends, J10 boss level and the open battle screen, J11 capture rules. */
class BattleTest extends DungeonTestBase {

    /**
     * Puts the player one block east of the foe, which is close enough for the foe to start a
     * battle on the next ticks.
     */
    private PixelmonEntity walkTo(PixelmonEntity foe) {
        player.teleportTo(dungeon(), foe.getX() + 1, foe.getY(), foe.getZ(), 0, 0);
        return foe;
    }

    private PixelmonEntity pokemon(Iterator<java.util.UUID> ids) {
        return (PixelmonEntity) dungeon().getEntity(ids.next());
    }

    /**
     * Only works while the player is in a battle, because it ends the battle the registry holds
     * for that player.
     */
    private void end(BattleEndCause cause, BattleResults result) {
        BattleRegistry.getBattle(player).endBattle(cause, result);
    }

    @Test
    void fleeingLetsTheFoePursueAndDefeatEjects() {
        DungeonInstance instance = enter(GateRank.E);
        walkTo(pokemon(instance.getMobs().iterator()));
        // Ten ticks give the mob time to notice the player and start the battle that foe() then
        // reads.
        host.tick(10);
        PixelmonEntity mob = foe();
        end(BattleEndCause.FLEE, BattleResults.FLEE);
        host.tick(1);
        assertFalse(BattleRegistry.inBattle(player));
        assertTrue(mob.isAlive());
        // After the flee, the player moves 20 blocks away and 70 ticks pass. The mob has to chase
        // the player and start a new battle, and the chat message then says fleeing is refused.
        player.teleportTo(dungeon(), mob.getX() + 20, mob.getY(), mob.getZ(), 0, 0);
        host.tick(70);
        assertTrue(BattleRegistry.inBattle(mob));
        assertTrue(chat(player).contains("Impossible de fuir : votre adversaire vous poursuit !"));

        // A defeat, unlike a flee, sends the player back to the return position in the overworld
        // and leaves the mob alive.
        end(BattleEndCause.NORMAL, BattleResults.DEFEAT);
        host.tick(1);
        assertEquals(overworld(), player.level());
        assertEquals(new Vec3(3.5, 65, 3.5), player.position());
        assertTrue(chat(player).endsWith("Vaincu, vous êtes expulsé du donjon."));
        assertTrue(mob.isAlive());
    }

    @Test
    void bossFightsAtItsTierLevelAndNoBattleStartsWhileTheScreenIsOpen() {
        DungeonInstance instance = enter(GateRank.E);
        PixelmonEntity boss = walkTo(pokemon(instance.getBosses().iterator()));
        host.tick(10);
        assertEquals(boss, foe());
        // The boss's in-battle level is read from the wild participant's first Pokemon, not from
        // the entity.
        PixelmonWrapper wrapper = BattleRegistry.getBattle(player).getParticipants().stream()
                .filter(participant -> participant instanceof WildPixelmonParticipant).findFirst().orElseThrow().allPokemon[0];
        // A rank E boss is expected to use the "common" boss tier.
        BossTier tier = BossTierRegistry.getBossTier("common").orElseThrow();
        int base = boss.getPokemon().getPokemonLevel();
        // The battle level is the base level times the tier multiplier, rounded down, plus the
        // extra levels. For example, base 10 with multiplier 1.5 and 2 extra levels gives 15 + 2 =
        // 17.
        assertEquals((int) (base * tier.getLevelMultiplier()) + tier.getExtraLevels(), wrapper.getPokemonLevelNum());
        // The scaled boss starts the battle at full health.
        assertEquals(wrapper.getMaxHealth(), wrapper.getHealth());

        end(BattleEndCause.FLEE, BattleResults.FLEE);
        host.tick(1);
        PixelmonEntity mob = pokemon(instance.getMobs().iterator());
        // In the tick right after the flee no new battle starts, so the future yields null. One
        // tick later the same start succeeds.
        assertNull(BattleBuilder.builder().teamOne(new PlayerParticipant(player))
                .teamTwo(new WildPixelmonParticipant(mob)).start(server.registryAccess()).getNow(null));
        host.tick(1);
        assertNotNull(BattleBuilder.builder().teamOne(new PlayerParticipant(player))
                .teamTwo(new WildPixelmonParticipant(mob)).start(server.registryAccess()).getNow(null));
    }

    /**
     * Returns true when a handler cancelled the ball throw.
     */
    private boolean throwRefused() {
        return Pixelmon.EVENT_BUS.post(new ThrowPokeballEvent(player)).isCanceled();
    }

    /**
     * Offers one stack of three items as the Poke Ball section of the bag. The result is 1 if the
     * stack stays and 0 if the handlers emptied the list.
     */
    private int ballsLeft() {
        List<ItemStack> balls = new ArrayList<>(List.of(new ItemStack(new Item(new Item.Properties()), 3)));
        return Pixelmon.EVENT_BUS.post(new BagItemEvent.CollectItems.Pre(player, BagSection.POKEBALLS, balls)).getItems().size();
    }

    private boolean captureRefused(PixelmonEntity target) {
        return Pixelmon.EVENT_BUS.post(new CaptureEvent.StartCapture(player, target.getPokemon())).isCanceled();
    }

    @Test
    void captureFollowsTheRankAndNeverTakesABoss() {
        // Outside a dungeon the throw is never refused.
        assertFalse(throwRefused());
        DungeonInstance low = enter(GateRank.E);
        assertFalse(throwRefused());
        assertEquals(1, ballsLeft());
        assertFalse(captureRefused(pokemon(low.getMobs().iterator())));
        // In a rank E dungeon ordinary mobs can be caught, but a boss capture is cancelled.
        assertTrue(captureRefused(pokemon(low.getBosses().iterator())));

        host.command(player.createCommandSourceStack(), "/pixelgate leave");
        DungeonInstance high = enter(GateRank.S);
        // In a rank S dungeon the throw is refused and the player is told why, and balls are
        // stripped from the bag.
        assertTrue(throwRefused());
        assertTrue(chat(player).endsWith("La capture est interdite dans un donjon de rang S."));
        assertEquals(0, ballsLeft());
        assertTrue(captureRefused(pokemon(high.getMobs().iterator())));

        host.command(player.createCommandSourceStack(), "/pixelgate leave");
        // The player is placed in the dungeon dimension at y=300 with no instance there, so the
        // throw is refused and the rank shows as "?".
        player.teleportTo(dungeon(), 0.5, 300, 0.5, 0, 0);
        assertTrue(throwRefused());
        assertTrue(chat(player).endsWith("La capture est interdite dans un donjon de rang ?."));
    }
}

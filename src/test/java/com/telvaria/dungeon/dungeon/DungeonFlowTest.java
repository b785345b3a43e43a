/*
 * Follows a dungeon run through gates placed in the overworld, from entry to the end of the
 * instance. It covers entering, the ambushes and the boss, the exit gate, teardown after the
 * instance is left empty, and persistence across a restart. It ends with a rescue on login. State
 * is read back from DungeonSavedData, the instance's id sets and the layout, and time moves
 * forward only through host.tick. Titles are read from the packets recorded on the player's
 * connection.
 */
package com.telvaria.dungeon.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.DungeonTestBase;
import com.telvaria.dungeon.gate.GateEntity;
import com.telvaria.dungeon.gate.GateRank;
import com.telvaria.dungeon.gate.GateSpawner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J7 entering, J8 the dungeon tick, J12 the exit gate, J16 restart, J17 logout and rescue. */
class DungeonFlowTest extends DungeonTestBase {

    /**
     * Gathers title and subtitle texts in the order the packets were sent, so a title always comes
     * before its subtitle.
     */
    private static List<String> titles(ServerPlayer who) {
        List<String> out = new ArrayList<>();
        who.connection.sent.forEach(packet -> {
            if (packet instanceof ClientboundSetTitleTextPacket title) out.add(title.text().getString());
            if (packet instanceof ClientboundSetSubtitleTextPacket sub) out.add(sub.text().getString());
        });
        return out;
    }

    private GateEntity entrance(DungeonInstance instance) {
        return (GateEntity) overworld().getEntity(instance.getEntranceGate());
    }

    /** Walks to the boss, lets it start the battle and wins it. */
    private void beatBoss(DungeonInstance instance) {
        Entity boss = dungeon().getEntity(instance.getBosses().iterator().next());
        player.teleportTo(dungeon(), boss.getX() + 1, boss.getY(), boss.getZ(), 0, 0);
        // Sixty ticks let the boss close in and start the battle, which it announces in chat
        // before the win is forced.
        host.tick(60);
        assertTrue(chat(player).contains("Le boss "));
        BattleRegistry.getBattle(player).endBattle(BattleEndCause.NORMAL, BattleResults.VICTORY);
        host.tick(1);
    }

    @Test
    void enteringNeedsAnAblePokemonThenBuildsPeoplesAndSendsThePlayerIn() {
        GateEntity gate = GateSpawner.placeGate(overworld(), new BlockPos(3, 64, 3), GateRank.C);
        // With no Pokemon able to fight, using the gate only sends a message and the player stays
        // in the overworld.
        StorageProxy.getPartyNow(player).setAblePokemon(0);
        gate.interact(player, InteractionHand.MAIN_HAND);
        assertEquals("Il vous faut un Pokémon en état de combattre pour entrer.", chat(player));
        assertFalse(DungeonDimensions.isDungeonDimension(player.level()));

        StorageProxy.getPartyNow(player).setAblePokemon(1);
        gate.interact(player, InteractionHand.MAIN_HAND);
        DungeonInstance instance = DungeonSavedData.get(dungeon()).findInstanceFor(player.getUUID());
        assertEquals(gate.getInstanceId(), instance.getId());
        BlockPos spawn = instance.getLayout().playerSpawn();
        assertTrue(DungeonDimensions.isDungeonDimension(player.level()));
        assertEquals(Vec3.atBottomCenterOf(spawn), player.position());
        // The title names the rank, and the subtitle gives rank C's mob level range of 30 to 45.
        assertEquals(List.of("Donjon de rang C", "Niveaux 30 à 45"), titles(player));
        // A solid block under the spawn shows the layout was built before the player arrived.
        assertFalse(dungeon().getBlockState(spawn.below()).isAir());

        // The mob set holds at least the rank's mob count plus its elite guards.
        assertTrue(instance.getMobs().size() >= GateRank.C.getMobCount() + GateRank.C.getEliteGuards());
        for (UUID id : instance.getMobs()) {
            int level = ((PixelmonEntity) dungeon().getEntity(id)).getPokemon().getPokemonLevel();
            assertTrue(level >= 30 && level <= 45, "level " + level);
        }
        PixelmonEntity boss = (PixelmonEntity) dungeon().getEntity(instance.getBosses().iterator().next());
        // A rank C boss gets the "rare" tier, a name starting with "Boss ", and stands on the
        // layout's boss spawn.
        assertEquals("rare", boss.getBossTier().getID());
        assertTrue(boss.getCustomName().getString().startsWith("Boss "));
        assertEquals(boss.blockPosition(), instance.getLayout().bossSpawn());

        // Scans the floor level of every room interior for containers. Each one must use the
        // rank's loot table, and there must be between 1 and the rank's maximum.
        int chests = 0;
        for (DungeonLayout.Room room : instance.getLayout().rooms()) {
            for (int x = room.interior().minX(); x <= room.interior().maxX(); x++) {
                for (int z = room.interior().minZ(); z <= room.interior().maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, room.interior().minY(), z);
                    if (dungeon().getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
                        assertEquals(GateRank.C.getLootTable(), chest.getLootTable());
                        chests++;
                    }
                }
            }
        }
        assertTrue(chests >= 1 && chests <= GateRank.C.getMaxChests(), "chests " + chests);

        // A second player entering through the same gate joins the existing instance instead of
        // creating a new one.
        ServerPlayer friend = login("Alex");
        StorageProxy.getPartyNow(friend).setAblePokemon(1);
        gate.interact(friend, InteractionHand.MAIN_HAND);
        assertEquals(2, instance.getPlayers().size());
        assertEquals(1, DungeonSavedData.get(dungeon()).getInstances().size());
    }

    @Test
    void demonDungeonWarnsAndDrawsItsPokemonFromTheRoster() {
        DungeonInstance instance = enter(GateRank.DEMON);
        assertTrue(chat(player).contains("Seuls des Pokémon d'élite gardent ce donjon."));
        // The subtitle, the second title text, replaces the level range with the roster notice.
        assertEquals("Niveau 100, liste des démons", titles(player).get(1));
        List<String> roster = List.of("Garchomp", "Dragapult", "Kingambit", "Tyranitar", "Gholdengo", "Urshifu",
                "Landorus", "Ninetales", "Rotom");
        for (UUID id : instance.getMobs()) {
            var pokemon = ((PixelmonEntity) dungeon().getEntity(id)).getPokemon();
            assertTrue(roster.contains(pokemon.getSpecies().getName()), pokemon.getSpecies().getName());
            assertEquals(100, pokemon.getPokemonLevel());
            // Each roster mob is level 100 with a Speed IV of 31.
            assertEquals(31, pokemon.getIVs().getStat(BattleStatsType.SPEED));
        }
    }

    @Test
    void nearbyMobAmbushesAndTheBossGoneOpensTheExitGate() {
        DungeonInstance instance = enter(GateRank.E);
        Entity near = dungeon().getEntity(instance.getMobs().iterator().next());
        player.teleportTo(dungeon(), near.getX() + 1, near.getY(), near.getZ(), 0, 0);
        host.tick(10);
        PixelmonEntity mob = foe();
        assertTrue(instance.getMobs().contains(mob.getUUID()));
        assertTrue(chat(player).contains("sauvage vous tend une embuscade !"));
        // Winning the ambush kills the mob and removes its id from the instance's mob set.
        BattleRegistry.getBattle(player).endBattle(BattleEndCause.NORMAL, BattleResults.VICTORY);
        host.tick(1);
        assertFalse(mob.isAlive());
        assertFalse(instance.getMobs().contains(mob.getUUID()));

        beatBoss(instance);
        assertEquals(DungeonInstance.State.CLEARED, instance.getState());
        // Clearing the boss marks the instance CLEARED and places exactly one exit gate at the
        // boss spawn.
        List<GateEntity> exits = around(dungeon(), GateEntity.class, instance.getLayout().bossSpawn(), 1);
        assertEquals(1, exits.size());
        assertTrue(exits.get(0).isExitGate());
        assertTrue(titles(player).containsAll(List.of("Donjon vaincu !", "Une sortie s'est ouverte dans la salle du boss")));
    }

    @Test
    void exitGateReturnsThePlayerAndClosesTheEntrance() {
        set(DungeonConfig.SKYBLOCK_MODE, true);
        StorageProxy.getPartyNow(player).setAblePokemon(1);
        GateEntity gate = GateSpawner.placeGate(overworld(), new BlockPos(5, 100, 5), GateRank.E);
        gate.interact(player, InteractionHand.MAIN_HAND);
        DungeonInstance instance = DungeonSavedData.get(dungeon()).findInstanceFor(player.getUUID());
        beatBoss(instance);
        GateEntity exit = around(dungeon(), GateEntity.class, instance.getLayout().bossSpawn(), 1).get(0);
        exit.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(new Vec3(5.5, 100, 5.5), player.position());
        // Leaving through the exit gate also removes the entrance gate from the overworld.
        assertFalse(gate.isAlive());
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        assertTrue(chat(player).endsWith("Vous êtes revenu du donjon."));
        assertTrue(instance.getPlayers().isEmpty());
    }

    @Test
    void emptyDungeonClosesAfterItsGraceAndIsTornDown() {
        DungeonInstance instance = enter(GateRank.E);
        GateEntity gate = entrance(instance);
        BlockPos floor = instance.getLayout().playerSpawn().below();
        host.command(player.createCommandSourceStack(), "/pixelgate leave");
        assertEquals(overworld(), player.level());
        assertTrue(chat(player).endsWith("Vous avez quitté le donjon."));
        // After the 600 ticks the empty instance is CLOSING and its blocks are already cleared.
        // Ten more ticks remove the instance, its entrance gate and every Pokemon within 200
        // blocks.
        host.tick(600);
        assertEquals(DungeonInstance.State.CLOSING, instance.getState());
        assertTrue(dungeon().getBlockState(floor).isAir());
        host.tick(10);
        assertNull(DungeonSavedData.get(dungeon()).getInstance(instance.getId()));
        assertFalse(gate.isAlive());
        assertTrue(around(dungeon(), PixelmonEntity.class, floor, 200).isEmpty());

        // The freed slot is reused, while instance ids keep counting up.
        DungeonInstance next = enter(GateRank.E);
        assertEquals(instance.getSlot(), next.getSlot());
        assertEquals(instance.getId() + 1, next.getId());
    }

    @Test
    void openDungeonAndItsGateSurviveARestart() {
        DungeonInstance instance = enter(GateRank.B);
        UUID gateId = instance.getEntranceGate();
        BlockPos floor = instance.getLayout().playerSpawn().below();
        host.restart();
        // The restart creates a new server, so the cached reference has to be replaced before any
        // lookup.
        server = host.server();
        DungeonInstance loaded = DungeonSavedData.get(dungeon()).getInstance(instance.getId());
        assertNotNull(loaded);
        assertEquals(instance.getMobs(), loaded.getMobs());
        assertEquals(instance.getId(), ((GateEntity) overworld().getEntity(gateId)).getInstanceId());
        assertFalse(dungeon().getBlockState(floor).isAir());
        UUID mobId = loaded.getMobs().iterator().next();
        // A restored rank B mob keeps its level, which is at least 45.
        assertTrue(dungeon().getEntity(mobId) instanceof PixelmonEntity mob && mob.getPokemon().getPokemonLevel() >= 45);
    }

    @Test
    void logoutClearsTheRunAndAStrandedPlayerIsRescuedOnLogin() {
        DungeonInstance instance = enter(GateRank.E);
        UUID id = player.getUUID();
        // Logging out takes the player off the instance's player set.
        host.logout(player);
        assertTrue(instance.getPlayers().isEmpty());
        // Logging back in while stranded in the dungeon dimension puts the player at the
        // overworld's shared spawn with a notice.
        ServerPlayer back = host.login(id, "Steve", 2);
        assertEquals(overworld(), back.level());
        assertEquals(Vec3.atBottomCenterOf(overworld().getSharedSpawnPos()), back.position());
        assertEquals("Vous avez été ramené en lieu sûr.", back.chat.get(back.chat.size() - 1).getString());

        // The leave command still returns a player who stands in the dungeon dimension with no
        // instance.
        back.teleportTo(dungeon(), 0.5, 200, 0.5, 0, 0);
        host.command(back.createCommandSourceStack(), "/pixelgate leave");
        assertEquals(overworld(), back.level());
    }
}

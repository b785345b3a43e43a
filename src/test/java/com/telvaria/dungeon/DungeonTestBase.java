/*
 * JUnit base for the mod's tests. Before each test it boots a new Host, turns off natural gate
 * spawning so gates exist only where a test places them, and logs in one player. Config values
 * changed through set() are saved with their first value and restored after the test, so settings
 * do not carry over between tests. Helpers write or delete the config file, log in more players,
 * find entities, read chat, and enter a gate of a given rank.
 */
package com.telvaria.dungeon;

import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.telvaria.dungeon.dungeon.DungeonDimensions;
import com.telvaria.dungeon.dungeon.DungeonInstance;
import com.telvaria.dungeon.dungeon.DungeonSavedData;
import com.telvaria.dungeon.gate.GateEntity;
import com.telvaria.dungeon.gate.GateRank;
import com.telvaria.dungeon.gate.GateSpawner;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Boots the stand-in host with the mod, as the example does, and logs one operator in. */
public abstract class DungeonTestBase {

    protected Host host;
    protected MinecraftServer server;
    protected ServerPlayer player;
    /**
     * The value each changed config entry had before the test; restoreConfig writes these back.
     */
    private final Map<ModConfigSpec.ConfigValue<Object>, Object> changed = new HashMap<>();

    /**
     * Runs before each test, so every test has its own host and server.
     */
    @BeforeEach
    void bootHost() {
        host = Host.boot();
        server = host.server();
        set(DungeonConfig.NATURAL_GATE_SPAWNING, false);
        player = login("Steve");
    }

    /**
     * Each entry goes back to its value from before the test, in any order, and the map is then
     * emptied.
     */
    @AfterEach
    @SuppressWarnings("unchecked")
    void restoreConfig() {
        changed.forEach(ModConfigSpec.ConfigValue::set);
        changed.clear();
    }

    /**
     * Records the old value only the first time an entry is set in a test: set(x, 1) then set(x,
     * 2) still restores the value x had before 1.
     */
    @SuppressWarnings("unchecked")
    protected <T> void set(ModConfigSpec.ConfigValue<T> value, T newValue) {
        changed.putIfAbsent((ModConfigSpec.ConfigValue<Object>) value, value.get());
        value.set(newValue);
    }

    private static Path configFile() {
        // The directory comes from the host.config.dir system property, with target/test-config as
        // the fallback.
        return Path.of(System.getProperty("host.config.dir", "target/test-config"), "telvaria_dungeon-common.toml");
    }

    protected static void writeConfig(String toml) throws IOException {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), toml);
    }

    protected static void deleteConfig() throws IOException {
        Files.deleteIfExists(configFile());
    }

    protected ServerPlayer login(String name) {
        // Uses a random UUID on each call, so two logins with the same name are two different
        // players.
        return host.login(UUID.randomUUID(), name, 2);
    }

    protected ServerLevel overworld() {
        return server.overworld();
    }

    protected ServerLevel dungeon() {
        return DungeonDimensions.getDungeonLevel(server);
    }

    protected static String chat(ServerPlayer who) {
        // All chat lines received so far, joined with newlines.
        return who.chat.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    protected static <T extends Entity> List<T> around(ServerLevel level, Class<T> type, BlockPos center, double radius) {
        // A one-block box at center, grown by radius on each side.
        return level.getEntitiesOfClass(type, new AABB(center).inflate(radius));
    }

    /** The wild Pokemon the player is fighting. */
    protected PixelmonEntity foe() {
        // Throws if the player has no battle. Returns the first Pokemon of the first wild
        // participant, or null if no participant is wild.
        for (BattleParticipant participant : BattleRegistry.getBattle(player).getParticipants()) {
            if (participant instanceof WildPixelmonParticipant) return participant.allPokemon[0].getEntity();
        }
        return null;
    }

    /** Opens a gate of the rank beside the player and clicks it with one able Pokemon. */
    protected DungeonInstance enter(GateRank rank) {
        // Sets one able Pokemon, then places the gate at 3 64 3 in the overworld and clicks it
        // with the main hand.
        StorageProxy.getPartyNow(player).setAblePokemon(1);
        GateEntity gate = GateSpawner.placeGate(overworld(), new BlockPos(3, 64, 3), rank);
        gate.interact(player, InteractionHand.MAIN_HAND);
        // The instance is looked up by the player's UUID in the saved data of the dungeon level.
        return DungeonSavedData.get(dungeon()).findInstanceFor(player.getUUID());
    }
}

/*
 * Mod entry point, constructed by NeoForge with the mod event bus and the mod container. On the
 * mod bus the constructor attaches the deferred registries and entity attributes, registers the
 * common spec, and clears the cached Pokemon pools when the config loads or reloads. On the game
 * bus it runs GateSpawner and then DungeonManager on each server tick, rescues stranded players at
 * login, informs the manager at logout, and clears the roster and pools on datapack reload. Six
 * Pixelmon events are forwarded to the DungeonManager.
 */
package com.telvaria.dungeon;

import com.telvaria.dungeon.dungeon.DemonRoster;
import com.telvaria.dungeon.dungeon.DungeonManager;
import com.telvaria.dungeon.dungeon.DungeonPokemonPool;
import com.telvaria.dungeon.gate.GateSpawner;
import com.telvaria.dungeon.init.ModCreativeTabs;
import com.telvaria.dungeon.init.ModEntities;
import com.telvaria.dungeon.init.ModItems;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BagItemEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Point d'entree du mod : relie registres, config et ecouteurs (jeu et Pixelmon). */
@Mod(TelvaRiaDungeon.MODID)
public final class TelvaRiaDungeon {

    public static final String MODID = "telvaria_dungeon";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public TelvaRiaDungeon(IEventBus modBus, ModContainer container) {
        // Registres differes : items, type d'entite et tab de creatif.
        ModItems.REGISTRY.register(modBus);
        ModEntities.REGISTRY.register(modBus);
        ModCreativeTabs.REGISTRY.register(modBus);
        // Entity attributes are supplied when the mod bus fires its attribute creation event.
        modBus.addListener(ModEntities::onAttributeCreation);

        // Les pools dependent de la config : reconstruits a chaque chargement.
        container.registerConfig(ModConfig.Type.COMMON, DungeonConfig.SPEC);
        // Loading covers the first read of the file and Reloading covers later edits; both only
        // invalidate the cache.
        modBus.addListener(ModConfigEvent.Loading.class, event -> DungeonPokemonPool.invalidate());
        modBus.addListener(ModConfigEvent.Reloading.class, event -> DungeonPokemonPool.invalidate());

        IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(ServerTickEvent.Post.class, TelvaRiaDungeon::onServerTick);
        // Only ServerPlayer instances are handled, on login as on logout.
        game.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                DungeonManager.get().rescueIfStranded(player);
            }
        });
        game.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                DungeonManager.get().onPlayerLeftLevel(player);
            }
        });
        // Rechargement du datapack : roster et pools relus au prochain tirage.
        game.addListener(AddReloadListenerEvent.class, event -> event.addListener(
                (ResourceManagerReloadListener) manager -> {
                    DemonRoster.invalidate();
                    DungeonPokemonPool.invalidate();
                }));

        // Fetched once; each Pixelmon listener is a method reference bound to this instance.
        DungeonManager manager = DungeonManager.get();
        Pixelmon.EVENT_BUS.addListener(ThrowPokeballEvent.class, manager::onThrowPokeball);
        Pixelmon.EVENT_BUS.addListener(BagItemEvent.CollectItems.Pre.class, manager::onCollectBagItems);
        Pixelmon.EVENT_BUS.addListener(CaptureEvent.StartCapture.class, manager::onStartCapture);
        Pixelmon.EVENT_BUS.addListener(BattleStartedEvent.Pre.class, manager::onBattleStarting);
        Pixelmon.EVENT_BUS.addListener(BattleStartedEvent.Post.class, manager::onBattleStarted);
        Pixelmon.EVENT_BUS.addListener(BattleEndEvent.class, manager::onBattleEnd);
    }

    /**
     * Runs after each server tick; gates are spawned before the manager's tick in the same pass.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        GateSpawner.serverTick(event.getServer());
        DungeonManager.get().serverTick(event.getServer());
    }

    /** Identifiant dans l'espace de noms du mod. */
    public static ResourceLocation id(String path) {
        // For example, id("gate") gives telvaria_dungeon:gate.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}

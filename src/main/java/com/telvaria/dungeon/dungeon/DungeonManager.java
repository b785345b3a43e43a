/*
 * Runs dungeon instances in a separate dimension from entry to teardown. Entering a gate reuses
 * the gate's instance or builds a new one: a grid slot is allocated, the layout is built, the
 * rooms are filled with aggressive wild Pokémon and a boss, and the player is teleported in. A
 * throttled server tick walks every saved instance. It prunes absent players, keeps tracked
 * Pokémon from despawning, forces battles against the nearest foe, opens an exit gate once no boss
 * remains, and tears down instances left empty. Pixelmon event handlers restrict captures, raise
 * boss battle levels and resolve battle outcomes on the server thread. Per-player aggro locks live
 * only in this singleton's three maps, while instance data goes through the saved-data object.
 */
package com.telvaria.dungeon.dungeon;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.TelvaRiaDungeon;
import com.telvaria.dungeon.gate.GateEntity;
import com.telvaria.dungeon.gate.GateMessages;
import com.telvaria.dungeon.gate.GateRank;
import com.telvaria.dungeon.gate.GateSpawner;
import com.pixelmonmod.pixelmon.api.battles.BagSection;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BagItemEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTierRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.aggression.Aggression;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.api.BattleBuilder;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cerveau du systeme de donjons : creation, peuplement, combats et fermeture
 * des instances.
 */
public final class DungeonManager {

    /**
     * The single shared manager; every handler and the tick loop reach the same maps through
     * get(), so aggro locks and forced targets are visible to both paths.
     */
    private static final DungeonManager INSTANCE = new DungeonManager();

    /**
     * Each slot owns a square cell this many blocks wide, so instances in neighbouring slots stay
     * far apart as long as a layout fits inside its cell.
     */
    private static final int SLOT_SPACING = 1024;
    /**
     * Slots fill a row of this many cells along X before wrapping to the next row along Z.
     */
    private static final int SLOTS_PER_ROW = 64;
    /**
     * Y coordinate shared by every slot origin.
     */
    private static final int FLOOR_Y = 64;
    /**
     * serverTick does real work only once per this many calls, and the empty-instance counter
     * advances by the same amount on each run.
     */
    private static final int TICK_PERIOD = 10;
    /** ~30 s vide avant de demonter. */
    private static final int EMPTY_GRACE_TICKS = 600;
    /** Valeur de legendaryTicks reposee a chaque maintien. */
    private static final int KEEP_ALIVE_TICKS = 12_000;
    /**
     * Lock applied on every battle attempt, so a start that fails or is still pending is not
     * retried on the very next run 10 ticks later.
     */
    private static final int AGGRO_RETRY_TICKS = 60;
    /** Delai apres la fermeture de la GUI de combat avant d'accepter un nouvel aggro. */
    private static final int POST_BATTLE_TICKS = 40;
    /** Securite : si onceBattleDone ne se declenche pas, le verrou expire seul. */
    private static final int BATTLE_GUI_TIMEOUT_TICKS = 1200;
    /** Court delai, apres une fuite, avant que le poursuivant relance le combat. */
    private static final int NO_ESCAPE_TICKS = 20;

    /**
     * Counts calls to serverTick since the last processing run; it is reset to zero each time it
     * reaches TICK_PERIOD.
     */
    private int tickCounter;
    /** Joueur -> tick a partir duquel il peut a nouveau declencher un combat. */
    private final Map<UUID, Long> aggroReadyAt = new HashMap<>();
    /** Joueur -> Pokemon qu'il doit affronter (poursuite sans echappatoire). */
    private final Map<UUID, UUID> forcedTargets = new HashMap<>();
    /** Joueur -> tick limite pendant lequel la GUI de combat est consideree ouverte. */
    private final Map<UUID, Long> battleGuiDeadline = new HashMap<>();

    /**
     * Returns the eagerly created singleton; the private constructor below keeps it the only
     * instance.
     */
    public static DungeonManager get() {
        return INSTANCE;
    }

    private DungeonManager() {
    }

    // =====================================================================
    //  Entree / sortie
    // =====================================================================

    public void enterGate(ServerPlayer player, GateEntity gate) {
        // The dimension and party checks come before any saved data is touched, so a refused entry
        // never allocates a slot or builds an instance.
        MinecraftServer server = player.server;
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        if (dungeonLevel == null) {
            player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.dimension_missing")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        // A missing party or one with no able Pokémon is refused here, which matches the party
        // check tryAggro needs before it can force a battle.
        if (party == null || party.countAblePokemon() <= 0) {
            player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.need_pokemon")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        DungeonSavedData data = DungeonSavedData.get(dungeonLevel);
        // A negative id means the gate has never been bound to an instance; a bound id can still
        // resolve to null once the instance has been removed from saved data.
        DungeonInstance instance = gate.getInstanceId() >= 0 ? data.getInstance(gate.getInstanceId()) : null;
        // A CLOSING instance is about to be finalized and removed by the tick loop, so it is
        // treated as absent and a fresh one is built.
        if (instance != null && instance.getState() == DungeonInstance.State.CLOSING) {
            instance = null; // en cours de demontage : on repart a neuf
        }
        if (instance == null) {
            instance = createInstance(dungeonLevel, data, gate.getRank(), gate.level().dimension(),
                    new Vec3(gate.getX(), gate.getY(), gate.getZ()), gate.getUUID());
            // Binding the new id to the gate makes later players who use the same gate join this
            // instance instead of building another.
            gate.setInstanceId(instance.getId());
        }
        sendPlayerIn(player, dungeonLevel, instance);
    }

    /** Construit un donjon complet (geometrie, mobs, boss) et l'enregistre. */
    public DungeonInstance createInstance(ServerLevel dungeonLevel, DungeonSavedData data, GateRank rank,
            ResourceKey<Level> returnDimension, Vec3 returnPos, UUID entranceGate) {
        // The slot decides where the instance sits and the id names it; the seed drawn from the
        // level's random feeds both the builder and population.
        int slot = data.allocateSlot();
        int id = data.nextInstanceId();
        long seed = dungeonLevel.random.nextLong();
        // Cell origin for the slot, with FLOOR_Y as the base height.
        BlockPos origin = originForSlot(slot);

        DungeonInstance instance = new DungeonInstance(id, slot, rank, seed, origin, returnDimension, returnPos);
        instance.setEntranceGate(entranceGate);
        DungeonLayout layout = instance.getLayout();

        // Build and population are timed separately so the log shows which phase is costly.
        long t0 = System.currentTimeMillis();
        DungeonBuilder.build(dungeonLevel, layout, seed);
        // Any gate already inside the new footprint, widened by 16 blocks, is discarded before
        // Pokémon are placed.
        sweepLeftoverGates(dungeonLevel, layout);
        long t1 = System.currentTimeMillis();
        // Population runs after building because spawn positions come from the rooms of the built
        // layout.
        populate(dungeonLevel, instance, layout);
        TelvaRiaDungeon.LOGGER.info("Donjon #{} de rang {} : {} salles construites en {} ms, {} Pokemon + {} boss en {} ms",
                id, rank.getDisplayName(), layout.rooms().size(), t1 - t0,
                instance.getMobs().size(), instance.getBosses().size(), System.currentTimeMillis() - t1);

        // The instance is registered only once it is built and populated, so the tick loop never
        // processes a half-made one.
        data.addInstance(instance);
        data.setDirty();
        return instance;
    }

    private static BlockPos originForSlot(int slot) {
        // Example: slot 130 gives col 130 % 64 = 2 and row 130 / 64 = 2, so the origin is (2048,
        // 64, 2048).
        int col = slot % SLOTS_PER_ROW;
        int row = slot / SLOTS_PER_ROW;
        return new BlockPos(col * SLOT_SPACING, FLOOR_Y, row * SLOT_SPACING);
    }

    private void sendPlayerIn(ServerPlayer player, ServerLevel dungeonLevel, DungeonInstance instance) {
        // Spawn position comes from the layout; the half-block offsets below centre the player on
        // that block.
        BlockPos spawn = instance.getLayout().playerSpawn();
        // Adding the player and zeroing the empty counter restarts any close countdown the
        // instance had started while empty.
        instance.getPlayers().add(player.getUUID());
        instance.setEmptyTicks(0);
        player.teleportTo(dungeonLevel, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        // Starts the vanilla portal cooldown so the player does not trigger another portal right
        // after arriving.
        player.setPortalCooldown();

        GateRank rank = instance.getRank();
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.telvaria_dungeon.entered",
                        Component.literal(rank.getDisplayName()).withStyle(rank.getColor()))));
        Component subtitle;
        // Subtitle choice: a roster rank shows only the max level; min equal to max shows one
        // fixed level (for example 50); otherwise a range such as 20 to 30 is shown.
        if (rank.usesRoster()) {
            // Avec un roster, seul le niveau maximal est affiche.
            subtitle = Component.translatable("title.telvaria_dungeon.entered.sub_demon", rank.getMaxLevel());
        } else if (rank.getMinLevel() == rank.getMaxLevel()) {
            subtitle = Component.translatable("title.telvaria_dungeon.entered.sub_fixed", rank.getMaxLevel());
        } else {
            subtitle = Component.translatable("title.telvaria_dungeon.entered.sub",
                    rank.getMinLevel(), rank.getMaxLevel());
        }
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle.copy().withStyle(ChatFormatting.GRAY)));
        // Roster ranks get an extra warning message after the title.
        if (rank.usesRoster()) {
            GateMessages.warnLegendaryDungeon(player, rank);
        }
        dungeonLevel.playSound(null, spawn, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.4f, 1.2f);
    }

    public void leaveThroughGate(ServerPlayer player, GateEntity exitGate) {
        MinecraftServer server = player.server;
        // A gate with no return dimension, or one naming a dimension the server does not have,
        // sends the player to the overworld.
        ServerLevel target = exitGate.getReturnDimension() == null
                ? server.overworld()
                : server.getLevel(exitGate.getReturnDimension());
        if (target == null) {
            target = server.overworld();
        }
        // With no stored return position, the player lands at the bottom centre of the target
        // level's shared spawn.
        Vec3 pos = exitGate.getReturnPos();
        if (pos == null) {
            pos = Vec3.atBottomCenterOf(target.getSharedSpawnPos());
        }

        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        // The instance is found through the exit gate's id; the player is removed from its player
        // set before the teleport.
        DungeonInstance instance = dungeonLevel == null ? null
                : DungeonSavedData.get(dungeonLevel).getInstance(exitGate.getInstanceId());
        if (instance != null) {
            instance.getPlayers().remove(player.getUUID());
        }
        player.teleportTo(target, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        // After the player is out, the entrance gate in the return dimension is discarded, so the
        // finished dungeon can no longer be entered from outside.
        if (instance != null) {
            closeEntranceGate(server, instance);
            DungeonSavedData.get(dungeonLevel).setDirty();
        }
        player.setPortalCooldown();
        // Checked after the teleport because it reads the player's new position and level.
        protectFromVoid(player);
        player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.returned")
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Mode skyblock : si aucun bloc solide ne se trouve dans les 8 blocs sous le
     * joueur, on lui donne une chute lente de quelques secondes.
     */
    private void protectFromVoid(ServerPlayer player) {
        // Controle reserve au mode skyblock.
        if (!DungeonConfig.SKYBLOCK_MODE.get()) return;
        // Probes blocks 1 to 8 below the player's block position in the level the player now
        // stands in.
        Level level = player.level();
        BlockPos pos = player.blockPosition();
        for (int dy = 1; dy <= 8; dy++) {
            BlockPos below = pos.below(dy);
            // Running below the world's minimum build height counts as void, so the loop ends and
            // slow falling is applied.
            if (below.getY() < level.getMinBuildHeight()) break; // plus de monde dessous : vide
            // The first non-air block within range ends the check without any effect.
            if (!level.getBlockState(below).isAir()) return;     // bloc solide : pas de chute
        }
        // 300 ticks of slow falling at amplifier 0, with ambient and particles off and the icon
        // shown.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0, false, false, true));
    }

    /** Renvoie le joueur a la position de retour de l'instance, avec un message optionnel. */
    public void evacuate(ServerPlayer player, DungeonInstance instance, String reasonKey) {
        // Falls back to the overworld when the instance's return dimension is not loaded on this
        // server.
        MinecraftServer server = player.server;
        ServerLevel target = server.getLevel(instance.getReturnDimension());
        if (target == null) {
            target = server.overworld();
        }
        // Unlike leaveThroughGate, this path uses the instance's stored return position without a
        // fallback.
        Vec3 pos = instance.getReturnPos();
        instance.getPlayers().remove(player.getUUID());
        // Clearing the forced target stops engageForcedTarget from pulling the player back into a
        // chase; the aggro timers are left in place.
        forcedTargets.remove(player.getUUID());
        // The player lands one block above the stored return position.
        player.teleportTo(target, pos.x, pos.y + 1, pos.z, player.getYRot(), player.getXRot());
        player.setPortalCooldown();
        protectFromVoid(player);
        // A null key evacuates the player silently.
        if (reasonKey != null) {
            player.sendSystemMessage(Component.translatable(reasonKey).withStyle(ChatFormatting.RED));
        }
    }

    // =====================================================================
    //  Population : mobs + boss
    // =====================================================================

    private void populate(ServerLevel level, DungeonInstance instance, DungeonLayout layout) {
        GateRank rank = instance.getRank();
        // The instance seed mixed with a fixed constant gives population its own random stream,
        // separate from the raw seed passed to DungeonBuilder.build.
        RandomSource random = RandomSource.create(instance.getSeed() ^ 0xA5A5A5L);
        // Integer.MAX_VALUE marks "nothing spawned yet"; recordPopulation receives 0 instead if no
        // mob or guard appeared.
        int minLevel = Integer.MAX_VALUE;
        int maxLevel = 0;
        int maxTotal = 0;

        List<DungeonLayout.Room> combatRooms = layout.combatRooms();
        if (!combatRooms.isEmpty()) {
            // Example: 10 mobs over 4 rooms gives perRoom 2 and remainder 2, so rooms 0 and 1 get
            // 3 and rooms 2 and 3 get 2. With 2 mobs over 4 rooms, perRoom is raised to 1 and
            // remainder is -2, so every room gets one and 4 spawn.
            int perRoom = Math.max(1, rank.getMobCount() / combatRooms.size());
            int remainder = rank.getMobCount() - perRoom * combatRooms.size();
            for (int i = 0; i < combatRooms.size(); i++) {
                int count = perRoom + (i < remainder ? 1 : 0);
                for (int n = 0; n < count; n++) {
                    // Each mob independently gets a species (roster or pool) and a level drawn
                    // from the rank's mob range.
                    PokemonBlueprint blueprint = pickMob(level, rank, random);
                    int mobLevel = rank.randomMobLevel(random);
                    PixelmonEntity mob = spawnDungeonPokemon(level, combatRooms.get(i), random, rank,
                            blueprint, mobLevel, null, rank.getMobScale());
                    // A failed spawn returns null; it is neither tracked nor counted in the
                    // recorded level range or stat total.
                    if (mob != null) {
                        instance.getMobs().add(mob.getUUID());
                        minLevel = Math.min(minLevel, mobLevel);
                        maxLevel = Math.max(maxLevel, mobLevel);
                        // maxTotal keeps the highest base stat total among spawned species, which
                        // is reported later as the strongest species met.
                        maxTotal = Math.max(maxTotal, DungeonPokemonPool.baseStatTotal(blueprint.species()));
                    }
                }
            }
        }

        // Gardes d'elite dans la salle du boss.
        DungeonLayout.Room bossRoom = layout.bossRoom();
        // Guards use the rank's max level capped at 100; they are tracked as mobs, not bosses, so
        // they play no part in the clear condition.
        int guardLevel = Math.min(100, rank.getMaxLevel());
        for (int i = 0; i < rank.getEliteGuards(); i++) {
            PokemonBlueprint blueprint = pickMob(level, rank, random);
            // Guards take random floor positions in the boss room; only the boss uses the room
            // centre.
            PixelmonEntity guard = spawnDungeonPokemon(level, bossRoom, random, rank, blueprint, guardLevel,
                    null, rank.getMobScale());
            if (guard != null) {
                instance.getMobs().add(guard.getUUID());
                minLevel = Math.min(minLevel, guardLevel);
                maxLevel = Math.max(maxLevel, guardLevel);
                maxTotal = Math.max(maxTotal, DungeonPokemonPool.baseStatTotal(blueprint.species()));
            }
        }

        // Le boss lui-meme.
        PokemonBlueprint bossBlueprint = pickBoss(level, rank, random);
        Species bossSpecies = bossBlueprint.species();
        // An unknown tier id leaves bossTier null, and the boss then spawns with no boss tier.
        BossTier bossTier = BossTierRegistry.getBossTier(rank.getBossTierId()).orElse(null);
        int bossLevel = rank.randomBossLevel(random);
        // The boss's level comes from the rank's separate boss level range.
        PixelmonEntity boss = spawnBoss(level, bossRoom, rank, bossBlueprint, bossLevel, bossTier, rank.getBossScale());
        // Remains the label when the boss failed to spawn; the boss list then stays empty, which
        // tickInstance reads as a defeated boss while the instance is ACTIVE.
        String bossLabel = "aucun";
        if (boss != null) {
            instance.getBosses().add(boss.getUUID());
            // Le niveau de combat reel differe du nominal quand le tier le modifie.
            int battleLevel = (bossTier != null && bossTier.isBoss())
                    ? bossBattleLevel(bossLevel, bossTier) : bossLevel;
            bossLabel = String.format("%s niv %d (combat %d, TSB %d, tier %s)",
                    bossSpecies.getName(), bossLevel, battleLevel,
                    DungeonPokemonPool.baseStatTotal(bossSpecies),
                    bossTier == null ? "-" : bossTier.getID());
        }
        // Records the population summary on the instance; dryRun reads it back through the
        // instance getters for its report.
        instance.recordPopulation(bossLabel, minLevel == Integer.MAX_VALUE ? 0 : minLevel,
                maxLevel, maxTotal);
    }

    /**
     * Choisit le Pokemon d'un combat : roster de demons si le rang en porte un,
     * sinon le pool de donjon.
     */
    private PokemonBlueprint pickMob(ServerLevel level, GateRank rank, RandomSource random) {
        // Roster first; a null (no roster for the rank, or no entry drawn) falls back to the
        // dungeon pool.
        PokemonBlueprint rostered = fromRoster(level, rank, random);
        return rostered != null ? rostered : PokemonBlueprint.of(DungeonPokemonPool.randomMob(rank, random));
    }

    private PokemonBlueprint pickBoss(ServerLevel level, GateRank rank, RandomSource random) {
        PokemonBlueprint rostered = fromRoster(level, rank, random);
        return rostered != null ? rostered : PokemonBlueprint.of(DungeonPokemonPool.randomBoss(rank, random));
    }

    /** Tire du roster de demon, ou {@code null} si le rang ne l'utilise pas / est vide. */
    private PokemonBlueprint fromRoster(ServerLevel level, GateRank rank, RandomSource random) {
        // Ranks without a roster never consult DemonRoster, so the pool path is taken.
        if (!rank.usesRoster()) return null;
        return DemonRoster.get(level.getServer()).random(random);
    }

    private PixelmonEntity spawnDungeonPokemon(ServerLevel level, DungeonLayout.Room room,
            RandomSource random, GateRank rank, PokemonBlueprint blueprint, int levelNum,
            BossTier bossTier, float scale) {
        // Position is random within the room's interior, with a margin kept from the walls.
        BlockPos pos = randomFloorPos(room, random);
        return spawnAt(level, pos, rank, blueprint, levelNum, bossTier, scale);
    }

    private PixelmonEntity spawnBoss(ServerLevel level, DungeonLayout.Room bossRoom, GateRank rank,
            PokemonBlueprint blueprint, int levelNum, BossTier bossTier, float scale) {
        // The boss always stands at the room's centre block.
        BlockPos pos = bossRoom.center();
        PixelmonEntity boss = spawnAt(level, pos, rank, blueprint, levelNum, bossTier, scale);
        if (boss != null) {
            Species species = blueprint.species();
            // Marks the boss with a gold "boss" name built from its species translation, displayed
            // even when the player is not looking at it.
            boss.setCustomName(Component.translatable("entity.telvaria_dungeon.boss_name",
                    species.getNameTranslation()).withStyle(ChatFormatting.GOLD));
            boss.setCustomNameVisible(true);
        }
        return boss;
    }

    /** Construit et pose un Pokemon de donjon selon le plan explicite recu. */
    private PixelmonEntity spawnAt(ServerLevel level, BlockPos pos, GateRank rank, PokemonBlueprint blueprint,
            int levelNum, BossTier bossTier, float scale) {
        // Shared by mobs, guards and the boss; any failure is logged and yields null, which every
        // caller skips.
        Species species = blueprint.species();
        try {
            PokemonBuilder builder = PokemonBuilder.builder()
                    .species(species)
                    .level(Math.max(1, Math.min(100, levelNum)));
            // Form and nature are set only when the blueprint carries them; otherwise the
            // builder's own choice stands.
            if (blueprint.form() != null) {
                builder.form(blueprint.form());
            }
            if (blueprint.nature() != null) {
                builder.nature(blueprint.nature());
            }
            // EV fournis par le plan.
            for (Map.Entry<BattleStatsType, Integer> ev : blueprint.evs().entrySet()) {
                builder.ev(ev.getKey(), ev.getValue());
            }
            // Surcharge propre au rang : IV et EV de vitesse forces (valeur negative = desactive).
            int forcedIv = rank.getForcedIv();
            // A non-negative value overrides the IV of every EV/IV stat with the same number.
            if (forcedIv >= 0) {
                for (BattleStatsType stat : BattleStatsType.getEVIVStatValues()) {
                    builder.iv(stat, forcedIv);
                }
            }
            int forcedSpeedEv = rank.getForcedSpeedEv();
            // Applied after the blueprint's EVs, so a forced speed EV replaces any speed EV the
            // blueprint supplied.
            if (forcedSpeedEv >= 0) {
                builder.ev(BattleStatsType.SPEED, forcedSpeedEv);
            }
            Pokemon pokemon = builder.build();
            // Puts the Pokémon into the world at the centre of the block; a null entity means no
            // spawn and null is returned.
            PixelmonEntity entity = pokemon.getOrSpawnPixelmon(level,
                    pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            if (entity == null) {
                return null;
            }
            // Aggressive behaviour and required persistence are set on every dungeon Pokémon; the
            // boss tier is set only for a tier that reports itself as a boss.
            entity.setAggression(Aggression.AGGRESSIVE);
            entity.setPersistenceRequired();
            if (bossTier != null && bossTier.isBoss()) {
                entity.setBossTier(bossTier);
            }
            // A scale of exactly 1.0 leaves the entity's size untouched; any other value resizes
            // the entity and recomputes its size.
            if (scale != 1.0f) {
                entity.setPixelmonScale(scale);
                entity.updateSize();
            }
            // The AI is reset after aggression, tier and size are set, then the despawn timers are
            // pushed back before the entity is returned.
            entity.resetAI();
            keepAlive(entity);
            return entity;
        } catch (Exception exception) {
            TelvaRiaDungeon.LOGGER.error("Echec de l'apparition de {} dans le donjon", species.getName(), exception);
            return null;
        }
    }

    /** Repousse l'echeance d'auto-despawn de Pixelmon (legendary). */
    private static void keepAlive(PixelmonEntity entity) {
        // Sets legendaryTicks to 12000 and despawnCounter to 0; refreshOne repeats this on every
        // tick run, so a loaded tracked Pokémon never counts down far.
        entity.legendaryTicks = KEEP_ALIVE_TICKS;
        entity.despawnCounter = 0;
    }

    private static BlockPos randomFloorPos(DungeonLayout.Room room, RandomSource random) {
        BoundingBox interior = room.interior();
        // Keeps spawns 2 blocks from the interior's minimum edges and, when the span allows, away
        // from the far edges too.
        int margin = 2;
        // Example: an interior 10 blocks wide gives nextInt(6), so X ranges from minX+2 to minX+7.
        // A span of 4 or less gives nextInt(1), so X is always minX+2.
        int x = interior.minX() + margin + random.nextInt(Math.max(1, interior.getXSpan() - margin * 2));
        int z = interior.minZ() + margin + random.nextInt(Math.max(1, interior.getZSpan() - margin * 2));
        // Y is the interior's lowest layer, so spawns sit at the room's floor height.
        return new BlockPos(x, interior.minY(), z);
    }

    // =====================================================================
    //  Boucle de tick : aggro, maintien des mobs, nettoyage
    // =====================================================================

    public void serverTick(MinecraftServer server) {
        // Example: the counter reaches 10 on the tenth call, is reset, and the rest of the method
        // runs; calls 1 to 9 return at once.
        if (++tickCounter < TICK_PERIOD) {
            return;
        }
        tickCounter = 0;
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        if (dungeonLevel == null) {
            return;
        }
        DungeonSavedData data = DungeonSavedData.get(dungeonLevel);
        // With no instances the method returns before setDirty; otherwise data is marked dirty on
        // every processing run.
        Collection<DungeonInstance> instances = data.getInstances();
        if (instances.isEmpty()) {
            return;
        }
        for (DungeonInstance instance : instances) {
            tickInstance(server, dungeonLevel, data, instance);
        }
        data.setDirty();
    }

    private void tickInstance(MinecraftServer server, ServerLevel dungeonLevel,
            DungeonSavedData data, DungeonInstance instance) {
        // A CLOSING instance skips all gameplay and is finalized and removed on the first run
        // after closeInstance.
        if (instance.getState() == DungeonInstance.State.CLOSING) {
            finalizeClose(server, dungeonLevel, data, instance);
            return;
        }

        List<ServerPlayer> inside = new ArrayList<>();
        // Iterates a copy because absent players are removed from the live set inside the loop. A
        // player stays only if online and in a dungeon dimension, whichever instance that is.
        for (UUID playerId : List.copyOf(instance.getPlayers())) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null && DungeonDimensions.isDungeonDimension(player.level())) {
                inside.add(player);
            } else {
                instance.getPlayers().remove(playerId);
            }
        }

        // Pruning runs before the boss check so a boss that died or was discarded is gone from the
        // list when emptiness is tested.
        refreshMobs(dungeonLevel, instance);

        // An ACTIVE instance with an empty boss list is cleared here, which also covers a boss
        // removed by something other than a dungeon battle.
        if (instance.getState() == DungeonInstance.State.ACTIVE && instance.getBosses().isEmpty()) {
            onBossDefeated(dungeonLevel, instance, inside);
        }

        // Any player inside resets the empty counter; each one then sweeps strays around
        // themselves before aggro is tried.
        if (!inside.isEmpty()) {
            instance.setEmptyTicks(0);
            for (ServerPlayer player : inside) {
                sweepStrays(dungeonLevel, instance, player);
                tryAggro(dungeonLevel, instance, player);
            }
        } else {
            // Example: the counter grows by 10 each run, so 600 is reached after 60 empty runs,
            // about 600 server ticks.
            instance.setEmptyTicks(instance.getEmptyTicks() + TICK_PERIOD);
            if (instance.getEmptyTicks() >= EMPTY_GRACE_TICKS) {
                closeInstance(server, dungeonLevel, data, instance);
            }
        }
    }

    /**
     * Maintient les mobs vivants du donjon : repousse leur despawn et les retire
     * des suivis quand ils ont disparu (capture, mort).
     */
    private void refreshMobs(ServerLevel dungeonLevel, DungeonInstance instance) {
        // removeIf drops an id exactly when refreshOne reports the entity as gone; unloaded
        // entities are kept.
        instance.getMobs().removeIf(uuid -> !refreshOne(dungeonLevel, uuid));
        instance.getBosses().removeIf(uuid -> !refreshOne(dungeonLevel, uuid));
    }

    /** @return false si l'entite est chargee mais morte ou n'est pas un Pixelmon */
    private boolean refreshOne(ServerLevel level, UUID uuid) {
        // Only the dungeon level is searched, so ids of entities in other levels read as unloaded.
        Entity entity = level.getEntity(uuid);
        if (entity == null) {
            return true; // entite non chargee : on la garde en suivi
        }
        // A loaded, living Pixelmon has its despawn timers pushed back and stays tracked.
        if (entity instanceof PixelmonEntity pixelmon && pixelmon.isAlive()) {
            keepAlive(pixelmon);
            return true;
        }
        // A loaded entity that is dead or not a Pixelmon drops out of tracking.
        return false;
    }

    /** Efface les Pixelmon sauvages non suivis et les portes etrangeres autour du joueur. */
    private void sweepStrays(ServerLevel level, DungeonInstance instance, ServerPlayer player) {
        // Within 24 blocks of the player, owned Pokémon, Pokémon in battle and tracked Pokémon are
        // kept; any other Pixelmon is discarded.
        AABB nearby = player.getBoundingBox().inflate(24.0);
        for (PixelmonEntity pixelmon : level.getEntitiesOfClass(PixelmonEntity.class, nearby)) {
            if (pixelmon.getOwner() != null) {
                continue; // Pokemon d'un joueur
            }
            if (BattleRegistry.inBattle(pixelmon)) {
                continue;
            }
            UUID uuid = pixelmon.getUUID();
            if (instance.getMobs().contains(uuid) || instance.getBosses().contains(uuid)) {
                continue; // mobs suivis par l'instance
            }
            pixelmon.discard();
        }
        // Toute porte autre que la sortie de cette instance.
        for (GateEntity gate : level.getEntitiesOfClass(GateEntity.class, player.getBoundingBox().inflate(48.0))) {
            if (gate.isExitGate() && gate.getInstanceId() == instance.getId()) {
                continue;
            }
            gate.discard();
        }
    }

    private void tryAggro(ServerLevel level, DungeonInstance instance, ServerPlayer player) {
        // A player already in battle, or under a GUI or grace lock, is not engaged.
        if (BattleRegistry.inBattle(player) || isAggroBlocked(level, player)) {
            return;
        }
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party == null || party.countAblePokemon() <= 0) {
            return;
        }
        // A pending chase after a flight takes priority over searching for the nearest foe.
        if (engageForcedTarget(level, instance, player)) {
            return;
        }
        double range = DungeonConfig.AGGRO_RANGE.get();
        // Distances are compared squared to avoid square roots; example: a range of 8 gives a
        // limit of 64.
        double rangeSq = range * range;
        PixelmonEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        boolean bestIsBoss = false;

        // Bosses are scanned first, and the mob loop needs a strictly smaller distance, so a mob
        // at exactly the boss's distance does not replace the boss.
        for (UUID uuid : instance.getBosses()) {
            // livingPixelmon returns null for unloaded, dead or already battling Pokémon, so those
            // are never chosen.
            PixelmonEntity candidate = livingPixelmon(level, uuid);
            if (candidate == null) {
                continue;
            }
            double distance = candidate.distanceToSqr(player);
            if (distance <= rangeSq && distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
                bestIsBoss = true;
            }
        }
        for (UUID uuid : instance.getMobs()) {
            PixelmonEntity candidate = livingPixelmon(level, uuid);
            if (candidate == null) {
                continue;
            }
            double distance = candidate.distanceToSqr(player);
            if (distance <= rangeSq && distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
                bestIsBoss = false;
            }
        }
        if (best == null) {
            return;
        }
        // The flag only chooses the engage message and its colour.
        startBattle(level, player, best, bestIsBoss);
    }

    /** Apres une fuite, relance aussitot le combat contre le poursuivant encore vivant. */
    private boolean engageForcedTarget(ServerLevel level, DungeonInstance instance, ServerPlayer player) {
        // No entry means no chase is pending, and tryAggro goes on to its normal nearest-foe
        // search.
        UUID targetId = forcedTargets.get(player.getUUID());
        if (targetId == null) {
            return false;
        }
        // A target that is gone, dead or already in another battle ends the chase and clears the
        // entry.
        PixelmonEntity target = livingPixelmon(level, targetId);
        if (target == null) {
            forcedTargets.remove(player.getUUID());
            return false;
        }
        player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.no_escape")
                .withStyle(ChatFormatting.RED));
        // Whether the pursuer is a boss is read from the instance's boss list at this moment.
        startBattle(level, player, target, instance.getBosses().contains(targetId));
        return true;
    }

    /** Un joueur a deja une GUI de combat ouverte ou vient d'en fermer une. */
    private boolean isAggroBlocked(ServerLevel level, ServerPlayer player) {
        // An open battle GUI blocks aggro whatever the ready time says.
        if (isBattleGuiOpen(level, player)) {
            return true;
        }
        Long readyAt = aggroReadyAt.get(player.getUUID());
        // With no recorded ready time the player is free to be engaged.
        return readyAt != null && level.getGameTime() < readyAt;
    }

    private boolean isBattleGuiOpen(ServerLevel level, ServerPlayer player) {
        // Returns true only while the game time is below the deadline set by awaitBattleGui.
        Long deadline = battleGuiDeadline.get(player.getUUID());
        if (deadline == null) {
            return false;
        }
        if (level.getGameTime() < deadline) {
            return true;
        }
        // When the safety timeout passes without the battle-done callback, the lock is dropped and
        // the usual post-battle grace is still applied.
        battleGuiDeadline.remove(player.getUUID()); // delai de surete ecoule
        blockAggro(level, player, POST_BATTLE_TICKS);
        return false;
    }

    /**
     * Bloque l'aggro jusqu'a la fin du combat (onceBattleDone), puis pendant
     * {@code graceTicks} ; un delai de surete libere le verrou si le rappel
     * n'arrive pas.
     */
    private void awaitBattleGui(ServerLevel level, ServerPlayer player, int graceTicks) {
        UUID playerId = player.getUUID();
        MinecraftServer server = player.server;
        // The grace lock is set now as well as after the GUI closes; blockAggro keeps whichever
        // end time is later.
        blockAggro(level, player, graceTicks);
        // Safety deadline of 1200 game ticks (60 s at 20 ticks per second) after which
        // isBattleGuiOpen releases the lock by itself.
        battleGuiDeadline.put(playerId, level.getGameTime() + BATTLE_GUI_TIMEOUT_TICKS);
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        // Without a party the callback cannot be registered, so only the deadline frees the
        // player.
        if (party == null) {
            return;
        }
        // The callback captures the server and UUID rather than the player, so it resolves the
        // player again when it fires.
        party.transientData.onceBattleDone.add(ignored -> onBattleGuiClosed(server, playerId, graceTicks));
    }

    private void onBattleGuiClosed(MinecraftServer server, UUID playerId, int graceTicks) {
        // A null from remove means the deadline already expired or the player left, and no second
        // grace lock is applied.
        if (battleGuiDeadline.remove(playerId) == null) {
            return; // deja libere (expiration ou deconnexion)
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // Skips players who are offline or not in a server level when the callback fires.
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        blockAggro(level, player, graceTicks);
    }

    private void blockAggro(ServerLevel level, ServerPlayer player, int ticks) {
        // merge with max never shortens a lock. Example: ready at tick 1000 and a new request for
        // tick 980 leaves 1000 in place.
        aggroReadyAt.merge(player.getUUID(), level.getGameTime() + ticks, Math::max);
    }

    private PixelmonEntity livingPixelmon(ServerLevel level, UUID uuid) {
        Entity entity = level.getEntity(uuid);
        // Only a living Pixelmon not already in a battle counts, which keeps tryAggro and
        // engageForcedTarget from choosing an occupied foe.
        if (entity instanceof PixelmonEntity pixelmon && pixelmon.isAlive() && !BattleRegistry.inBattle(pixelmon)) {
            return pixelmon;
        }
        return null;
    }

    private void startBattle(ServerLevel level, ServerPlayer player, PixelmonEntity opponent, boolean isBoss) {
        // The retry lock is set before the attempt, so an exception or a pending start does not
        // cause a new attempt on the next run.
        blockAggro(level, player, AGGRO_RETRY_TICKS);
        BattleController controller;
        try {
            // getNow(null) yields the controller only if the start has already completed;
            // otherwise controller is null and no message is sent.
            controller = BattleBuilder.builder()
                    .teamOne(new PlayerParticipant(player))
                    .teamTwo(new WildPixelmonParticipant(opponent))
                    .start(level.registryAccess())
                    .getNow(null);
        } catch (Exception exception) {
            TelvaRiaDungeon.LOGGER.error("Impossible de lancer le combat de donjon", exception);
            return;
        }
        if (controller != null) {
            // Efface le titre affiche.
            player.connection.send(new ClientboundSetTitleTextPacket(Component.empty()));
            player.sendSystemMessage(Component.translatable(
                    isBoss ? "message.telvaria_dungeon.boss_engaged" : "message.telvaria_dungeon.ambushed",
                    opponent.getPokemon().getSpecies().getNameTranslation())
                    .withStyle(isBoss ? ChatFormatting.GOLD : ChatFormatting.YELLOW));
        }
    }

    // =====================================================================
    //  Capture et debut de combat
    // =====================================================================

    /** Rang de l'instance ou se trouve le joueur, ou {@code null}. */
    private GateRank rankAround(ServerPlayer player) {
        // Null outside a dungeon dimension, when the dungeon level is not loaded, or when the
        // player belongs to no instance.
        if (!DungeonDimensions.isDungeonDimension(player.level())) {
            return null;
        }
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(player.server);
        if (dungeonLevel == null) {
            return null;
        }
        DungeonInstance instance = DungeonSavedData.get(dungeonLevel).findInstanceFor(player.getUUID());
        return instance == null ? null : instance.getRank();
    }

    private boolean captureAllowedFor(ServerPlayer player) {
        // Capture rules apply only inside a dungeon dimension; everywhere else captures are
        // allowed.
        if (!DungeonDimensions.isDungeonDimension(player.level())) {
            return true;
        }
        // The rank may be null here, and the config decides what that means.
        return DungeonConfig.allowsCapture(rankAround(player));
    }

    public void onThrowPokeball(ThrowPokeballEvent event) {
        // Only server players inside a dungeon dimension are checked; every other throw passes
        // untouched.
        if (!(event.player instanceof ServerPlayer player) || !DungeonDimensions.isDungeonDimension(player.level())) {
            return;
        }
        GateRank rank = rankAround(player);
        if (DungeonConfig.allowsCapture(rank)) {
            return;
        }
        // The throw is cancelled and the message names the rank, or "?" when the player has no
        // instance.
        event.setCanceled(true);
        player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.no_capture",
                rank == null ? "?" : rank.getDisplayName()).withStyle(ChatFormatting.RED));
    }

    /** Vide la section Poke Balls du sac en combat quand la capture est interdite. */
    public void onCollectBagItems(BagItemEvent.CollectItems.Pre event) {
        // Only the Poké Ball section is emptied; other bag sections stay usable in battle.
        if (event.getSection() != BagSection.POKEBALLS) {
            return;
        }
        ServerPlayer player = event.getPlayer();
        if (player != null && !captureAllowedFor(player)) {
            event.setItems(new ArrayList<>());
        }
    }

    public void onStartCapture(CaptureEvent.StartCapture event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }
        // A tracked dungeon boss refuses capture even when the rank allows captures.
        if (!captureAllowedFor(player) || isDungeonBoss(player, event.getPokemon())) {
            event.setCanceled(true);
        }
    }

    /**
     * A Pokémon with no entity in the world cannot be matched to an instance and is not treated as
     * a boss.
     */
    private boolean isDungeonBoss(ServerPlayer player, Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(player.server);
        if (dungeonLevel == null) {
            return false;
        }
        PixelmonEntity entity = pokemon.getPixelmonEntity().orElse(null);
        if (entity == null) {
            return false;
        }
        UUID uuid = entity.getUUID();
        // Matches by entity UUID against the bosses of whichever instance tracks that Pokémon.
        DungeonInstance instance = DungeonSavedData.get(dungeonLevel).findInstanceWithPokemon(uuid);
        return instance != null && instance.getBosses().contains(uuid);
    }

    /** Annule tout combat lance pendant qu'un joueur du donjon a encore sa GUI de combat ouverte. */
    public void onBattleStarting(BattleStartedEvent.Pre event) {
        // Any dungeon player on either team whose GUI lock is still open cancels the whole battle.
        // The check can also expire a stale lock and apply the post-battle grace.
        for (BattleParticipant[] team : List.of(event.getTeamOne(), event.getTeamTwo())) {
            for (BattleParticipant participant : team) {
                if (participant.getEntity() instanceof ServerPlayer player
                        && DungeonDimensions.isDungeonDimension(player.level())
                        && player.level() instanceof ServerLevel level && isBattleGuiOpen(level, player)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    public void onBattleStarted(BattleStartedEvent.Post event) {
        for (BattleParticipant[] team : List.of(event.getTeamOne(), event.getTeamTwo())) {
            for (BattleParticipant participant : team) {
                // Participants without a Pokémon list are skipped; every other wrapper on both
                // teams is passed to applyBossLevel.
                if (participant.allPokemon == null) {
                    continue;
                }
                for (PixelmonWrapper wrapper : participant.allPokemon) {
                    applyBossLevel(wrapper);
                }
            }
        }
    }

    /** Applique le niveau de combat du tier au boss de donjon en gardant sa proportion de PV. */
    private void applyBossLevel(PixelmonWrapper wrapper) {
        // A wrapper without an entity, outside a dungeon dimension, without a boss tier, or not a
        // tracked boss of an instance keeps its level.
        if (wrapper == null || wrapper.getEntity() == null) {
            return;
        }
        PixelmonEntity entity = wrapper.getEntity();
        if (!DungeonDimensions.isDungeonDimension(entity.level())) {
            return;
        }
        BossTier tier = entity.getBossTier();
        if (tier == null || !tier.isBoss()) {
            return;
        }
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(entity.getServer());
        if (dungeonLevel == null) {
            return;
        }
        DungeonInstance instance = DungeonSavedData.get(dungeonLevel).findInstanceWithPokemon(entity.getUUID());
        if (instance == null || !instance.getBosses().contains(entity.getUUID())) {
            return;
        }
        // The battle level comes from the Pokémon's stored level, so a boss fought again is
        // recomputed from its nominal level.
        int wanted = bossBattleLevel(entity.getPokemon().getPokemonLevel(), tier);
        // A computed level of 0 or less, or one equal to the current level, leaves the wrapper
        // untouched.
        if (wanted <= 0 || wanted == wrapper.getPokemonLevelNum()) {
            return;
        }
        int maxBefore = wrapper.getMaxHealth();
        // Health is kept as a fraction; a max of 0 or less counts as full health.
        float ratio = maxBefore <= 0 ? 1.0f : (float) wrapper.getHealth() / maxBefore;
        wrapper.setTempLevel(wanted);
        // Example: 150 of 200 HP is 0.75; if the new max is 300 the boss gets 225 HP, and at least
        // 1 whatever the rounding.
        wrapper.setHealth(Math.max(1, Math.round(wrapper.getMaxHealth() * ratio)));
    }

    private static int bossBattleLevel(int baseLevel, BossTier tier) {
        // Levels below 1 count as 1. Example: level 40, multiplier 2 and 3 extra levels give 83.
        return (int) (Math.max(1, baseLevel) * tier.getLevelMultiplier()) + tier.getExtraLevels();
    }

    // =====================================================================
    //  Issue d'un combat de donjon : mort -> evacuation
    // =====================================================================

    public void onBattleEnd(BattleEndEvent event) {
        // Only UUIDs are gathered here; all world changes wait for the deferred task.
        MinecraftServer server = null;
        List<UUID> beaten = new ArrayList<>();
        List<UUID> fighters = new ArrayList<>();
        List<UUID> losers = new ArrayList<>();
        List<UUID> wildFoes = new ArrayList<>();
        for (Map.Entry<BattleParticipant, BattleResults> entry : event.getResults().entrySet()) {
            // Player entries give the server and record fighters and losers; ownerless Pixelmon
            // entries are wild foes, and the defeated ones are beaten. Owned Pokémon are ignored.
            Entity entity = entry.getKey().getEntity();
            if (entity instanceof ServerPlayer player) {
                server = player.server;
                fighters.add(player.getUUID());
                if (entry.getValue() == BattleResults.DEFEAT) {
                    losers.add(player.getUUID());
                }
            } else if (entity instanceof PixelmonEntity pixelmon && pixelmon.getOwner() == null) {
                wildFoes.add(pixelmon.getUUID());
                if (entry.getValue() == BattleResults.DEFEAT) {
                    // Pokemon sauvage vaincu
                    beaten.add(pixelmon.getUUID());
                }
            }
        }
        // A battle with no player participant has nothing to resolve.
        if (server == null) {
            return;
        }
        // Traitement differe a une tache du thread serveur.
        MinecraftServer target = server;
        // Whether the battle ended in an escape is read now, because only the lists and this flag
        // reach the deferred task.
        boolean escaped = isEscape(event.getCause());
        // The deferred task runs on the server thread, which then does all removals, gate spawning
        // and teleports.
        target.execute(() -> resolveBattleEnd(target, beaten, fighters, losers, wildFoes, escaped));
    }

    /** Fuite, abandon ou eloignement du combat. */
    private static boolean isEscape(BattleEndCause cause) {
        // Fleeing, forfeiting and moving too far from the battle all count as escapes that can
        // start a chase.
        return cause == BattleEndCause.FLEE
                || cause == BattleEndCause.FORFEIT
                || cause == BattleEndCause.TOO_FAR_FROM_BATTLE;
    }

    private void resolveBattleEnd(MinecraftServer server, List<UUID> beaten, List<UUID> fighters,
            List<UUID> losers, List<UUID> wildFoes, boolean escaped) {
        // Without a loaded dungeon level there is no instance to update and no lock is set.
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        if (dungeonLevel == null) {
            return;
        }
        DungeonSavedData data = DungeonSavedData.get(dungeonLevel);
        for (UUID uuid : beaten) {
            // Beaten Pokémon that no instance tracks are skipped.
            DungeonInstance instance = data.findInstanceWithPokemon(uuid);
            if (instance == null) {
                continue;
            }
            // The id is removed from both lists, and the entity is discarded if still loaded, so
            // it cannot be fought again.
            boolean wasBoss = instance.getBosses().remove(uuid);
            instance.getMobs().remove(uuid);
            Entity entity = dungeonLevel.getEntity(uuid);
            if (entity != null) {
                entity.discard();
            }
            data.setDirty();
            // Only the removal of the last boss triggers clearing; onBossDefeated itself ignores
            // any instance not ACTIVE.
            if (wasBoss && instance.getBosses().isEmpty()) {
                onBossDefeated(dungeonLevel, instance, playersInside(server, instance));
            }
        }
        // Read once per resolution and applied to every losing fighter.
        boolean eject = DungeonConfig.EJECT_ON_DEFEAT.get();
        for (UUID uuid : fighters) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // A fighter who is offline or outside the dungeon loses any chase and gets no lock.
            if (player == null || !DungeonDimensions.isDungeonDimension(player.level())) {
                forcedTargets.remove(uuid); // joueur absent ou hors du donjon
                continue;
            }
            // A chase starts only after an escape by a fighter who did not lose; the pursuer is
            // the first wild foe still alive and free.
            UUID pursuer = escaped && !losers.contains(uuid) ? survivingFoe(dungeonLevel, wildFoes) : null;
            if (pursuer != null) {
                forcedTargets.put(uuid, pursuer);
                // Reprise rapide du combat par le poursuivant.
                awaitBattleGui(dungeonLevel, player, NO_ESCAPE_TICKS);
            } else {
                forcedTargets.remove(uuid);
                awaitBattleGui(dungeonLevel, player, POST_BATTLE_TICKS);
            }
            // Ejection needs both the config flag and a defeat; evacuate also clears any chase set
            // just above.
            if (eject && losers.contains(uuid)) {
                DungeonInstance instance = data.findInstanceFor(uuid);
                if (instance != null) {
                    evacuate(player, instance, "message.telvaria_dungeon.defeated");
                    data.setDirty();
                }
            }
        }
    }

    private UUID survivingFoe(ServerLevel level, List<UUID> wildFoes) {
        // Order follows the battle's result entries; the first living, non-battling foe is
        // returned.
        for (UUID uuid : wildFoes) {
            if (livingPixelmon(level, uuid) != null) {
                return uuid;
            }
        }
        return null;
    }

    private List<ServerPlayer> playersInside(MinecraftServer server, DungeonInstance instance) {
        List<ServerPlayer> inside = new ArrayList<>();
        // Same online and dimension filter as tickInstance, but this list is read-only and prunes
        // nothing from the instance.
        for (UUID uuid : instance.getPlayers()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null && DungeonDimensions.isDungeonDimension(player.level())) {
                inside.add(player);
            }
        }
        return inside;
    }

    // =====================================================================
    //  Victoire : boss vaincu -> porte de sortie
    // =====================================================================

    private void onBossDefeated(ServerLevel dungeonLevel, DungeonInstance instance, List<ServerPlayer> inside) {
        // Only an ACTIVE instance moves to CLEARED, so later calls from the tick loop or battle
        // resolution do nothing.
        if (instance.getState() != DungeonInstance.State.ACTIVE) {
            return;
        }
        instance.setState(DungeonInstance.State.CLEARED);

        // The exit gate is placed at the boss room centre with the instance's return data. If
        // placement returns null the flag stays false, but the CLEARED state stops this method
        // from running the step again.
        if (!instance.isExitGateSpawned()) {
            DungeonLayout.Room bossRoom = instance.getLayout().bossRoom();
            BlockPos exitPos = bossRoom.center();
            GateEntity exit = GateSpawner.placeExitGate(dungeonLevel, exitPos, instance.getRank(),
                    instance.getId(), instance.getReturnDimension(), instance.getReturnPos());
            instance.setExitGateSpawned(exit != null);
            dungeonLevel.playSound(null, exitPos, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 1.0f, 1.0f);
        }

        // Retire les mobs restants a moins de 32 blocs du point d'apparition du boss.
        for (UUID uuid : List.copyOf(instance.getMobs())) {
            Entity entity = dungeonLevel.getEntity(uuid);
            // 1024 is 32 squared; loaded mobs within 32 blocks of the boss spawn point are
            // discarded and untracked, while unloaded ones stay tracked.
            if (entity != null && entity.distanceToSqr(Vec3.atCenterOf(instance.getLayout().bossSpawn())) < 1024.0) {
                entity.discard();
                instance.getMobs().remove(uuid);
            }
        }

        // Only players passed in as inside receive the cleared title and subtitle.
        for (ServerPlayer player : inside) {
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("title.telvaria_dungeon.cleared").withStyle(instance.getRank().getColor())));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("title.telvaria_dungeon.cleared.sub").withStyle(ChatFormatting.GRAY)));
        }
    }

    // =====================================================================
    //  Fermeture et demontage
    // =====================================================================

    private void closeInstance(MinecraftServer server, ServerLevel dungeonLevel,
            DungeonSavedData data, DungeonInstance instance) {
        // CLOSING makes enterGate build a fresh instance and isLiveExitGate reject this one's exit
        // gate; the next tick run calls finalizeClose.
        instance.setState(DungeonInstance.State.CLOSING);
        // Le demontage se termine au prochain tick (finalizeClose).
        DungeonBuilder.clear(dungeonLevel, instance.getLayout());
        data.setDirty();
    }

    private void finalizeClose(MinecraftServer server, ServerLevel dungeonLevel,
            DungeonSavedData data, DungeonInstance instance) {
        // Players still inside are evacuated with the rescued message before their surroundings
        // are discarded.
        for (UUID playerId : List.copyOf(instance.getPlayers())) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null && DungeonDimensions.isDungeonDimension(player.level())) {
                evacuate(player, instance, "message.telvaria_dungeon.rescued");
            }
        }
        // Tout ce qui reste dans l'emprise du donjon appartient au donjon.
        AABB bounds = boundsOf(instance.getLayout()).inflate(16.0);
        for (Entity entity : dungeonLevel.getEntitiesOfClass(PixelmonEntity.class, bounds)) {
            entity.discard();
        }
        for (GateEntity gate : dungeonLevel.getEntitiesOfClass(GateEntity.class, bounds)) {
            gate.discard();
        }
        // The entrance gate is discarded here too, covering instances that closed without anyone
        // leaving through the exit.
        closeEntranceGate(server, instance);
        data.removeInstance(instance.getId());
        TelvaRiaDungeon.LOGGER.info("Donjon #{} demonte", instance.getId());
    }

    /** Retire la porte d'entree d'origine ; elle ne mene plus nulle part. */
    private void closeEntranceGate(MinecraftServer server, DungeonInstance instance) {
        // An unloaded return dimension leaves the entrance gate in place and its UUID unchanged.
        ServerLevel returnLevel = server.getLevel(instance.getReturnDimension());
        if (returnLevel == null) {
            return;
        }
        Vec3 returnPos = instance.getReturnPos();
        // Block containing the stored return position, which anchors both the chunk request and
        // the area search.
        BlockPos anchor = BlockPos.containing(returnPos);
        returnLevel.getChunk(anchor); // charge la chunk pour retrouver la porte
        UUID gateId = instance.getEntranceGate();
        // The UUID lookup is tried first, then a scan within 8 blocks removes any non-exit gate
        // still bound to this instance id.
        if (gateId != null && returnLevel.getEntity(gateId) instanceof GateEntity gate) {
            gate.discard();
        }
        // Autres portes d'entree de cette instance autour du point de retour.
        AABB area = new AABB(anchor).inflate(8.0);
        for (GateEntity staleGate : returnLevel.getEntitiesOfClass(GateEntity.class, area,
                candidate -> !candidate.isExitGate() && candidate.getInstanceId() == instance.getId())) {
            staleGate.discard();
        }
        // Cleared so a second call, from leaving and then from finalizing, has no UUID to look up.
        instance.setEntranceGate(null);
    }

    /** Une porte de sortie reste valable tant que son instance n'est pas en fermeture. */
    public boolean isLiveExitGate(GateEntity gate) {
        // Gates outside a dungeon dimension are always considered live; this check covers only
        // exits inside a dungeon.
        if (!(gate.level() instanceof ServerLevel level) || !DungeonDimensions.isDungeonDimension(level)) {
            return true;
        }
        DungeonInstance instance = DungeonSavedData.get(level).getInstance(gate.getInstanceId());
        // An exit whose instance is missing or CLOSING is not live.
        return instance != null && instance.getState() != DungeonInstance.State.CLOSING;
    }

    public boolean instanceExists(MinecraftServer server, int instanceId) {
        // Negative ids mark unbound gates and never match an instance.
        if (instanceId < 0) {
            return false;
        }
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        return dungeonLevel != null && DungeonSavedData.get(dungeonLevel).getInstance(instanceId) != null;
    }

    /** Retire les portes deja posees dans l'emprise recue. */
    private static void sweepLeftoverGates(ServerLevel dungeonLevel, DungeonLayout layout) {
        // Uses the same 16-block widening as finalizeClose, so the new footprint is cleared of
        // gates.
        for (GateEntity gate : dungeonLevel.getEntitiesOfClass(GateEntity.class,
                boundsOf(layout).inflate(16.0))) {
            gate.discard();
        }
    }

    private static AABB boundsOf(DungeonLayout layout) {
        // The footprint is the box enclosing every room shell and corridor shell.
        List<BoundingBox> boxes = new ArrayList<>();
        for (DungeonLayout.Room room : layout.rooms()) {
            boxes.add(room.shell());
        }
        for (DungeonLayout.Corridor corridor : layout.corridors()) {
            boxes.add(corridor.shell());
        }
        BoundingBox box = BoundingBox.encapsulatingBoxes(boxes).orElse(null);
        // A layout with no rooms or corridors yields a one-block box at the world origin.
        if (box == null) {
            return new AABB(BlockPos.ZERO);
        }
        return AABB.of(box);
    }

    /**
     * Un joueur present dans la dimension de donjon sans instance active est
     * ramene au point d'apparition de l'overworld.
     */
    public void rescueIfStranded(ServerPlayer player) {
        // Only players in a dungeon dimension are examined; others are left alone.
        if (!DungeonDimensions.isDungeonDimension(player.level())) {
            return;
        }
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(player.server);
        if (dungeonLevel == null) {
            return;
        }
        DungeonInstance instance = DungeonSavedData.get(dungeonLevel).findInstanceFor(player.getUUID());
        // A player who still belongs to an instance is left where they are; only players with no
        // instance are moved.
        if (instance != null) {
            return; // instance encore vivante : on le laisse dedans
        }
        ServerLevel overworld = player.server.overworld();
        // Stranded players go to the overworld's shared spawn, centred on the block.
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.rescued")
                .withStyle(ChatFormatting.YELLOW));
    }

    /** Retire le joueur de son instance et efface ses etats d'aggro. */
    public void onPlayerLeftLevel(ServerPlayer player) {
        // Removes the player from their instance, if any, and clears the three aggro maps; pending
        // battle-done callbacks then find no deadline and do nothing.
        MinecraftServer server = player.server;
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        if (dungeonLevel == null) {
            return;
        }
        DungeonSavedData data = DungeonSavedData.get(dungeonLevel);
        DungeonInstance instance = data.findInstanceFor(player.getUUID());
        if (instance != null) {
            instance.getPlayers().remove(player.getUUID());
            data.setDirty();
        }
        aggroReadyAt.remove(player.getUUID());
        forcedTargets.remove(player.getUUID());
        battleGuiDeadline.remove(player.getUUID());
    }

    // =====================================================================
    //  Outillage de test
    // =====================================================================

    /** Construit un donjon sans joueur ni porte, mesure le cout, puis le demonte. */
    public String dryRun(MinecraftServer server, GateRank rank, ResourceKey<Level> returnDimension, Vec3 returnPos) {
        // Returns an error text rather than throwing when the dungeon level is missing.
        ServerLevel dungeonLevel = DungeonDimensions.getDungeonLevel(server);
        if (dungeonLevel == null) {
            return "dimension de donjon introuvable";
        }
        DungeonSavedData data = DungeonSavedData.get(dungeonLevel);
        long t0 = System.currentTimeMillis();
        // Builds with a null entrance gate, so no overworld gate is involved; creation already
        // logs its own timing.
        DungeonInstance instance = createInstance(dungeonLevel, data, rank, returnDimension, returnPos, null);
        long built = System.currentTimeMillis() - t0;
        DungeonLayout layout = instance.getLayout();
        // The report is built from the recorded population before teardown begins.
        String report = String.format("rang %s : %d salles (%d de combat), %d Pokemon niv %d-%d (TSB max %d), boss %s, %d ms",
                rank.getDisplayName(), layout.rooms().size(), layout.combatRooms().size(),
                instance.getMobs().size(), instance.getMobMinLevel(), instance.getMobMaxLevel(),
                instance.getMobMaxBaseStatTotal(), instance.getBossLabel(), built);
        // closeInstance clears the blocks and marks the instance CLOSING; the next tick run
        // evacuates, discards the entities and removes the instance.
        closeInstance(server, dungeonLevel, data, instance);
        return report;
    }

    /** Pose une porte du rang demande a la position du joueur. */
    public void forceOpenFor(ServerPlayer player, GateRank rank) {
        // Only a server-side level can host a gate; otherwise nothing happens.
        if (player.level() instanceof ServerLevel serverLevel) {
            GateEntity gate = GateSpawner.placeGate(serverLevel, player.blockPosition(), rank);
            // A null gate means placement refused this dimension, and the player is told so.
            if (gate != null) {
                GateMessages.confirmGateForced(player, rank);
            } else {
                player.sendSystemMessage(Component.translatable("message.telvaria_dungeon.gate.dimension_blocked")
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

}

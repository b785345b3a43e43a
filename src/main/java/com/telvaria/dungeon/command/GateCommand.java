/*
 * Registers the /pixelgate command tree when the command registration event fires and routes each
 * subcommand to the dungeon services. Open and leave need a player as the source, while verify and
 * list also run from the console. Open and verify both turn the typed word into a rank through
 * GateRank.byId and reject unknown words. List and leave read the dungeon dimension's saved data,
 * so both depend on that level being loaded.
 */
package com.telvaria.dungeon.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.telvaria.dungeon.dungeon.DungeonDimensions;
import com.telvaria.dungeon.dungeon.DungeonInstance;
import com.telvaria.dungeon.dungeon.DungeonManager;
import com.telvaria.dungeon.dungeon.DungeonSavedData;
import com.telvaria.dungeon.gate.GateRank;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Admin commands under /pixelgate (open, verify, list, leave). */
@EventBusSubscriber(modid = "telvaria_dungeon")
public final class GateCommand {

    private GateCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole tree is built on whatever dispatcher this event supplies, each time the event
        // fires.
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Level 2 is the operator permission level; putting the check on the root node hides every
        // subcommand from players below it.
        dispatcher.register(Commands.literal("pixelgate")
                .requires(source -> source.hasPermission(2))

                // /pixelgate open <rank>
                .then(Commands.literal("open")
                        .then(Commands.argument("rank", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Offers each rank's display name as a completion; completions
                                    // are only hints, and the typed word is still checked when the
                                    // command runs.
                                    for (GateRank rank : GateRank.values()) {
                                        builder.suggest(rank.getDisplayName());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // Throws a command syntax error when the source is not a
                                    // player, so the command fails before any rank is parsed.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String raw = StringArgumentType.getString(context, "rank");
                                    GateRank rank = GateRank.byId(raw);
                                    // An unrecognised word gives null, which is reported as a
                                    // failure, and returning 0 means nothing is opened.
                                    if (rank == null) {
                                        context.getSource().sendFailure(Component.literal("Rang inconnu : " + raw));
                                        return 0;
                                    }
                                    DungeonManager.get().forceOpenFor(player, rank);
                                    // Returns 1 once the manager has been asked to open the gate.
                                    return 1;
                                })))

                // /pixelgate verify [rank] : dry run at the source's position
                .then(Commands.literal("verify")
                        .executes(context -> verify(context.getSource(), null))
                        .then(Commands.argument("rank", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    for (GateRank rank : GateRank.values()) {
                                        builder.suggest(rank.getDisplayName());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    String raw = StringArgumentType.getString(context, "rank");
                                    GateRank rank = GateRank.byId(raw);
                                    // Null would mean every rank in verify, so an unknown name fails here.
                                    if (rank == null) {
                                        context.getSource().sendFailure(Component.literal("Rang inconnu : " + raw));
                                        return 0;
                                    }
                                    // Returns the number of reports sent, which is one here.
                                    return verify(context.getSource(), rank);
                                })))

                // /pixelgate list : open instances
                .then(Commands.literal("list")
                        .executes(context -> listInstances(context.getSource())))

                // /pixelgate leave : leave the current dungeon
                .then(Commands.literal("leave")
                        .executes(context -> leave(context.getSource()))));
    }

    /** Dry-runs each rank (or only the given one) at the source's position and reports the outcome. */
    private static int verify(CommandSourceStack source, GateRank only) {
        // Null stands for all ranks, so running verify with no argument sends one report per
        // GateRank constant.
        GateRank[] ranks = only != null ? new GateRank[] {only} : GateRank.values();
        for (GateRank rank : ranks) {
            // The dry run uses the source's own dimension and exact position, so its text reflects
            // the spot where the command was typed.
            String report = DungeonManager.get()
                    .dryRun(source.getServer(), rank, source.getLevel().dimension(), source.getPosition());
            // Each report is tinted in its rank's colour, and false keeps it from being broadcast
            // to other operators.
            source.sendSuccess(() -> Component.literal(report).withStyle(rank.getColor()), false);
        }
        // The command result counts the ranks that were checked.
        return ranks.length;
    }

    /** Lists the dungeons currently open. */
    private static int listInstances(CommandSourceStack source) {
        // Null means the dungeon dimension is not loaded, which is reported as a failure.
        ServerLevel dungeon = DungeonDimensions.getDungeonLevel(source.getServer());
        if (dungeon == null) {
            source.sendFailure(Component.literal("La dimension de donjon n'est pas chargee."));
            return 0;
        }
        // The open dungeons are read from the saved data attached to the dungeon level.
        Collection<DungeonInstance> instances = DungeonSavedData.get(dungeon).getInstances();
        if (instances.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Aucun donjon ouvert.").withStyle(ChatFormatting.GRAY), false);
            // An empty list returns 0, just as a missing dimension does.
            return 0;
        }
        for (DungeonInstance instance : instances) {
            // Prints one line per instance, in its rank's colour, with the id, rank, state, player
            // and mob counts, the mob level range and the boss count and label.
            source.sendSuccess(() -> Component.literal(String.format(
                    "#%d  rang %s  %s  joueurs=%d  mobs=%d niv %d-%d  boss=%d (%s)",
                    instance.getId(),
                    instance.getRank().getDisplayName(),
                    instance.getState(),
                    instance.getPlayers().size(),
                    instance.getMobs().size(),
                    instance.getMobMinLevel(),
                    instance.getMobMaxLevel(),
                    instance.getBosses().size(),
                    instance.getBossLabel())).withStyle(instance.getRank().getColor()), false);
        }
        // The command result is the number of instances listed.
        return instances.size();
    }

    /** Evacuates the player from their current dungeon, or rescues them if they are in none. */
    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel dungeon = DungeonDimensions.getDungeonLevel(source.getServer());
        // When the dungeon dimension is not loaded, the command returns 0 without sending a
        // message.
        if (dungeon == null) {
            return 0;
        }
        // Looks up the instance that holds this player's UUID; null means the player is in no run.
        DungeonInstance instance = DungeonSavedData.get(dungeon).findInstanceFor(player.getUUID());
        if (instance == null) {
            // Not in a run: the command doubles as an unstick tool.
            DungeonManager.get().rescueIfStranded(player);
            return 1;
        }
        // Passes the translation key for the leaving message along with the player and the
        // instance being left.
        DungeonManager.get().evacuate(player, instance, "message.telvaria_dungeon.left");
        return 1;
    }
}

/*
 * Builds styled chat components for gate events and sends them to one player or to nearby players
 * in a level. The public methods assemble messages from shared private segments: a bold gradient
 * banner or a shorter rank tag, an optional configured prefix, indented label-and-value detail
 * lines, clickable coordinates and a level range. Config values are read on every call, so prefix,
 * radius and compact-mode changes apply to the next message. The opened-gate announcement chooses
 * between a multi-line card and a single compact line.
 */
package com.telvaria.dungeon.gate;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.text.MessageFormatter;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Chat messages about gates, styled with rank gradient banners, a configurable prefix and
 * labelled detail lines.
 */
public final class GateMessages {

    /**
     * This is the count of rule characters on each side of the banner text. A value of 9 puts 9
     * before and 9 after the title, 18 in total.
     */
    private static final int RULE_HALF = 9;
    private static final String RULE_CHAR = "━";

    /** Announces a freshly opened entrance gate to players within {@code ANNOUNCE_RADIUS}. */
    public static void announceGateOpened(ServerLevel level, BlockPos anchor, GateRank rank) {
        double radius = DungeonConfig.ANNOUNCE_RADIUS.get();
        // A radius of zero or less turns announcements off before any component is built.
        if (radius <= 0) return;

        // The message is built once, and that same component is sent to every player in range.
        Component message = DungeonConfig.COMPACT_ANNOUNCE.get()
                ? compactAnnouncement(anchor, rank)
                : cardAnnouncement(anchor, rank);

        // Comparing squared distances avoids a square root per player. For example, radius 64
        // gives 4096, so a player 60 blocks away (3600) is told and one 65 blocks away (4225) is
        // not.
        double radiusSq = radius * radius;
        // Only players in this level are checked, so players in other dimensions never receive the
        // announcement.
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().distSqr(anchor) <= radiusSq) {
                player.sendSystemMessage(message);
            }
        }
    }

    /** Sends the legendary dungeon warning, including its level rule, to the player. */
    public static void warnLegendaryDungeon(ServerPlayer player, GateRank rank) {
        // The banner, prefix and warning line are separated by explicit newlines. The rules line
        // passes the rank's max level into its translation.
        player.sendSystemMessage(Component.empty()
                .append(banner(rank))
                .append(Component.literal("\n"))
                .append(prefix())
                .append(Component.translatable("message.telvaria_dungeon.demon.legendaries_only")
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal("\n"))
                .append(detail("message.telvaria_dungeon.demon.rules",
                        Component.translatable("message.telvaria_dungeon.demon.rules_value", rank.getMaxLevel())
                                .withStyle(ChatFormatting.WHITE))));
    }

    /** Tells the player that a gate of the given rank was forced. */
    public static void confirmGateForced(ServerPlayer player, GateRank rank) {
        player.sendSystemMessage(Component.empty()
                .append(prefix())
                .append(rankTag(rank))
                .append(Component.literal(" "))
                .append(Component.translatable("message.telvaria_dungeon.gate.forced")
                        .withStyle(ChatFormatting.GRAY)));
    }

    private static Component cardAnnouncement(BlockPos anchor, GateRank rank) {
        // The card spans four lines: banner, prefixed headline, coordinates and level range. The
        // compact form fits rank tag, headline and coordinates on one line.
        return Component.empty()
                .append(banner(rank))
                .append(Component.literal("\n"))
                .append(prefix())
                .append(Component.translatable("message.telvaria_dungeon.gate.opened")
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal("\n"))
                .append(detail("message.telvaria_dungeon.gate.announce.coords", coordinates(anchor)))
                .append(Component.literal("\n"))
                .append(detail("message.telvaria_dungeon.gate.announce.levels", levels(rank)));
    }

    private static Component compactAnnouncement(BlockPos anchor, GateRank rank) {
        return Component.empty()
                .append(prefix())
                .append(rankTag(rank))
                .append(Component.literal(" "))
                .append(Component.translatable("message.telvaria_dungeon.gate.opened")
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(coordinates(anchor));
    }

    // --- Shared segments --------------------------------------------------------------------

    private static MutableComponent banner(GateRank rank) {
        GateRank.Gradient gradient = rank.getGradient();
        String rule = RULE_CHAR.repeat(RULE_HALF);
        // The text is framed by the two rule strings and two spaces, giving "rule  ❖ GATE name ❖
        // rule".
        String text = rule + "  ❖ GATE " + rank.getDisplayName() + " ❖  " + rule;
        // The gradient runs from the rank's start colour to its end colour across the whole
        // string, rules included. Bold is then added on top of the formatter's styling.
        return MessageFormatter.gradient(text, gradient.from(), gradient.to())
                .withStyle(style -> style.withBold(true));
    }

    private static MutableComponent rankTag(GateRank rank) {
        GateRank.Gradient gradient = rank.getGradient();
        return MessageFormatter.gradient("❖ GATE " + rank.getDisplayName(), gradient.from(), gradient.to())
                .withStyle(style -> style.withBold(true));
    }

    private static MutableComponent detail(String labelKey, Component value) {
        // Every detail line starts with a dark-gray bar and uses a dark-gray arrow between a gray
        // label and the caller-styled value.
        return Component.literal(" │ ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.translatable(labelKey).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(value);
    }

    private static MutableComponent coordinates(BlockPos pos) {
        // The visible text is bracketed and comma-separated, while clicking copies the
        // space-separated form. For example, (10, 64, -5) shows [10, 64, -5] and copies "10 64
        // -5".
        String raw = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        return Component.literal("[" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "]")
                .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, raw))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("message.telvaria_dungeon.gate.announce.copy"))));
    }

    private static MutableComponent levels(GateRank rank) {
        // This uses the same fixed-versus-range rule as the beacon tooltip: equal min and max show
        // one level, otherwise a min–max range.
        MutableComponent levels = rank.getMinLevel() == rank.getMaxLevel()
                ? Component.translatable("message.telvaria_dungeon.gate.announce.levels_fixed", rank.getMaxLevel())
                : Component.translatable("message.telvaria_dungeon.gate.announce.levels_range",
                        rank.getMinLevel(), rank.getMaxLevel());
        return levels.withStyle(ChatFormatting.WHITE);
    }

    private static MutableComponent prefix() {
        String configured = DungeonConfig.CHAT_PREFIX.get();
        // A null or blank configured prefix yields an empty component, so messages never start
        // with a stray space. A non-empty prefix is formatted and gets one trailing space.
        if (configured == null || configured.isBlank()) return Component.empty();
        return MessageFormatter.format(configured).append(Component.literal(" "));
    }

    /**
     * Only static members exist, and the private constructor prevents instantiation.
     */
    private GateMessages() {
    }
}

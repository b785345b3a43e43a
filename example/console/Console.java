/*
 * Drives a booted Host and one logged-in player from standard input, one command per line, and
 * prints what each command produced. main reads a line, passes it to run, then calls flush. run
 * either forwards slash commands to the server or handles a verb that acts directly on the world,
 * items, Pixelmon events or the gate entity. The five *Seen counters are the state shared between
 * run and flush: each records how far its output list has been printed, so every message appears
 * once. login and restart replace the player and reset those counters.
 */
package console;

import com.pixelmonmod.pixelmon.api.battles.BagSection;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.ThrowPokeballEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BagItemEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.telvaria.dungeon.gate.GateEntity;

import host.Host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The host's part: boots the stand-in host with the mod and plays one operator from standard input. */
public final class Console {

    /**
     * A name-based UUID built from fixed bytes, so every run, login and restart uses the same id;
     * restart relies on this to find the player again.
     */
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8));

    /**
     * Booted while the instance is constructed, before the player field below, which logs into
     * this host.
     */
    private final Host host = Host.boot();
    private ServerPlayer player = host.login(PLAYER_ID, "Steve", 2);
    /**
     * Indexes into the player's chat, action bar, sound and sent-packet lists and into the
     * server's console log. flush prints from each index to the end of its list and leaves the
     * index at the list's size.
     */
    private int chatSeen, barSeen, packetsSeen, soundsSeen, consoleSeen;

    public static void main(String[] args) throws Exception {
        Console console = new Console();
        System.out.println("Steve est connecte dans l'overworld en " + console.player.blockPosition().toShortString()
                + ". Tapez une commande (quit pour sortir).");
        console.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input, when readLine returns null, or on quit. Each line is
        // echoed, run, and then flushed, so its output appears under it.
        for (String line; (line = in.readLine()) != null; ) {
            // Leading blanks are removed so that the slash test in run and the verb at a[0] see
            // the first real character; a[0] is then never empty.
            line = line.stripLeading();
            if (line.isBlank()) continue;
            // Trailing blanks are ignored only for this test, so "quit  " still exits.
            if (line.strip().equals("quit")) break;
            System.out.println("> " + line);
            try {
                console.run(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            console.flush();
        }
    }

    private void run(String line) throws Exception {
        // Splits on runs of whitespace: "use x 1 64 2" puts the item in a[1] and the coordinates
        // in a[2] to a[4].
        String[] a = line.split("\\s+");
        // Slash commands run with the player's own command source, so they use the player's
        // position and permissions.
        if (line.startsWith("/")) {
            host.command(player.createCommandSourceStack(), line);
            return;
        }
        switch (a[0]) {
            // substring(8) drops "console" and one separator, and the rest runs with the server's
            // own command source, not the player's.
            case "console" -> host.command(host.server().createCommandSourceStack(), line.substring(8).trim());
            // substring(9) keeps everything after "complete " including any slash, and prints the
            // suggestions the player would get.
            case "complete" -> System.out.println(host.complete(player.createCommandSourceStack(), line.substring(9)));
            case "use" -> {
                // The 16-item stack is put in the main hand so the context built from the player
                // and that hand sees it. The count printed afterwards shows what the use consumed,
                // for example reste 15 after one item.
                ItemStack stack = new ItemStack(item(a[1]), 16);
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                BlockPos pos = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                System.out.println(stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, pos))
                        + ", reste " + stack.getCount());
            }
            // Only the instabuild ability flag changes. Any word other than creative clears it,
            // and the player's game mode is not touched.
            case "gamemode" -> player.getAbilities().instabuild = a[1].equals("creative");
            case "click" -> {
                GateEntity gate = nearest(GateEntity.class, 16);
                if (gate == null) { System.out.println("aucune porte a moins de 16 blocs"); return; }
                // Concatenation is evaluated left to right, so the main hand interacts first and
                // the off hand second, both against the same gate.
                System.out.println(gate.interact(player, InteractionHand.MAIN_HAND) + " / "
                        + gate.interact(player, InteractionHand.OFF_HAND));
            }
            case "tp" -> {
                // The first argument is a full dimension id such as minecraft:overworld; yaw and
                // pitch are reset to 0.
                ServerLevel level = host.server().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a[1])));
                if (level == null) { System.out.println("dimension inconnue"); return; }
                player.teleportTo(level, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), 0, 0);
            }
            // With no count given, runs one tick.
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "where" -> {
                BlockPos pos = player.blockPosition();
                List<String> effects = new ArrayList<>();
                for (MobEffectInstance effect : player.getActiveEffects()) effects.add(effect.toString());
                System.out.println(player.level().dimension().location() + " " + pos.toShortString() + ", dessous "
                        + player.level().getBlockState(pos.below()) + ", effets " + effects);
            }
            case "entities" -> {
                // The search box is the player's box grown by radius on every side, so it is a
                // cube rather than a sphere; the default radius is 32.
                double radius = a.length > 1 ? Double.parseDouble(a[1]) : 32;
                for (Entity entity : player.level().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(radius))) {
                    // The player lies inside its own box and would otherwise be listed.
                    if (entity == player) continue;
                    StringBuilder out = new StringBuilder(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " "
                            + entity.blockPosition().toShortString() + " " + entity.getName().getString());
                    // Pixelmon entities also print species, level, IVs, EVs and boss tier, or "-"
                    // when the entity has no tier.
                    if (entity instanceof PixelmonEntity pixelmon) {
                        Pokemon pokemon = pixelmon.getPokemon();
                        out.append(" : ").append(pokemon.getSpecies().getName()).append(" niv ").append(pokemon.getPokemonLevel())
                                .append(" IV ").append(Arrays.toString(pokemon.getIVs().getArray()))
                                .append(" EV ").append(Arrays.toString(pokemon.getEVs().getArray()))
                                .append(" tier ").append(pixelmon.getBossTier() == null ? "-" : pixelmon.getBossTier().getID());
                    }
                    System.out.println(out);
                }
            }
            case "block" -> System.out.println(player.level().getBlockState(
                    new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
            case "party" -> StorageProxy.getPartyNow(player).setAblePokemon(Integer.parseInt(a[1]));
            case "battle" -> {
                BattleController battle = BattleRegistry.getBattle(player);
                if (battle == null) { System.out.println("aucun combat en cours"); return; }
                // victory and defeat end the battle normally with that result; any other word ends
                // it as a flee.
                switch (a[1]) {
                    case "victory" -> battle.endBattle(BattleEndCause.NORMAL, BattleResults.VICTORY);
                    case "defeat" -> battle.endBattle(BattleEndCause.NORMAL, BattleResults.DEFEAT);
                    default -> battle.endBattle(BattleEndCause.FLEE, BattleResults.FLEE);
                }
            }
            // Only the event is posted. A canceled event means a listener refused the throw.
            case "throw" -> System.out.println(Pixelmon.EVENT_BUS.post(new ThrowPokeballEvent(player)).isCanceled()
                    ? "lancer annule" : "Poke Ball lancee");
            case "capture" -> {
                PixelmonEntity target = nearest(PixelmonEntity.class, 16);
                if (target == null) { System.out.println("aucun Pokemon a moins de 16 blocs"); return; }
                // Only StartCapture is posted. If no listener cancels it, the entity is removed
                // and reported as captured, with no ball or party storage involved.
                if (Pixelmon.EVENT_BUS.post(new CaptureEvent.StartCapture(player, target.getPokemon())).isCanceled()) {
                    System.out.println("capture refusee");
                } else {
                    target.discard();
                    System.out.println(target.getPokemon().getSpecies().getName() + " capture");
                }
            }
            case "bag" -> {
                // The list holds one stack of five of a new, unregistered Item and is posted under
                // the POKEBALLS section. The number printed is how many stacks the event lists
                // after its listeners have run.
                List<ItemStack> balls = new ArrayList<>(List.of(new ItemStack(new Item(new Item.Properties()), 5)));
                System.out.println("Poke Balls dans le sac : " + Pixelmon.EVENT_BUS.post(
                        new BagItemEvent.CollectItems.Pre(player, BagSection.POKEBALLS, balls)).getItems().size() + " pile(s)");
            }
            case "tooltip" -> {
                // Lines are built with an empty context and the normal flag, the same way the
                // tooltip test reads them.
                for (Component tip : new ItemStack(item(a[1])).getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)) {
                    System.out.println("  " + tip.getString());
                }
            }
            case "tab" -> {
                // The mod's main tab is fetched by a fixed id, and its display items are printed
                // in the tab's own order.
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("telvaria_dungeon:main"));
                System.out.println(tab.getDisplayName().getString() + " (icone " + tab.getIconItem().getHoverName().getString() + ")");
                for (ItemStack stack : tab.getDisplayItems()) System.out.println("  " + stack.getHoverName().getString());
            }
            case "look" -> look();
            case "reload" -> host.reload();
            case "logout" -> host.logout(player);
            // A new login starts with fresh player lists, so the four player counters restart at
            // 0. consoleSeen is kept because it counts the server's log, not the player's.
            case "login" -> { player = host.login(PLAYER_ID, "Steve", 2); chatSeen = barSeen = packetsSeen = soundsSeen = 0; }
            case "restart" -> {
                host.restart();
                // The player is looked up again by the fixed id. If the restarted server has no
                // such player this is null, which flush tolerates. All five counters start over.
                player = host.server().getPlayerList().getPlayer(PLAYER_ID);
                chatSeen = barSeen = packetsSeen = soundsSeen = consoleSeen = 0;
            }
            default -> System.out.println("verbe inconnu : " + a[0]);
        }
    }

    /** Renders the nearest gate and ticks a client copy of it for its particles. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void look() {
        // Searches twice the radius used by click: 32 blocks.
        GateEntity gate = nearest(GateEntity.class, 32);
        if (gate == null) { System.out.println("aucune porte a moins de 32 blocs"); return; }
        // The renderer for the gate's type is used as a raw type so that render accepts the gate
        // without generic checks; its text output is printed.
        GeoEntityRenderer renderer = (GeoEntityRenderer) host.renderer(gate.getType());
        System.out.println(gate.getName().getString() + " : " + renderer.render(gate, 0.0F));
        // Particles are counted on a client level, so the gate is copied there through its saved
        // tag rather than ticked on the server.
        ClientLevel client = new ClientLevel(gate.level().dimension(), gate.level().dimensionType());
        CompoundTag tag = new CompoundTag();
        gate.save(tag);
        Entity copy = EntityType.create(tag, client).orElseThrow();
        client.addFreshEntity(copy);
        // Ticks the copy twenty times; each particle it spawns is added to client.particles, whose
        // size is printed.
        for (int i = 0; i < 20; i++) copy.tick();
        System.out.println("particules de portail en 20 ticks : " + client.particles.size());
    }

    private Item item(String id) {
        // Ids without a namespace get the mod's: x becomes telvaria_dungeon:x. Ids that contain a
        // colon are used as given.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id.contains(":") ? id : "telvaria_dungeon:" + id));
        // An unknown id throws, and main prints it as an error line.
        if (item == null) throw new IllegalArgumentException("item inconnu : " + id);
        return item;
    }

    private <T extends Entity> T nearest(Class<T> type, double radius) {
        // The box extends radius beyond the player's box on each side, so an entity in a corner
        // can be about 1.73 times radius away.
        AABB box = player.getBoundingBox().inflate(radius);
        // Picks the closest by squared distance, which gives the same order as distance; returns
        // null when no entity of the type is in the box.
        return player.level().getEntitiesOfClass(type, box).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElse(null);
    }

    /** Prints what the player and the console received since the last line. */
    private void flush() {
        // After a restart that found no player, only the console log is printed.
        if (player != null) {
            for (; chatSeen < player.chat.size(); chatSeen++) System.out.println("[chat] " + player.chat.get(chatSeen).getString());
            for (; barSeen < player.actionBar.size(); barSeen++) System.out.println("[barre] " + player.actionBar.get(barSeen).getString());
            for (; soundsSeen < player.sounds.size(); soundsSeen++) System.out.println("[son] " + player.sounds.get(soundsSeen));
            List<Packet<?>> sent = player.connection.sent;
            // Every packet advances the counter, but only title and subtitle packets are printed.
            for (; packetsSeen < sent.size(); packetsSeen++) {
                if (sent.get(packetsSeen) instanceof ClientboundSetTitleTextPacket title) System.out.println("[titre] " + title.text().getString());
                if (sent.get(packetsSeen) instanceof ClientboundSetSubtitleTextPacket sub) System.out.println("[sous-titre] " + sub.text().getString());
            }
        }
        // Printed whether or not a player is present.
        List<Component> log = host.server().consoleLog;
        for (; consoleSeen < log.size(); consoleSeen++) System.out.println("[console] " + log.get(consoleSeen).getString());
    }
}

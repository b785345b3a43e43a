/*
 * Checks what the mod sets up at load: one beacon item per rank, the gate entity type and its
 * health, the default config, the command and the renderer. Other tests check that the creative
 * tab lists the beacons in rank order and that beacon tooltips give the rank, levels and forced
 * stats. The last test checks that the gate renders each rank's texture and, as a client copy,
 * spawns only portal particles.
 */
package com.telvaria.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvaria.dungeon.client.GateRenderer;
import com.telvaria.dungeon.gate.GateBeaconItem;
import com.telvaria.dungeon.gate.GateEntity;
import com.telvaria.dungeon.gate.GateRank;
import com.telvaria.dungeon.gate.GateSpawner;
import com.telvaria.dungeon.init.ModCreativeTabs;
import com.telvaria.dungeon.init.ModEntities;
import com.telvaria.dungeon.init.ModItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** J1 loading, J2 creative tab, J3 tooltips, J19 rendering. */
class ModLoadTest extends DungeonTestBase {

    @Test
    void modRegistersBeaconsGateTypeConfigCommandsAndRenderer() {
        for (GateRank rank : GateRank.values()) {
            // Beacon ids follow gate_beacon_ plus the rank id, and each item reports its rank
            // back.
            Item item = BuiltInRegistries.ITEM.get(TelvaRiaDungeon.id("gate_beacon_" + rank.getId()));
            assertEquals(rank, ((GateBeaconItem) item).getRank());
            assertEquals(16, item.getMaxStackSize());
        }
        assertSame(ModEntities.GATE.get(), BuiltInRegistries.ENTITY_TYPE.get(TelvaRiaDungeon.id("gate")));
        // A gate created in the overworld has a max health of 20.
        assertEquals(20.0, ModEntities.GATE.get().create(overworld()).getAttributeValue(Attributes.MAX_HEALTH));
        // The default value, since set() has not changed it in this test.
        assertEquals(12000, DungeonConfig.GATE_LIFETIME_TICKS.get());
        // Completing /pixel must offer pixelgate, which shows the command is registered.
        assertTrue(host.complete(player.createCommandSourceStack(), "/pixel").contains("pixelgate"));
        assertInstanceOf(GateRenderer.class, host.renderer(ModEntities.GATE.get()));
    }

    @Test
    void creativeTabListsTheBeaconsInRankOrder() {
        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        assertEquals("Telvaria Dungeon", tab.getDisplayName().getString());
        assertSame(ModItems.GATE_BEACON_S.get(), tab.getIconItem().getItem());
        // The display items follow GateRank.values() order exactly, with one beacon per rank.
        assertEquals(Arrays.stream(GateRank.values()).map(rank -> (Item) ModItems.beaconFor(rank).get()).toList(),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    private List<String> tooltip(GateRank rank) {
        return new ItemStack(ModItems.beaconFor(rank).get())
                .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    @Test
    void beaconTooltipTellsRankLevelsAndForcedStats() {
        // E shows a level range. SSS and DEMON show level 100 and perfect IVs, followed by a
        // rank-specific line.
        assertEquals(List.of("Balise de porte E", "Ouvre une porte de rang E", "Niveaux 5 à 15"), tooltip(GateRank.E));
        assertEquals(List.of("Balise de porte SSS", "Ouvre une porte de rang SSS", "Niveau 100", "IV parfaits",
                "252 EV en vitesse"), tooltip(GateRank.SSS));
        assertEquals(List.of("Balise de porte DEMON", "Ouvre une porte de rang DEMON", "Niveau 100", "IV parfaits",
                "Pokémon tirés de la liste des démons"), tooltip(GateRank.DEMON));
    }

    @Test
    void everyRankRendersItsTextureWithTheIdleLoopAndPortalParticles() {
        var renderer = (GateRenderer) host.renderer(ModEntities.GATE.get());
        GateEntity gate = GateSpawner.placeGate(overworld(), new BlockPos(8, 64, 8), GateRank.E);
        for (GateRank rank : GateRank.values()) {
            // One gate is re-ranked in place, so each render differs from the previous one only by
            // rank.
            gate.setRank(rank);
            String rendered = renderer.render(gate, 0.0F);
            assertTrue(rendered.contains("textures/entity/gate_" + rank.getId() + ".png"), rendered);
            assertTrue(rendered.contains("idle"), rendered);
        }
        // Particles appear on a client level, so a copy made from the saved tag is ticked there
        // ten times.
        ClientLevel client = new ClientLevel(overworld().dimension(), overworld().dimensionType());
        CompoundTag tag = new CompoundTag();
        gate.save(tag);
        Entity copy = EntityType.create(tag, client).orElseThrow();
        client.addFreshEntity(copy);
        for (int i = 0; i < 10; i++) copy.tick();
        assertFalse(client.particles.isEmpty());
        // Every recorded particle must be of the portal type.
        assertTrue(client.particles.stream().allMatch(p -> p == ParticleTypes.PORTAL));
    }
}

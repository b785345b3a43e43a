package com.telvaria.dungeon.init;

import com.telvaria.dungeon.gate.GateRank;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tab-urile de creativ ale mod-ului, inregistrate prin deferred registration. */
public final class ModCreativeTabs {

	/**
	 * Every tab below is registered under the "telvaria_dungeon" namespace, so the "main" id
	 * becomes telvaria_dungeon:main; the register must be attached to the mod event bus for the tab
	 * to appear.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister
			.create(Registries.CREATIVE_MODE_TAB, "telvaria_dungeon"); // registrul vanilla de tab-uri de creativ

	/** Tab-ul principal: vitrina de creativ, cu toate beacon-urile esalonate pe rang. */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = REGISTRY.register("main",
			() -> CreativeModeTab.builder()
					.title(Component.translatable("itemGroup.telvaria_dungeon.main")) // titlu translatabil (lang)
					.icon(() -> new ItemStack(ModItems.GATE_BEACON_S.get())) // iconita: un beacon S
					.displayItems((parameters, output) -> {
						// ordinea enumului = ordinea pe tab-ul de creativ (E -> DEMON)
						for (GateRank rank : GateRank.values()) {
							// Each rank maps to exactly one beacon through the exhaustive switch
							// in ModItems, so a rank added to the enum appears here automatically
							// once beaconFor handles it.
							output.accept(ModItems.beaconFor(rank).get());
						}
					}).build());

	private ModCreativeTabs() {
	}
}

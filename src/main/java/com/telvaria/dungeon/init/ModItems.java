package com.telvaria.dungeon.init;

import com.telvaria.dungeon.gate.GateBeaconItem;
import com.telvaria.dungeon.gate.GateRank;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Item-urile mod-ului, inregistrate prin deferred registration.
 *  9 beacon-uri unice: cate unul pe rang, fiecare cu rank-ul lui baked in (GateBeaconItem). */
public final class ModItems {

	/**
	 * Item ids share the mod namespace with the tab and entity, so ModCreativeTabs can resolve
	 * beacons by rank from this register.
	 */
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister
			.create(BuiltInRegistries.ITEM, "telvaria_dungeon"); // inregistram in registrul vanilla de item-uri

	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_E = beacon(GateRank.E); // rang E
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_D = beacon(GateRank.D); // rang D
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_C = beacon(GateRank.C); // rang C
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_B = beacon(GateRank.B); // rang B
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_A = beacon(GateRank.A); // rang A
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_S = beacon(GateRank.S); // rang S
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_SS = beacon(GateRank.SS); // rang SS
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_SSS = beacon(GateRank.SSS); // rang SSS
	public static final DeferredHolder<Item, GateBeaconItem> GATE_BEACON_DEMON = beacon(GateRank.DEMON); // rang DEMON

	/** Helper de fabrica pentru beacon: inregistreaza un GateBeaconItem cu rank-ul dat. */
	private static DeferredHolder<Item, GateBeaconItem> beacon(GateRank rank) {
		// The id comes from rank.getId(), so two ranks with the same id would clash at
		// registration; the holder is created eagerly while the item itself is built lazily by the
		// supplier.
		return REGISTRY.register("gate_beacon_" + rank.getId(), // gate_beacon_s, gate_beacon_demon,...
				() -> new GateBeaconItem(rank, new Item.Properties().stacksTo(16))); // max 16 in stack
	}

	/** Beacon-ul corespunzator rang-ului dat. */
	public static DeferredHolder<Item, GateBeaconItem> beaconFor(GateRank rank) {
		// acoperire completa: enum de 9 rang-uri -> 9 beacon-uri
		return switch (rank) {
			// The switch has no default, so adding a rank to GateRank without a case here fails to
			// compile instead of returning null at runtime.
			case E -> GATE_BEACON_E;
			case D -> GATE_BEACON_D;
			case C -> GATE_BEACON_C;
			case B -> GATE_BEACON_B;
			case A -> GATE_BEACON_A;
			case S -> GATE_BEACON_S;
			case SS -> GATE_BEACON_SS;
			case SSS -> GATE_BEACON_SSS;
			case DEMON -> GATE_BEACON_DEMON;
		};
	}

	private ModItems() {
		// utilitar constant: nu se instantiaza
	}
}

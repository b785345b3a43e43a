package com.telvaria.dungeon.init;

import com.telvaria.dungeon.gate.GateEntity;
import com.telvaria.dungeon.gate.GateRank;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** EntityType-uri inregistrate prin deferred registration. */
public final class ModEntities {

	/**
	 * GATE and its attributes resolve only after this register is attached to the mod bus, so
	 * GATE.get() is valid only after registration has run.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister
			.create(BuiltInRegistries.ENTITY_TYPE, "telvaria_dungeon"); // inregistram in registrul ENTITY_TYPE

	/** Poarta: EntityType<GateEntity> sub id-ul "gate". */
	public static final DeferredHolder<EntityType<?>, EntityType<GateEntity>> GATE = REGISTRY.register("gate",
			() -> EntityType.Builder.of(GateEntity::new, MobCategory.MISC) // categoria MISC
					.sized(GateRank.BASE_WIDTH, GateRank.BASE_HEIGHT) // dimensiunile hitbox-ului: latime 1.2, inaltime 1.6
					.clientTrackingRange(16) // distanta de tracking in chunk-uri
					.updateInterval(3) // update de sync la fiecare 3 tick-uri
					.fireImmune() // nu arde niciodata
					.build("gate"));

	/** Inregistreaza atributele gate-ului la evenimentul de creare a atributelor. */
	public static void onAttributeCreation(EntityAttributeCreationEvent event) {
		// Without this entry the GATE type would have no attribute map; createAttributes supplies
		// the values GateEntity expects when it spawns.
		event.put(GATE.get(), GateEntity.createAttributes().build());
	}

	private ModEntities() {
	}
}

// Stand-in for Pixelmon's mod class (com.pixelmonmod.pixelmon.Pixelmon): event bus and entity type.
package com.pixelmonmod.pixelmon;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class Pixelmon {
    public static final String MODID = "pixelmon";
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
    public static final EntityType<PixelmonEntity> ENTITY_TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MODID, "pixelmon"),
            EntityType.Builder.<PixelmonEntity>of(PixelmonEntity::new, MobCategory.CREATURE).sized(1.0f, 1.0f).build("pixelmon"));

    static {
        DefaultAttributes.put(ENTITY_TYPE, Mob.createMobAttributes().build());
    }
}

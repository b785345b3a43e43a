package com.telvaria.dungeon.dungeon;

import com.telvaria.dungeon.TelvaRiaDungeon;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The dungeon dimension key and helpers around it.
 */
public final class DungeonDimensions {
    /** Key of the mod's dungeon dimension. */
    public static final ResourceKey<Level> DUNGEON = ResourceKey.create(
            Registries.DIMENSION, TelvaRiaDungeon.id("dungeon"));

    /** The dungeon level, or {@code null} if the server has not loaded it. */
    public static ServerLevel getDungeonLevel(MinecraftServer server) {
        return server.getLevel(DUNGEON);
    }

    /**
     * Compares only the dimension key, so it works for any Level instance, whether on the client
     * or the server.
     */
    public static boolean isDungeonDimension(Level level) {
        return level.dimension().equals(DUNGEON);
    }

    private DungeonDimensions() {
    }
}

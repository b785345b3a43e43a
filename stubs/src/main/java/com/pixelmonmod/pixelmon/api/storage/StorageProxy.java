// Stand-in for Pixelmon's storage access (com.pixelmonmod.pixelmon.api.storage.StorageProxy): one party per player.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public class StorageProxy {
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new ConcurrentHashMap<>();

    /**
     * In-memory parties only; Pixelmon loads saved ones.
     */
    public static PlayerPartyStorage getPartyNow(ServerPlayer player) {
        return player == null ? null : PARTIES.computeIfAbsent(player.getUUID(), PlayerPartyStorage::new);
    }
}

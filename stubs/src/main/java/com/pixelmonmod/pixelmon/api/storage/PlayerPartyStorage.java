// Stand-in for Pixelmon's party (com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage): able count and battle callbacks.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class PlayerPartyStorage {
    public final UUID uuid;
    public final TransientData transientData = new TransientData();
    private int ablePokemon = 1;

    public PlayerPartyStorage(UUID uuid) { this.uuid = uuid; }

    public int countAblePokemon() { return ablePokemon; }

    /** Stand-in setter: how many party Pokémon can still fight. */
    public void setAblePokemon(int count) { ablePokemon = Math.max(0, Math.min(6, count)); }

    public static class TransientData {
        public final List<Consumer<BattleController>> onceBattleDone = new ArrayList<>();
    }
}

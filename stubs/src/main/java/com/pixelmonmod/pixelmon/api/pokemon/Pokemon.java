// Stand-in for Pixelmon's Pokémon data (com.pixelmonmod.pixelmon.api.pokemon.Pokemon): species, form, level, nature, IVs, EVs.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.EVStore;
import com.pixelmonmod.pixelmon.api.pokemon.stats.IVStore;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private final Species species;
    private final Stats form;
    private int level;
    private final Nature nature;
    private final IVStore ivs = new IVStore();
    private final EVStore evs = new EVStore();
    private UUID ownerUUID;
    private PixelmonEntity entity;

    Pokemon(Species species, Stats form, int level, Nature nature) {
        this.species = species;
        this.form = form;
        this.nature = nature;
        setLevel(level);
    }

    public Species getSpecies() { return species; }
    public Stats getForm() { return form; }
    public int getPokemonLevel() { return level; }
    public void setLevel(int level) { this.level = Math.max(1, Math.min(100, level)); }
    public IVStore getIVs() { return ivs; }
    public EVStore getEVs() { return evs; }
    public UUID getOwnerPlayerUUID() { return ownerUUID; }
    /** Max HP at a level: floor((2B + IV + EV/4) * L / 100) + L + 10. */
    public int getMaxHealth(int atLevel) {
        int base = form.getBattleStats().getStat(BattleStatsType.HP);
        return (2 * base + ivs.getStat(BattleStatsType.HP) + evs.getStat(BattleStatsType.HP) / 4) * atLevel / 100 + atLevel + 10;
    }

    public Optional<PixelmonEntity> getPixelmonEntity() {
        return entity == null || entity.isRemoved() ? Optional.empty() : Optional.of(entity);
    }

    public void setPixelmonEntity(PixelmonEntity entity) { this.entity = entity; }

    /** The live entity of this Pokémon, or a new wild one added to the level at x, y, z (null if refused). */
    public PixelmonEntity getOrSpawnPixelmon(Level level, double x, double y, double z) {
        if (getPixelmonEntity().isPresent() && entity.level() == level) {
            return entity;
        }
        PixelmonEntity spawned = Pixelmon.ENTITY_TYPE.create(level);
        if (spawned == null) {
            return null;
        }
        spawned.setPokemon(this);
        spawned.moveTo(x, y, z, 0.0f, 0.0f);
        return level.addFreshEntity(spawned) ? spawned : null;
    }

    public CompoundTag writeToNBT(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        tag.putString("Species", species.getName());
        tag.putString("Form", form.getName());
        tag.putInt("Level", level);
        tag.putString("Nature", nature.name());
        tag.putIntArray("IVs", ivs.getArray());
        tag.putIntArray("EVs", evs.getArray());
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        return tag;
    }

    /** Rebuilds a Pokémon from writeToNBT's output; null if its species is unknown. */
    public static Pokemon readFromNBT(CompoundTag tag) {
        Species species = PixelmonSpecies.get(tag.getString("Species")).orElse(null);
        if (species == null) {
            return null;
        }
        Pokemon p = new Pokemon(species, species.getForm(tag.getString("Form")), tag.getInt("Level"),
                Nature.valueOf(tag.getString("Nature")));
        if (tag.hasUUID("UUID")) {
            p.uuid = tag.getUUID("UUID");
        }
        int[] iv = tag.getIntArray("IVs"), ev = tag.getIntArray("EVs");
        BattleStatsType[] stats = BattleStatsType.getEVIVStatValues();
        for (int i = 0; i < stats.length; i++) {
            p.ivs.setStat(stats[i], i < iv.length ? iv[i] : 0);
            p.evs.setStat(stats[i], i < ev.length ? ev[i] : 0);
        }
        p.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        return p;
    }
}

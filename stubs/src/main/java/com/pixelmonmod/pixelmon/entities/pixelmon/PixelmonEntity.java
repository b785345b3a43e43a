// Stand-in for Pixelmon's Pokémon entity (com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity): saved with its Pokémon.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTierRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.aggression.Aggression;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends Mob {
    public static final int LEGENDARY_TICKS = 12_000, DESPAWN_TICKS = 600;
    /** Ticks left before a wild rare Pokémon leaves (0 = no limit). */
    public int legendaryTicks;
    /** Ticks spent with no player within 64 blocks. */
    public int despawnCounter;
    private Pokemon pokemon;
    private Aggression aggression = Aggression.PASSIVE;
    private Aggression aiMode;
    private BossTier bossTier;
    private float pixelmonScale = 1.0f;

    public PixelmonEntity(EntityType<? extends PixelmonEntity> type, Level level) {
        super(type, level);
    }

    public Pokemon getPokemon() { return pokemon; }

    public void setPokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
        pokemon.setPixelmonEntity(this);
        Species s = pokemon.getSpecies();
        if (pokemon.getOwnerPlayerUUID() == null && (s.isLegendary() || s.isMythical() || s.isUltraBeast())) {
            legendaryTicks = LEGENDARY_TICKS;
        }
        resetAI();
    }

    /** The owning player when online in this level, null for a wild Pokémon. */
    public LivingEntity getOwner() {
        UUID owner = pokemon == null ? null : pokemon.getOwnerPlayerUUID();
        if (owner != null) {
            for (Player p : level().players()) {
                if (owner.equals(p.getUUID())) {
                    return p;
                }
            }
        }
        return null;
    }
    public void setAggression(Aggression aggression) { this.aggression = aggression; }
    public BossTier getBossTier() { return bossTier; }
    public void setBossTier(BossTier tier) { this.bossTier = tier; }
    public void setPixelmonScale(float scale) { this.pixelmonScale = scale; }
    public void updateSize() { refreshDimensions(); }

    /** Rebuilds the behaviour from the aggression (aggressive ones watch the nearest player). */
    public void resetAI() { aiMode = isNoAi() ? null : aggression; }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).scale(pixelmonScale);
    }

    @Override
    public Component getName() {
        return hasCustomName() || pokemon == null ? super.getName() : pokemon.getSpecies().getNameTranslation();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) {
            return;
        }
        if (pokemon == null) {
            discard();
            return;
        }
        if (getOwner() != null || BattleRegistry.inBattle(this)) {
            return;
        }
        if (legendaryTicks > 0 && --legendaryTicks == 0) {
            discard();
            return;
        }
        Player nearest = null;
        double best = 64 * 64;
        for (Player p : level().players()) {
            double d = distanceToSqr(p);
            if (!p.isSpectator() && d < best) {
                nearest = p;
                best = d;
            }
        }
        despawnCounter = nearest == null && !isPersistenceRequired() ? despawnCounter + 1 : 0;
        if (despawnCounter > DESPAWN_TICKS) {
            discard();
        } else if (aiMode == Aggression.AGGRESSIVE && nearest != null && best < 16 * 16) {
            setYRot((float) Math.toDegrees(Math.atan2(nearest.getZ() - getZ(), nearest.getX() - getX())) - 90.0f);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (pokemon != null) {
            tag.put("Pokemon", pokemon.writeToNBT(new CompoundTag()));
        }
        tag.putString("Aggression", aggression.name());
        if (bossTier != null) {
            tag.putString("BossTier", bossTier.getID());
        }
        tag.putFloat("PixelmonScale", pixelmonScale);
        tag.putInt("LegendaryTicks", legendaryTicks);
        tag.putInt("DespawnCounter", despawnCounter);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Aggression")) {
            aggression = Aggression.valueOf(tag.getString("Aggression"));
        }
        Pokemon loaded = tag.contains("Pokemon") ? Pokemon.readFromNBT(tag.getCompound("Pokemon")) : null;
        if (loaded != null) {
            setPokemon(loaded);
        }
        bossTier = tag.contains("BossTier") ? BossTierRegistry.getBossTier(tag.getString("BossTier")).orElse(null) : null;
        pixelmonScale = tag.contains("PixelmonScale") ? tag.getFloat("PixelmonScale") : 1.0f;
        legendaryTicks = tag.getInt("LegendaryTicks");
        despawnCounter = tag.getInt("DespawnCounter");
        updateSize();
        resetAI();
    }
}

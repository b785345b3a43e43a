/*
 * Makes a dungeon gate marker that cannot move, be hurt or be pushed; on the server a main-hand
 * click passes the player to DungeonManager, which either enters the gate or leaves through it,
 * depending on the synced exit flag. Rank and exit flag are synced entity data, so clients can
 * size the gate, name it and draw its particles; instance id, return target and age stay on the
 * server and go to NBT. Each server tick keeps gates where they belong: entrances in a dungeon
 * dimension are removed, exits there are checked against DungeonManager, and open-world entrances
 * expire after losing their instance.
 */
package com.telvaria.dungeon.gate;

import com.telvaria.dungeon.DungeonConfig;
import com.telvaria.dungeon.dungeon.DungeonDimensions;
import com.telvaria.dungeon.dungeon.DungeonManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A gate marker entity. Interacting with it enters/leaves the dungeon. */
public class GateEntity extends Mob implements GeoEntity {

    /**
     * Rank is synced as the enum ordinal and mapped back through byOrdinal, while save data stores
     * the rank id string, so saves do not depend on constant order.
     */
    private static final EntityDataAccessor<Integer> DATA_RANK = SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_EXIT = SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * GeckoLib animation state for this entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /** Server-side: the dungeon instance id this surface gate spawned. -1 until assigned / missing. */
    private int instanceId = -1;
    /** Server-side: return target dimension and position; saved only when both are set. */
    private ResourceKey<Level> returnDimension;
    private Vec3 returnPos;
    /** Server-side: lifetimes are measured against this tick counter. */
    private int ageTicks;

    public GateEntity(EntityType<? extends GateEntity> type, Level level) {
        super(type, level);
        // No AI, no gravity and invulnerable; setPersistenceRequired, together with
        // removeWhenFarAway returning false, keeps the gate from despawning.
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.setPersistenceRequired();
        // Gates are markers: no physics, and they don't block building.
        this.noPhysics = true;
        this.blocksBuilding = false;
    }

    /**
     * Speed and follow range are zero so the mob never walks; the health value only satisfies the
     * mob attribute set, since hurt refuses all damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.FOLLOW_RANGE, 0.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New gates start as rank E entrances until setRank and setExitGate, or
        // readAdditionalSaveData, change them.
        builder.define(DATA_RANK, GateRank.E.ordinal());
        builder.define(DATA_EXIT, false);
    }

    // --- accessors ------------------------------------------------------------

    public GateRank getRank() {
        return GateRank.byOrdinal(this.entityData.get(DATA_RANK));
    }

    /**
     * Writing the synced value also resizes on the server; clients resize through
     * onSyncedDataUpdated when the new value arrives.
     */
    public void setRank(GateRank rank) {
        this.entityData.set(DATA_RANK, rank.ordinal());
        this.refreshDimensions();
    }

    public boolean isExitGate() {
        return this.entityData.get(DATA_EXIT);
    }

    public void setExitGate(boolean exit) {
        this.entityData.set(DATA_EXIT, exit);
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public ResourceKey<Level> getReturnDimension() {
        return returnDimension;
    }

    public Vec3 getReturnPos() {
        return returnPos;
    }

    public void setReturnTarget(ResourceKey<Level> dimension, Vec3 pos) {
        this.returnDimension = dimension;
        this.returnPos = pos;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Base size times the rank's gate scale, for example rank C multiplies both width and
        // height by 4.1.
        EntityDimensions base = super.getDefaultDimensions(pose);
        // Super's constructor can call this before synced data exists.
        if (entityData == null) return base;
        // Size scales with the rank.
        return base.scale(this.getRank().getGateScale());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Resize when the rank changes.
        if (DATA_RANK.equals(key)) this.refreshDimensions();
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Recomputes size once the entity is in a level, so a rank set while loading is reflected
        // in the bounding box.
        this.refreshDimensions();
    }

    // --- interaction ----------------------------------------------------------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Client calls and off-hand calls do nothing here; filtering to the main hand stops one
        // click from triggering enter or leave twice.
        if (this.level().isClientSide || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        // Only a ServerPlayer can be moved by DungeonManager; any other player type gets PASS.
        if (player instanceof ServerPlayer sp) {
            if (this.isExitGate()) {
                DungeonManager.get().leaveThroughGate(sp, this);
            } else {
                DungeonManager.get().enterGate(sp, this);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    // --- movement: gates never move -------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Velocity is cleared every tick, so nothing can carry the gate away.
        this.setDeltaMovement(Vec3.ZERO);

        if (this.level().isClientSide) {
            spawnClientParticles();
            return;
        }

        // Age counts server ticks only and is saved as GateAge, so the lifetime continues across
        // reloads instead of restarting.
        this.ageTicks++;
        // Inside a dungeon dimension only live exit gates may exist.
        if (DungeonDimensions.isDungeonDimension(this.level())) {
            if (!this.isExitGate()) {
                // Entrances belong to the open world.
                this.discard();
                return;
            }
            // Liveness is checked only every 20 ticks, so a stale exit gate can linger for up to a
            // second before it is discarded.
            if (this.ageTicks % 20 == 0 && !DungeonManager.get().isLiveExitGate(this)) {
                this.discard();
            }
        } else {
            // Entrances expire once their instance is gone and their lifetime has passed.
            if (this.isExitGate()) return; // safety net: exits only live in the dungeon
            // The instance lookup runs every 100 ticks while an id is held; once cleared to -1 it
            // is never asked again.
            if (this.instanceId >= 0 && this.ageTicks % 100 == 0
                    && !DungeonManager.get().instanceExists(this.level().getServer(), this.instanceId)) {
                this.instanceId = -1; // instance no longer exists
            }
            // A gate with no instance, either never assigned or cleared above, is removed once
            // older than the configured lifetime. With a lifetime of 6000, a gate aged 7000 whose
            // lookup fails at that tick has its id cleared and is removed in the same tick.
            if (this.instanceId < 0 && this.ageTicks > DungeonConfig.GATE_LIFETIME_TICKS.get()) {
                // A null player makes the deactivation sound audible to every nearby player.
                this.level().playSound(null, this.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.AMBIENT, 1.0F, 0.6F);
                this.discard();
            }
        }
    }

    /**
     * Client-only ring of portal particles sized by rank: count is 1 plus the truncated scale and
     * half are skipped at random. For rank E (scale 3.0) that gives 4 candidates on a circle of
     * radius 1.35, at 1.65 to 2.85 blocks above the feet.
     */
    private void spawnClientParticles() {
        float scale = this.getRank().getGateScale();
        int count = 1 + (int) scale;
        for (int i = 0; i < count; i++) {
            if (this.random.nextFloat() < 0.5F) continue;
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.45D * scale;
            double x = this.getX() + Math.cos(angle) * radius;
            double z = this.getZ() + Math.sin(angle) * radius;
            double y = this.getY() + (0.55D + this.random.nextDouble() * 0.4D) * scale;
            // The horizontal velocity is the negated ring direction, so each particle drifts
            // toward the gate's centre while rising slowly.
            this.level().addParticle(ParticleTypes.PORTAL, x, y, z, -Math.cos(angle) * 0.15D, 0.02D, -Math.sin(angle) * 0.15D);
        }
    }

    // --- static-ish: not damageable / pushable / persistent -------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Refuses every damage source outright, independent of the invulnerable flag.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Empty overrides, so the gate neither pushes others nor shoves nearby entities.
     */
    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean removeWhenFarAway(double distSq) {
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public Component getName() {
        GateRank rank = this.getRank();
        // The exit or entrance translation key receives the rank name, coloured by rank, as its
        // argument.
        String key = this.isExitGate() ? "entity.telvaria_dungeon.gate.exit" : "entity.telvaria_dungeon.gate.entrance";
        return Component.translatable(key, Component.literal(rank.getDisplayName()).withStyle(rank.getColor()))
                .withStyle(rank.getColor());
    }

    // --- persistence ----------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The rank is stored by id string; reading falls back to E when the id is unknown.
        tag.putString("GateRank", this.getRank().getId());
        tag.putBoolean("ExitGate", this.isExitGate());
        tag.putInt("InstanceId", this.instanceId);
        tag.putInt("GateAge", this.ageTicks);
        // The return target is written only as a complete pair; if either part is null, neither is
        // saved.
        if (this.returnDimension != null && this.returnPos != null) {
            tag.putString("ReturnDim", this.returnDimension.location().toString());
            tag.putDouble("ReturnX", this.returnPos.x);
            tag.putDouble("ReturnY", this.returnPos.y);
            tag.putDouble("ReturnZ", this.returnPos.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        GateRank rank = GateRank.byId(tag.getString("GateRank"));
        this.setRank(rank == null ? GateRank.E : rank);
        this.setExitGate(tag.getBoolean("ExitGate"));
        // A missing key reads as -1 instead of getInt's 0, because any value of 0 or more counts
        // as an assigned instance in tick.
        this.instanceId = tag.contains("InstanceId") ? tag.getInt("InstanceId") : -1;
        // Missing age reads as 0, which restarts the lifetime countdown.
        this.ageTicks = tag.getInt("GateAge");
        if (tag.contains("ReturnDim")) {
            // An unparsable dimension id leaves both return fields as they were, rather than
            // keeping a position without a dimension.
            ResourceLocation dimId = ResourceLocation.tryParse(tag.getString("ReturnDim"));
            if (dimId != null) {
                this.returnDimension = ResourceKey.create(Registries.DIMENSION, dimId);
                this.returnPos = new Vec3(tag.getDouble("ReturnX"), tag.getDouble("ReturnY"), tag.getDouble("ReturnZ"));
            }
        }
    }

    /** The block position of this gate. */
    public BlockPos anchorPos() {
        return this.blockPosition();
    }

    // --- GeckoLib -------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller loops the idle animation with no transition ticks.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}

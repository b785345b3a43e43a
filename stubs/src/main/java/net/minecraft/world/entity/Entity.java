// Stand-in for Minecraft's Entity (net.minecraft.world.entity.Entity): position, size, synced data, NBT.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private final EntityType<?> type;
	private Level level;
	private final int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	protected final RandomSource random = RandomSource.create();
	protected final SynchedEntityData entityData;
	public boolean noPhysics;
	public boolean blocksBuilding;
	public int tickCount;
	private double x, y, z;
	private float yRot, xRot;
	private Vec3 deltaMovement = Vec3.ZERO;
	private EntityDimensions dimensions;
	private AABB bb;
	private RemovalReason removalReason;
	private Component customName;
	private boolean customNameVisible, noGravity, invulnerable;
	private int portalCooldown;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		defineSynchedData(builder);
		this.entityData = builder.build();
		this.dimensions = getDimensions(Pose.STANDING);
		setPos(0, 0, 0);
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
	protected abstract void readAdditionalSaveData(CompoundTag tag);
	protected abstract void addAdditionalSaveData(CompoundTag tag);

	public int getId() { return id; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public EntityType<?> getType() { return type; }
	public Level level() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

	public Vec3 position() { return new Vec3(x, y, z); }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.bb = dimensions.makeBoundingBox(x, y, z);
	}

	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		setYRot(yRot);
		setXRot(xRot);
		setPos(x, y, z);
	}

	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	/**
	 * This wraps modulo 360 and setXRot clamps to ±90, whereas the real setters store the angle as
	 * given.
	 */
	public void setYRot(float yRot) { this.yRot = yRot % 360.0F; }
	public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
	public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

	public AABB getBoundingBox() { return bb; }
	public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
	protected EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }

	public void refreshDimensions() {
		this.dimensions = getDimensions(Pose.STANDING);
		this.bb = dimensions.makeBoundingBox(x, y, z);
	}

	public double distanceToSqr(double px, double py, double pz) {
		double dx = x - px, dy = y - py, dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
	public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

	/**
	 * The real level raises tickCount before calling tick, and the real tick runs baseTick for
	 * fire, portals and fluids, while here tick counts itself and only runs down the portal
	 * cooldown.
	 */
	public void tick() {
		tickCount++;
		if (portalCooldown > 0) portalCooldown--;
	}

	public boolean isAlive() { return !isRemoved(); }
	public boolean isRemoved() { return removalReason != null; }
	public void discard() { setRemoved(RemovalReason.DISCARDED); }

	public void setRemoved(RemovalReason reason) {
		if (removalReason == null) removalReason = reason;
		if (level != null) level.onEntityRemoved(this);
	}

	public void onAddedToLevel() {
	}

	public void setCustomName(Component name) { this.customName = name; }
	public boolean hasCustomName() { return customName != null; }
	public Component getCustomName() { return customName; }
	public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
	public Component getName() { return customName != null ? customName : Component.translatable(type.getDescriptionId()); }
	/**
	 * This returns the bare name, whereas the real display name adds team formatting, a hover
	 * event and the UUID as insertion text.
	 */
	public Component getDisplayName() { return getName(); }
	public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
	public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
	public boolean isInvulnerable() { return invulnerable; }
	public boolean hurt(DamageSource source, float amount) { return false; }
	public boolean isPushable() { return false; }
	protected boolean canRide(Entity vehicle) { return true; }
	public void setPortalCooldown() { this.portalCooldown = 300; }
	public boolean isSpectator() { return false; }
	public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
	}
	public void sendSystemMessage(Component message) {
	}

	public boolean save(CompoundTag tag) {
		ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
		// An entity removed with CHANGED_DIMENSION is still saved here, while in the real game
		// that reason does not allow saving.
		if (key == null || this instanceof Player || (isRemoved() && removalReason != RemovalReason.CHANGED_DIMENSION)) return false;
		tag.putString("id", key.toString());
		saveWithoutId(tag);
		return true;
	}

	public CompoundTag saveWithoutId(CompoundTag tag) {
		ListTag pos = new ListTag(), rot = new ListTag();
		for (double d : new double[] {x, y, z}) pos.add(DoubleTag.valueOf(d));
		rot.add(FloatTag.valueOf(yRot));
		rot.add(FloatTag.valueOf(xRot));
		tag.put("Pos", pos);
		tag.put("Rotation", rot);
		tag.putUUID("UUID", uuid);
		// The name is stored as a plain string, whereas the real entity stores it as JSON text and
		// also writes Motion, Fire, Air, PortalCooldown and other fields.
		if (customName != null) tag.putString("CustomName", customName.getString());
		tag.putBoolean("CustomNameVisible", customNameVisible);
		tag.putBoolean("NoGravity", noGravity);
		tag.putBoolean("Invulnerable", invulnerable);
		addAdditionalSaveData(tag);
		return tag;
	}

	public void load(CompoundTag tag) {
		ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), rot = tag.getList("Rotation", Tag.TAG_FLOAT);
		moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rot.getFloat(0), rot.getFloat(1));
		if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
		customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
		customNameVisible = tag.getBoolean("CustomNameVisible");
		noGravity = tag.getBoolean("NoGravity");
		invulnerable = tag.getBoolean("Invulnerable");
		readAdditionalSaveData(tag);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + type + "/" + id + " at " + blockPosition() + "]";
	}

	/**
	 * The real enum also has UNLOADED_TO_CHUNK and gives each reason its own destroy and save
	 * flags.
	 */
	public enum RemovalReason {
		KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
	}
}

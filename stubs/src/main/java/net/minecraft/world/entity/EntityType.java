// Stand-in for Minecraft's EntityType (net.minecraft.world.entity.EntityType): factory, size and id of an entity kind.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityType<T extends Entity> {
	private static final Logger LOGGER = LoggerFactory.getLogger(EntityType.class);
	public static final EntityType<Player> PLAYER = Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).build("player");

	private final EntityFactory<T> factory;
	private final EntityDimensions dimensions;
	private final String name;

	private EntityType(Builder<T> b, String name) {
		this.factory = b.factory;
		this.dimensions = b.dimensions;
		this.name = name;
	}

	public T create(Level level) {
		try {
			return factory.create(this, level);
		} catch (RuntimeException e) {
			LOGGER.error("Failed to create entity of type {}", this, e);
			return null;
		}
	}

	public static Optional<EntityType<?>> by(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		return Optional.ofNullable(id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id));
	}

	public static Optional<Entity> create(CompoundTag tag, Level level) {
		return by(tag).map(type -> (Entity) type.create(level)).map(entity -> {
			entity.load(tag);
			return entity;
		});
	}

	public EntityDimensions getDimensions() { return dimensions; }

	public String getDescriptionId() {
		ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
		return key == null ? "entity.minecraft." + name : "entity." + key.getNamespace() + "." + key.getPath();
	}

	@Override
	public String toString() {
		ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
		return key == null ? name : key.toString();
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

		/**
		 * The category is dropped, unlike Minecraft, which keeps it for getCategory.
		 */
		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
		}

		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory, category);
		}

		public Builder<T> sized(float width, float height) {
			this.dimensions = EntityDimensions.scalable(width, height);
			return this;
		}

		// Fire, tracking and sync settings have no effect in this host.
		public Builder<T> fireImmune() { return this; }
		public Builder<T> clientTrackingRange(int range) { return this; }
		public Builder<T> updateInterval(int interval) { return this; }

		public EntityType<T> build(String name) {
			return new EntityType<>(this, name);
		}
	}
}

// Stand-in for Minecraft's RandomizableContainerBlockEntity (net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity): a chest with a loot table and seed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * This class is concrete and holds no items, unlike Minecraft's abstract container class, so only
 * the loot table and seed are saved and loaded.
 */
public class RandomizableContainerBlockEntity extends BlockEntity {
	private ResourceKey<LootTable> lootTable;
	private long lootTableSeed;

	public RandomizableContainerBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}

	public ResourceKey<LootTable> getLootTable() { return lootTable; }
	public void setLootTable(ResourceKey<LootTable> lootTable) { this.lootTable = lootTable; }
	public void setLootTableSeed(long seed) { this.lootTableSeed = seed; }

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		if (lootTable == null) return;
		tag.putString("LootTable", lootTable.location().toString());
		if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		ResourceLocation id = tag.contains("LootTable") ? ResourceLocation.tryParse(tag.getString("LootTable")) : null;
		lootTable = id == null ? null : ResourceKey.create(Registries.LOOT_TABLE, id);
		lootTableSeed = tag.getLong("LootTableSeed");
	}
}

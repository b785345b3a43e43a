// Stand-in for Minecraft (net.minecraft.world.level.ItemLike): anything with an item form.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
	Item asItem();
}

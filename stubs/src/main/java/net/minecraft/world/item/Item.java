// Stand-in for Minecraft (net.minecraft.world.item.Item): an item kind.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
	private final int maxStackSize;

	public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

	@Override public Item asItem() { return this; }
	public int getMaxStackSize() { return maxStackSize; }
	public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
	/**
	 * Rebuilt on every call; Minecraft caches the id after first use.
	 */
	public String getDescriptionId() { return Util.makeDescriptionId("item", BuiltInRegistries.ITEM.getKey(this)); }
	public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

	@Override public String toString() {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
		return id == null ? "[unregistered]" : id.toString();
	}

	public static class Properties {
		int maxStackSize = 64;

		public Properties stacksTo(int max) { maxStackSize = max; return this; }
	}

	public interface TooltipContext {
		TooltipContext EMPTY = new TooltipContext() {};
	}
}

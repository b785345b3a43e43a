// Stand-in for Minecraft (net.minecraft.world.item.ItemStack): an item with a count.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	private static final Item AIR = new Item(new Item.Properties());
	public static final ItemStack EMPTY = new ItemStack(AIR, 0);
	private final Item item;
	private int count;

	public ItemStack(ItemLike item) { this(item, 1); }
	public ItemStack(ItemLike item, int count) { this.item = item == null ? AIR : item.asItem(); this.count = count; }

	public boolean isEmpty() { return this == EMPTY || item == AIR || count <= 0; }
	public Item getItem() { return isEmpty() ? AIR : item; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { this.count = count; }
	public void shrink(int n) { setCount(count - n); }
	public int getMaxStackSize() { return getItem().getMaxStackSize(); }
	public Component getHoverName() { return getItem().getName(this); }
	public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

	public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		// The name is always white; Minecraft colours it by the stack's rarity and italicizes a
		// custom name.
		lines.add(Component.empty().append(getHoverName()).withStyle(ChatFormatting.WHITE));
		getItem().appendHoverText(this, context, lines, flag);
		if (flag.isAdvanced()) lines.add(Component.literal(getItem().toString()).withStyle(ChatFormatting.DARK_GRAY));
		return lines;
	}

	@Override public String toString() { return getCount() + " " + getItem(); }
}

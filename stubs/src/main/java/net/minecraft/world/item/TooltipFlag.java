// Stand-in for Minecraft (net.minecraft.world.item.TooltipFlag): normal or advanced (F3+H) tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
	Default NORMAL = new Default(false, false);
	Default ADVANCED = new Default(true, false);

	boolean isAdvanced();
	boolean isCreative();

	record Default(boolean isAdvanced, boolean isCreative) implements TooltipFlag {}
}

// Stand-in for Minecraft (net.minecraft.world.level.storage.loot.LootTable): loot table marker, referenced by key.
package net.minecraft.world.level.storage.loot;

public class LootTable {}

// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block.Blocks): the block constants used, by id.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
	private static final Map<String, Block> BY_ID = new HashMap<>();
	public static final Block AIR = register(new Block("minecraft:air", false, false, true, FluidState.EMPTY));
	public static final Block WATER = register(new Block("minecraft:water", false, false, true, FluidState.WATER));
	public static final Block LAVA = register(new Block("minecraft:lava", false, false, true, FluidState.LAVA));
	public static final Block SHORT_GRASS = register(new Block("minecraft:short_grass", false, false, true, FluidState.EMPTY));
	public static final Block CHEST = register(new ChestBlock("minecraft:chest"));
	public static final Block BEDROCK = solid("bedrock");
	public static final Block STONE = solid("stone");
	public static final Block DIRT = solid("dirt");
	public static final Block GRASS_BLOCK = solid("grass_block");
	public static final Block STONE_BRICKS = solid("stone_bricks");
	public static final Block MOSSY_STONE_BRICKS = solid("mossy_stone_bricks");
	public static final Block CHISELED_STONE_BRICKS = solid("chiseled_stone_bricks");
	public static final Block POLISHED_ANDESITE = solid("polished_andesite");
	public static final Block SEA_LANTERN = solid("sea_lantern");
	public static final Block DEEPSLATE_BRICKS = solid("deepslate_bricks");
	public static final Block CRACKED_DEEPSLATE_BRICKS = solid("cracked_deepslate_bricks");
	public static final Block DEEPSLATE_TILES = solid("deepslate_tiles");
	public static final Block CHISELED_DEEPSLATE = solid("chiseled_deepslate");
	public static final Block POLISHED_DEEPSLATE = solid("polished_deepslate");
	public static final Block VERDANT_FROGLIGHT = solid("verdant_froglight");
	public static final Block OCHRE_FROGLIGHT = solid("ochre_froglight");
	public static final Block PEARLESCENT_FROGLIGHT = solid("pearlescent_froglight");
	public static final Block BLACKSTONE = solid("blackstone");
	public static final Block POLISHED_BLACKSTONE = solid("polished_blackstone");
	public static final Block POLISHED_BLACKSTONE_BRICKS = solid("polished_blackstone_bricks");
	public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = solid("cracked_polished_blackstone_bricks");
	public static final Block CHISELED_POLISHED_BLACKSTONE = solid("chiseled_polished_blackstone");
	public static final Block GILDED_BLACKSTONE = solid("gilded_blackstone");
	public static final Block GLOWSTONE = solid("glowstone");
	public static final Block SHROOMLIGHT = solid("shroomlight");
	public static final Block NETHER_BRICKS = solid("nether_bricks");
	public static final Block CHISELED_NETHER_BRICKS = solid("chiseled_nether_bricks");
	public static final Block MAGMA_BLOCK = solid("magma_block");
	public static final Block CRIMSON_NYLIUM = solid("crimson_nylium");
	public static final Block OBSIDIAN = solid("obsidian");
	public static final Block CRYING_OBSIDIAN = solid("crying_obsidian");
	public static final Block AMETHYST_BLOCK = solid("amethyst_block");
	public static final Block BUDDING_AMETHYST = solid("budding_amethyst");
	public static final Block GOLD_BLOCK = solid("gold_block");

	private Blocks() {
	}

	private static Block solid(String path) {
		return register(new Block("minecraft:" + path, true, true, false, FluidState.EMPTY));
	}

	private static Block register(Block block) {
		BY_ID.put(block.toString(), block);
		return block;
	}

	/**
	 * Only the blocks declared in this class are known, so any other id gives null here and in
	 * parseState.
	 */
	public static Block byId(String id) {
		return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
	}

	/** Parses "ns:block[prop=value,...]" as written by BlockState.toString; null when unknown. */
	public static BlockState parseState(String text) {
		int open = text.indexOf('[');
		Block block = byId(open < 0 ? text : text.substring(0, open));
		if (block == null) return null;
		BlockState state = block.defaultBlockState();
		if (open >= 0) {
			for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
				String[] kv = pair.split("=", 2);
				// An unknown property name or value throws IllegalArgumentException, whereas
				// Minecraft's state parser reports a syntax error.
				state = withValue(state, kv[0], kv[1]);
			}
		}
		return state;
	}

	private static BlockState withValue(BlockState state, String name, String value) {
		for (Property<?> p : state.getProperties()) {
			if (p.getName().equals(name)) return p.setOn(state, value);
		}
		throw new IllegalArgumentException("Unknown property " + name + " on " + state.getBlock());
	}
}

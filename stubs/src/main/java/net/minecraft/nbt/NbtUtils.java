// Stand-in for Minecraft (net.minecraft.nbt.NbtUtils): UUID and BlockPos as int arrays.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
	public static IntArrayTag createUUID(UUID id) {
		long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
		return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
	}

	public static UUID loadUUID(Tag tag) {
		if (!(tag instanceof IntArrayTag a) || a.size() != 4)
			throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with 4 ints, but found " + tag);
		int[] i = a.getAsIntArray();
		return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
	}

	public static IntArrayTag writeBlockPos(BlockPos pos) { return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()}); }

	public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
		int[] i = tag.getIntArray(key);
		return i.length == 3 ? Optional.of(new BlockPos(i[0], i[1], i[2])) : Optional.empty();
	}

	private NbtUtils() {}
}

// Stand-in for Minecraft (net.minecraft.util.RandomSource): seeded 48-bit LCG, as the legacy source.
package net.minecraft.util;

import java.util.concurrent.atomic.AtomicLong;

public interface RandomSource {
	static RandomSource create() { return new Legacy(Legacy.UNIQUIFIER.updateAndGet(v -> v * 1181783497276652981L) ^ System.nanoTime()); }
	static RandomSource create(long seed) { return new Legacy(seed); }

	void setSeed(long seed);
	int next(int bits);

	default int nextInt() { return next(32); }

	default int nextInt(int bound) {
		if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
		if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
		int bits, val;
		do { bits = next(31); val = bits % bound; } while (bits - val + (bound - 1) < 0);
		return val;
	}

	default int nextInt(int origin, int bound) {
		if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
		return origin + nextInt(bound - origin);
	}

	default long nextLong() { return ((long) next(32) << 32) + next(32); }
	default float nextFloat() { return next(24) * 5.9604645E-8F; }
	default double nextDouble() { return (((long) next(26) << 27) + next(27)) * (double) 1.110223E-16F; }

	final class Legacy implements RandomSource {
		static final AtomicLong UNIQUIFIER = new AtomicLong(8682522807148012L);
		/**
		 * The seed is a plain field with no thread check, whereas the real legacy source keeps it
		 * in an atomic and throws when two threads use it at once.
		 */
		private long seed;

		Legacy(long seed) { setSeed(seed); }

		@Override public void setSeed(long seed) { this.seed = (seed ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL; }

		@Override public int next(int bits) {
			seed = seed * 0x5DEECE66DL + 11L & 0xFFFFFFFFFFFFL;
			return (int) (seed >> 48 - bits);
		}
	}
}

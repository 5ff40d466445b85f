/*
 * Generates random numbers with a Mersenne Twister and plugs into java.util.Random by overriding
 * setSeed and next. setSeed fills the N-word state array and leaves mti at N. Because of that, the
 * first call to next regenerates the whole block before taking its first word. Both methods lock
 * the instance, since they share mt and mti.
 */
package ru.belnotra.cardsdk.util;

import java.util.Random;

/**
 * Mersenne Twister (MT19937) generator, seeded from the clock.
 */
public class MTRandom extends Random {
	private static final long serialVersionUID = -515082678588212038L;

	private static final int N = 624;
	private static final int M = 397;
	private static final int MATRIX_A = 0x9908b0df;
	private static final int UPPER_MASK = 0x80000000;
	private static final int LOWER_MASK = 0x7fffffff;

	private int[] mt;
	private int mti;

	public MTRandom() {
		super(0L);
		setSeed(System.nanoTime());
	}

	@Override
	public synchronized void setSeed(long seed) {
		// Random's constructor calls this before the state exists.
		if (mt == null)
			mt = new int[N];
		// Only the low 32 bits of the seed enter the state.
		mt[0] = (int) seed;
		// Int multiplication wraps modulo 2^32 as the recurrence needs, and the loop ends with mti
		// equal to N, which forces a regeneration on the next call.
		for (mti = 1; mti < N; mti++)
			mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
	}

	@Override
	protected synchronized int next(int bits) {
		int y;
		// Each word is used once; after all N words are used, the whole array is rebuilt in three
		// passes.
		if (mti >= N) {
			int kk;
			for (kk = 0; kk < N - M; kk++) {
				y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
				mt[kk] = mt[kk + M] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
			}
			// From kk = N - M = 227 on, kk + M passes the end, so the index wraps to kk + M - N
			// and reads words already rebuilt in the first loop.
			for (; kk < N - 1; kk++) {
				y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
				mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
			}
			// The last word pairs with mt[0], which closes the ring.
			y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
			mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
			mti = 0;
		}
		y = mt[mti++];
		y ^= y >>> 11;
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= y >>> 18;
		// Keeps the top bits of the tempered word: next(32) returns all of it and next(1) returns
		// only its highest bit.
		return y >>> (32 - bits);
	}
}

package net.dravafen.papertrell.utils;

/**
 * Sizes scaled by a ratio.
 */
public class MathUtils {

	/** value * part / whole, e.g. getRatioOf(1000, 80, 1000) = 80 */
	public static int getRatioOf(int value, int part, int whole) {
		return value * part / whole;
	}
}

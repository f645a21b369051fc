package mobile.visuals.cosmic.pulsatort.utilities;

import java.util.Random;

/**
 * Random number helpers.
 */
public class RandomLibrary {

	/** Uniform int in from..to, both ends included. */
	public static int Intervall(Random rand, int from, int to) {
		return from + rand.nextInt(to - from + 1);
	}
}

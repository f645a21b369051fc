package mobile.visuals.cosmic.pulsatort.utilities;

/**
 * Sine of whole degrees scaled by 100000, from a table of 0..360 degrees.
 */
public class TrigLookupTable {
	private static final int[] SINUS = new int[361];

	static {
		for (int d = 0; d <= 360; d++)
			SINUS[d] = (int) Math.round(Math.sin(Math.toRadians(d)) * 100000);
	}

	/** round(sin(degrees) * 100000); any angle is folded into 0..359 first. */
	public static int getSinus(int degrees) {
		return SINUS[Math.floorMod(degrees, 360)];
	}
}

package mobile.visuals.cosmic.pulsatort.musicvisualization;

import java.util.Random;

import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;

/**
 * Turns FFT data into equalizerSteps band levels of 0..1 and sets red, green and blue from them.
 * The bins are grouped into logarithmic bands, and each band is divided by its own running maximum,
 * which decays slowly and never drops below a floor. Each theme blends from its quiet colour to its
 * loud colour by the level of one band.
 */
public class ColorVisualizer2D {
    private static final float DECAY = 0.995f;
    // Capture bytes are signed, so a bin magnitude is at most about 181; quieter bands stay dim.
    private static final float BYTE_FLOOR = 8f;
    // At micsens 1150 a mic bin magnitude of about 8.7 reaches level 1 (a full scale sine of
    // 256 samples gives 128).
    private static final float MIC_SCALE = 10000f;

    public float red;
    public float green;
    public float blue;
    public int equalizerSteps;
    private final Random rand;
    private float[] levels;
    private float[] slowLevels;
    private float[] normalizers;

    public ColorVisualizer2D(Random rand, int equalizerSteps) {
        this.rand = rand;
        initNormalizers(equalizerSteps);
    }

    public int getEqualizerSteps() {
        return equalizerSteps;
    }

    public void initnormalizers25() {
        initNormalizers(25);
    }

    public void initnormalizers5() {
        initNormalizers(5);
    }

    /** Calibration: forgets all band maxima and levels. */
    private void initNormalizers(int steps) {
        equalizerSteps = steps;
        levels = new float[steps];
        slowLevels = new float[steps];
        normalizers = new float[steps];
    }

    /** Band levels from a Visualizer capture: bytes[2k], bytes[2k+1] are Re, Im of bin k. */
    public void renderBaseMidTreble(FFTData data) {
        byte[] b = data.bytes;
        if (b == null)
            return;
        double[] mag = new double[b.length / 2];
        for (int k = 1; k < mag.length; k++)
            mag[k] = Math.hypot(b[2 * k], b[2 * k + 1]);
        update(mag, 1f, BYTE_FLOOR);
    }

    /** Band levels from RealDoubleFFT output of mic samples in -1..1, scaled by micsens. */
    public void micBaseMidTreble(double[] toTransform) {
        double[] mag = new double[toTransform.length / 2];
        for (int k = 1; k < mag.length; k++)
            mag[k] = Math.hypot(toTransform[2 * k - 1], toTransform[2 * k]);
        update(mag, SettingsHandlerC.micsens / MIC_SCALE, 1f);
    }

    /** mag[1..] are bin magnitudes; each band takes its loudest bin times scale. */
    private void update(double[] mag, float scale, float floor) {
        float[] lv = levels, slow = slowLevels, norm = normalizers;
        for (int s = 0; s < lv.length; s++) {
            int lo = bandStart(s, lv.length, mag.length);
            int hi = Math.max(lo + 1, bandStart(s + 1, lv.length, mag.length));
            double m = 0;
            for (int k = lo; k < hi && k < mag.length; k++)
                m = Math.max(m, mag[k]);
            float v = (float) m * scale;
            norm[s] = Math.max(Math.max(norm[s] * DECAY, v), floor);
            lv[s] = v / norm[s];
            // rises at once, falls slowly
            slow[s] = Math.max(lv[s], slow[s] * 0.92f);
        }
    }

    /** First bin of band s: bins^(s/steps), so band 0 starts at bin 1 and the last ends at bins. */
    private static int bandStart(int s, int steps, int bins) {
        return (int) Math.pow(bins, (double) s / steps);
    }

    private static float at(float[] a, int step) {
        return a[Math.max(0, Math.min(step, a.length - 1))];
    }

    /** Sets the colour between quiet and loud (0xRRGGBB) by level l. */
    private void blend(float l, int quiet, int loud) {
        red = mix(quiet >> 16, loud >> 16, l);
        green = mix(quiet >> 8, loud >> 8, l);
        blue = mix(quiet, loud, l);
    }

    /** quiet to mid over the lower half of the level, mid to loud over the upper half. */
    private void blend(float l, int quiet, int mid, int loud) {
        if (l < 0.5f)
            blend(l * 2f, quiet, mid);
        else
            blend(l * 2f - 1f, mid, loud);
    }

    private static float mix(int a, int b, float l) {
        a &= 255;
        b &= 255;
        return (a + (b - a) * l) / 255f;
    }

    public void complementaryConstrasts(int step) { blend(at(levels, step), 0x0040FF, 0xFFA000); }

    public void yellowToBlue(int step) { blend(at(levels, step), 0xFFFF00, 0x0000FF); }

    public void lots2(int step) {
        float l = at(levels, step);
        blend(l, 0x4000FF, 0xFF4000);
        green = rand.nextFloat() * l;
    }

    public void yellowToRed(int step) { blend(at(levels, step), 0xFFFF00, 0xFF0000); }

    public void redToBlue(int step) { blend(at(levels, step), 0xFF0000, 0x0000FF); }

    public void mystikal(int step) { blend(at(levels, step), 0x400080, 0x00FFC0); }

    public void orangeBlueAndCyan(int step) { blend(at(levels, step), 0xFF8000, 0x0000FF, 0x00FFFF); }

    public void greenToRed(int step) { blend(at(levels, step), 0x00FF00, 0xFF0000); }

    public void complementaryConstrastsG(int step) { blend(at(levels, step), 0x00C000, 0xFF00FF); }

    public void lots(int step) { blend(at(levels, step), 0xFF00FF, 0x00FFFF, 0xFFFF00); }

    public void niceAndSmooth(int step) { blend(at(slowLevels, step), 0x2040C0, 0xFFC0E0); }

    public void greenToPurple(int step) { blend(at(levels, step), 0x00FF00, 0x8000FF); }

    public void slowlyGreenAndRed(int step) { blend(at(slowLevels, step), 0x00A000, 0xFF0000); }

    public void slowlyLightGreenAndRed(int step) { blend(at(slowLevels, step), 0x80FF80, 0xFF2020); }

    public void slowlyBlueYellowAndGreen(int step) { blend(at(slowLevels, step), 0x0000FF, 0xFFFF00, 0x00FF00); }

    public void complementaryConstrastsGreenR(int step) { blend(at(levels, step), 0xFF2000, 0x00FF80); }

    public void purpleAndGreen(int step) { blend(at(levels, step), 0xA000FF, 0x80FF00); }
}

/*
 * Checks that the pulsator animation's colours respond to sound and that the FFT finds a tone. The
 * music and mic tests each draw one frame into a 640 by 400 bitmap through
 * visualizer.animation.doDraw, first with loud input and then with silent input. The input comes
 * either through VisualizerHandler.mFFTBytes or through a ShadowAudioRecord source, and the summed
 * colours of the two frames must differ clearly. Native graphics mode makes the drawing produce
 * real pixels to sum.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Random;

import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.animation.HPulsator;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.fft.RealDoubleFFT;
import mobile.visuals.cosmic.pulsatort.musicvisualization.VisualizerHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PulsatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<VisualizerActivity> controller;
    /**
     * Volatile, so the recorder source sees each new value the test sets, whichever thread the app
     * records on.
     */
    private static volatile short amplitude;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One fixed shape, drawn without fades.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("preference_shape", "5").commit();
        TestState.startApp();
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        // Cleared so a later test's recorder does not read this test's noise source.
        ShadowAudioRecord.clearSource();
    }

    private VisualizerActivity startVisualizer() {
        controller = Robolectric.buildActivity(VisualizerActivity.class).setup();
        // Window focus is delivered explicitly after setup and before any frame is drawn.
        controller.get().onWindowFocusChanged(true);
        return controller.get();
    }

    /** Sum of red, green and blue over the lit pixels of one frame. */
    private static long[] frameColour(VisualizerActivity visualizer) {
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        visualizer.animation.doDraw(new Canvas(bitmap));
        return TestState.pixelSums(bitmap);
    }

    private static void assertDiffer(long[] a, long[] b) {
        long difference = Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
        // Passes when the summed absolute channel difference exceeds a fifth of a's total; for a =
        // [1000, 1000, 1000], b must differ by more than 600.
        assertTrue(Arrays.toString(a) + " vs " + Arrays.toString(b), difference > (a[0] + a[1] + a[2]) / 5);
    }

    /** With music playing the curves take their colours from the band levels of the capture. */
    @Test
    public void musicColoursFollowTheCapture() {
        VisualizerActivity visualizer = startVisualizer();
        assertTrue(visualizer.animation instanceof HPulsator);
        assertTrue(SettingsHandlerC.musicAllowed);
        // The shadow AudioManager reports music as playing for the rest of the test.
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

        byte[] loud = new byte[1024];
        Arrays.fill(loud, (byte) 100);
        // The static capture buffer is swapped between draws, so each frame sees only the bytes
        // set just before it.
        VisualizerHandler.mFFTBytes = loud;
        long[] loudFrame = frameColour(visualizer);
        VisualizerHandler.mFFTBytes = new byte[1024];
        long[] quietFrame = frameColour(visualizer);
        assertDiffer(loudFrame, quietFrame);
    }

    /** With the mic on (paid) the colours follow the microphone's samples. */
    @Test
    public void micColoursFollowTheMicrophone() {
        // Seed 1 gives the same noise on every run.
        Random noise = new Random(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++)
                    audioData[offsetInShorts + i] = (short) (amplitude * (2 * noise.nextDouble() - 1));
                return sizeInShorts;
            }
        });
        // Set before the visualizer starts, so it is built paid and with the microphone on.
        MainMenuActivity.paid = true;
        SettingsHandlerC.mic = true;
        VisualizerActivity visualizer = startVisualizer();

        amplitude = 32000;
        long[] loudFrame = frameColour(visualizer);
        amplitude = 0;
        long[] quietFrame = frameColour(visualizer);
        assertDiffer(loudFrame, quietFrame);
    }

    @Test
    public void fftFindsTheToneOfASine() {
        double[] samples = new double[256];
        for (int i = 0; i < samples.length; i++)
            samples[i] = Math.sin(2 * Math.PI * 10 * i / samples.length);
        new RealDoubleFFT(samples.length).ft(samples);
        int peak = 0;
        double peakMagnitude = 0;
        for (int k = 1; k < samples.length / 2; k++) {
            // Bin k's real and imaginary parts are read from indexes 2k-1 and 2k, after the DC
            // term at index 0.
            double magnitude = Math.hypot(samples[2 * k - 1], samples[2 * k]);
            if (magnitude > peakMagnitude) {
                peak = k;
                peakMagnitude = magnitude;
            }
        }
        assertEquals(10, peak);
        // An unscaled transform of a unit sine gives N/2 = 128 at its bin.
        assertEquals(128, peakMagnitude, 1e-6);
    }
}

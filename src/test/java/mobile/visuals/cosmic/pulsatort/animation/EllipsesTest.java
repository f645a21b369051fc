/*
 * Drives MagicEllipses directly with fixed ellipse settings and compares pixel statistics of the
 * frame drawn after a number of warm-up frames. setUp resets the statics and then pins shape,
 * sizes, limits and colour so that every run draws the same frames. Each frame call builds a new
 * animation, so runs only share state through SettingsHandlerC's statics.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsesTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
        MainMenuActivity.type = 2;
        SettingsHandlerC.eShape = 1;
        SettingsHandlerC.xSize = 4;
        SettingsHandlerC.ySize = 6;
        SettingsHandlerC.eStop = 4;
        SettingsHandlerC.max = 50;
        SettingsHandlerC.plus = 2;
        SettingsHandlerC.nomusiccolor = 13;
    }

    /** TestState.pixelSums of the frame drawn after the given number of frames. */
    private static long[] frame(int frames) {
        // A new instance per call means that frame(10) and frame(300) both start from the first
        // frame and differ only in the number of warm-up draws.
        MagicEllipses ellipses = new MagicEllipses(RuntimeEnvironment.getApplication());
        ellipses.onSurfaceChanged(640, 400);
        Canvas scratch = new Canvas(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++)
            ellipses.doDraw(scratch);
        // The measured frame goes to a fresh transparent bitmap, so only what this one draw paints
        // is counted, not marks that earlier frames left on the scratch canvas.
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        ellipses.doDraw(new Canvas(bitmap));
        return TestState.pixelSums(bitmap);
    }

    /** The pattern grows through a pulse: more pixels are lit late in the climb than early. */
    @Test
    public void ellipsesGrowThroughAPulse() {
        long early = frame(10)[3];
        long late = frame(300)[3];
        assertTrue(early + " vs " + late, early > 0 && late > early * 2);
    }

    @Test
    public void ellipseSettingsChangeTheDrawing() {
        // Both runs draw 150 frames, and lowering max from 50 to 6 must leave fewer than half as
        // many lit pixels.
        long[] many = frame(150);
        SettingsHandlerC.max = 6;
        long[] few = frame(150);
        assertTrue(many[3] + " vs " + few[3], many[3] > few[3] * 2);

        SettingsHandlerC.max = 50;
        SettingsHandlerC.nomusiccolor = 0;
        long[] red = frame(150);
        SettingsHandlerC.nomusiccolor = 7;
        long[] green = frame(150);
        // Colour is judged by the ratio of channel totals, so nomusiccolor 0 must give more than
        // twice as much red as green, and 7 the reverse, at any brightness.
        assertTrue(red[0] > 2 * red[1] && green[1] > 2 * green[0]);
    }
}

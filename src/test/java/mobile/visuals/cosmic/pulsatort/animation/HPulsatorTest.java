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

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HPulsatorTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
        HPulsator.updateShape = false;
    }

    /** In portrait a crystal shape turns the canvas for its curve and turns it back afterwards. */
    @Test
    public void crystalShapeLeavesTheCanvasUnturned() {
        SettingsHandlerC.hypnoticShape = 22;
        HPulsator pulsator = new HPulsator(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 640, Bitmap.Config.ARGB_8888));
        pulsator.doDraw(canvas);
        assertTrue(canvas.getMatrix().isIdentity());
    }

    /** In the two-curve mode the second curve stays hidden until its fade-in begins. */
    @Test
    public void secondCurveStaysHiddenBeforeItsFadeIn() {
        SettingsHandlerC.hypnoticShape = 28;
        HPulsator pulsator = new HPulsator(RuntimeEnvironment.getApplication());
        // The two curves take turns, so one of two frames would show the second curve.
        for (int frame = 0; frame < 2; frame++) {
            Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
            pulsator.doDraw(new Canvas(bitmap));
            long[] sum = TestState.pixelSums(bitmap);
            long brightness = (sum[0] + sum[1] + sum[2]) / Math.max(1, sum[3]);
            assertTrue("mean brightness " + brightness, brightness < 30);
        }
    }
}

/*
 * Creates LiveWallpaperService and asks it for one engine per wallpaper type, checking which
 * animation class it picks and that sixty frames light more than a thousand pixels. The type is
 * set before onCreateEngine because the engine picks its animation at that point. Visibility is
 * turned on before drawing and off at the end of each pass, so the first engine is put to rest
 * before the second one is made.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.animation.HPulsator;
import mobile.visuals.cosmic.pulsatort.animation.MagicEllipses;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /** An engine, created as the system would, draws the animation of the wallpaper's type. */
    @Test
    public void engineDrawsPulsatorAndEllipses() {
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        for (int type = 3; type <= 4; type++) {
            MainMenuActivity.type = type;
            LiveWallpaperService.AnimationEngine engine = (LiveWallpaperService.AnimationEngine) service.onCreateEngine();
            assertTrue(type == 3 ? engine.animation instanceof HPulsator : engine.animation instanceof MagicEllipses);
            engine.onVisibilityChanged(true);
            TestState.idle();
            Bitmap bitmap = Bitmap.createBitmap(400, 640, Bitmap.Config.ARGB_8888);
            // onSurfaceChanged is called directly with the portrait bitmap size, so the animation
            // lays out for 400 by 640 whatever surface the engine has.
            engine.animation.onSurfaceChanged(400, 640);
            for (int i = 0; i < 60; i++)
                engine.animation.doDraw(new Canvas(bitmap));
            long lit = TestState.pixelSums(bitmap)[3];
            assertTrue("type " + type + ": " + lit, lit > 1000);
            engine.onVisibilityChanged(false);
        }
    }
}

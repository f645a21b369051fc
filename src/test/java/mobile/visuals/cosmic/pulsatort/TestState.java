/*
 * Puts the app's static fields back to their start values between Robolectric tests, starts the
 * app the way the system would, and offers helpers that measure drawn frames and drain the main
 * looper. Tests call reset first, so startApp begins from these values rather than from whatever
 * an earlier test left. pixelSums gives totals that tests compare between frames rather than exact
 * colours.
 */
package mobile.visuals.cosmic.pulsatort;

import android.graphics.Bitmap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MicActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MyService;
import mobile.visuals.cosmic.pulsatort.contexts.VisualizerActivity;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;
import mobile.visuals.cosmic.pulsatort.musicvisualization.VisualizerHandler;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

/** Test helper: the app keeps its state in statics, which outlive a Robolectric test. */
public final class TestState {
    public static void reset() throws Exception {
        MainMenuActivity.paid = false;
        MainMenuActivity.type = 1;
        MainMenuActivity.adMC = false;
        MainMenuActivity.adMic = false;
        MainMenuActivity.mAd = null;
        MainMenuActivity.musicHandlerRadio = null;
        MainMenuActivity.g_BaseActivity = null;
        MainMenuActivity.currentFtueState = null;
        MainMenuActivity.statesQueue.clear();
        SettingsHandlerC.mic = false;
        SettingsHandlerC.musicAllowed = false;
        SettingsHandlerC.micsens = 1150;
        SettingsHandlerC.micsensChange = false;
        SettingsHandlerC.musiccolor = 1;
        SettingsHandlerC.currentActivity = 0;
        RadioFragmentActivity.radioChosen = false;
        RadioFragmentActivity.radioBackground = false;
        VisualizerActivity.pressedPause = false;
        VisualizerActivity.newFile = false;
        VisualizerActivity.setPlay = false;
        VisualizerActivity.visualizeFocus = false;
        VisualizerHandler.mFFTBytes = null;
        MicActivity.adMicChanged = false;
        MyService.instance = null;
        MyService.activityChanging = false;
        MusicHandlerRadio.state = 0;
        MusicHandlerRadio.songsList = null;
        PrefsFragment.m_currentInstance = null;
        // The player handler singleton is private, so it is cleared through reflection, and
        // set(null, null) passes no instance because the field is static.
        Field handler = ExoPlayerHandler.class.getDeclaredField("m_exoplayerHandler");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    /** The launcher, and MyService as the system would start it (its start builds the player). */
    public static MainMenuActivity startApp() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // create then startCommand(0, 0) runs the service's onCreate and onStartCommand with flags
        // 0 and start id 0.
        Robolectric.buildService(MyService.class).create().startCommand(0, 0);
        idle();
        return menu;
    }

    /** Red, green and blue summed over a frame, and the number of pixels that are not black. */
    public static long[] pixelSums(Bitmap bitmap) {
        // Slots 0 to 2 hold the red, green and blue totals and slot 3 the count of non-black
        // pixels; for an all-white 640 by 400 frame each channel totals 256000 times 255, which is
        // 65280000.
        long[] sum = new long[4];
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // ARGB_8888 packs alpha, red, green and blue from the high byte to the low one, so
                // 0xFF336699 gives red 0x33, green 0x66 and blue 0x99.
                sum[0] += (p >> 16) & 255;
                sum[1] += (p >> 8) & 255;
                sum[2] += p & 255;
                // Masking off alpha means a transparent black pixel and an opaque black one both
                // count as unlit.
                if ((p & 0xFFFFFF) != 0)
                    sum[3]++;
            }
        return sum;
    }

    public static void idle() {
        // Ten passes are run so that work queued while an earlier pass runs also gets its turn;
        // tasks delayed into the future stay queued unless the clock is advanced.
        for (int i = 0; i < 10; i++)
            ShadowLooper.idleMainLooper();
    }
}

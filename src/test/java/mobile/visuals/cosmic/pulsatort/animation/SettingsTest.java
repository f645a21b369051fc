/*
 * Opens LiveWallpaperSettings under Robolectric and drives its preferences through
 * PrefsFragment.m_currentInstance, checking the values that SettingsHandlerC and MagicEllipses
 * pick up and which screen unpaid users see. Each test first resets the statics and starts the app
 * as TestState.startApp does. Every lookup goes through m_currentInstance, so it reaches the
 * fragment of the activity or nested screen opened last.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.contexts.LiveWallpaperSettings;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
        TestState.startApp();
    }

    /** Picking a shape, a nested colour theme or an ellipse setting reaches SettingsHandlerC. */
    @Test
    public void changedPreferenceReachesSettingsAndNextFrame() {
        // paid is set before the settings activity is built, so the full screen with
        // preference_shape appears.
        MainMenuActivity.paid = true;
        HPulsator pulsator = new HPulsator(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // The first draw uses the default shape, so the draw after setValue("5") shows the change
        // reaching a pulsator that is already running: ratio1 becomes 72.
        pulsator.doDraw(canvas);
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();

        ((ListPreference) PrefsFragment.m_currentInstance.findPreference("preference_shape")).setValue("5");
        assertEquals(5, SettingsHandlerC.hypnoticShape);
        pulsator.doDraw(canvas);
        assertEquals(72, pulsator.ratio1);

        // The nested colour screen opens in the same activity.
        PrefsFragment.m_currentInstance.findPreference("colors_screen").performClick();
        // performClick only queues the fragment change, and executePendingTransactions runs it
        // now, so the colour screen is current before musiccolor is looked up.
        settings.getSupportFragmentManager().executePendingTransactions();
        ((ListPreference) PrefsFragment.m_currentInstance.findPreference("musiccolor")).setValue("61");
        assertEquals(61, SettingsHandlerC.musiccolor);

        MainMenuActivity.type = 2;
        // The flag is cleared first, so the later assertTrue shows that the eshape change itself
        // set it.
        MagicEllipses.updateShapeE = false;
        // A new settings activity is built because the screen shown depends on type, which is read
        // when the activity is built.
        Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        ((ListPreference) PrefsFragment.m_currentInstance.findPreference("preference_eshape")).setValue("3");
        assertEquals(3, SettingsHandlerC.eShape);
        assertTrue(MagicEllipses.updateShapeE);
    }

    /** Unpaid users without the ad reward get the locked screen of each type, the others the full one. */
    @Test
    public void lockedScreenUntilPaidOrRewarded() {
        for (int type = 1; type <= 4; type++) {
            for (int unlock = 0; unlock < 3; unlock++) {
                MainMenuActivity.type = type;
                // unlock 0 leaves both flags false, 1 sets paid only and 2 sets adMC only, so each
                // type is seen both locked and unlocked each way.
                MainMenuActivity.paid = unlock == 1;
                MainMenuActivity.adMC = unlock == 2;
                Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
                PreferenceFragmentCompat screen = PrefsFragment.m_currentInstance;
                String message = "type " + type + " unlock " + unlock;
                assertEquals(message, unlock == 0, screen.findPreference("purchaseApp") != null);
                // Odd types check preference_shape and even ones preference_eshape; isEnabled is
                // called with no null check, so the locked screen must still hold the entry, only
                // disabled.
                assertEquals(message, unlock != 0, screen.findPreference(type % 2 == 1 ? "preference_shape" : "preference_eshape").isEnabled());
            }
        }

        // A watched ad unlocks the settings.
        MainMenuActivity.type = 1;
        MainMenuActivity.paid = MainMenuActivity.adMC = false;
        Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        // The ad is marked loaded before the click, and the looper is drained afterwards so that
        // work the click posted has run before adMC is checked.
        MainMenuActivity.mAd.markLoaded();
        PrefsFragment.m_currentInstance.findPreference("watchAd").performClick();
        TestState.idle();
        assertTrue(MainMenuActivity.adMC);
        // After the reward, the fragment now on screen has an enabled shape entry while paid stays
        // false, so the unlock comes from adMC alone.
        assertNotNull(PrefsFragment.m_currentInstance.findPreference("preference_shape"));
        assertTrue(PrefsFragment.m_currentInstance.findPreference("preference_shape").isEnabled());
        assertFalse(MainMenuActivity.paid);
    }
}

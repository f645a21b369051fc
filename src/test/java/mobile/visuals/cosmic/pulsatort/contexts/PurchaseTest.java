/*
 * Checks how the paid flag gets set. The buy button alone leaves it unset. A delivered purchase of
 * InappHandler.SKU sets and persists it, from either the launcher or the wallpaper settings
 * screen. A watched ad unlocks the mic screen without making the user paid. Restarts are simulated
 * with TestState.reset followed by startApp.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import androidx.preference.Preference;

import com.android.billingclient.api.Purchase;
import com.biswagames.libiap.billing.InappHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void buyStaysUnpaid() throws Exception {
        MainMenuActivity menu = TestState.startApp();
        // Clicking buy with no purchase delivered must not set paid, either before or after a
        // restart.
        menu.findViewById(R.id.buyButton).performClick();
        assertFalse(MainMenuActivity.paid);
        TestState.reset();
        TestState.startApp();
        assertFalse(MainMenuActivity.paid);
    }

    /** Each screen that takes a purchase persists paid where the launcher reads it. */
    @Test
    public void deliveredPurchaseSetsPaidAndSurvivesRestart() throws Exception {
        for (Class<? extends InAppActivity> screen : java.util.Arrays.<Class<? extends InAppActivity>>asList(MainMenuActivity.class, LiveWallpaperSettings.class)) {
            TestState.reset();
            // Clears the file the paid flag is saved in, so the first screen's purchase cannot let
            // the second screen pass.
            RuntimeEnvironment.getApplication().getSharedPreferences(SettingsHandlerC.PREFERENCES, 0).edit().clear().commit();
            TestState.startApp();
            InAppActivity activity = Robolectric.buildActivity(screen).setup().get();
            // A purchase of any other product is ignored.
            activity.onPurchasesUpdated(Collections.singletonList(new Purchase("another_item")));
            assertFalse(MainMenuActivity.paid);
            activity.onPurchasesUpdated(Collections.singletonList(new Purchase(InappHandler.SKU)));
            assertTrue(MainMenuActivity.paid);
            // After a purchase, the screen starts the launcher.
            assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            TestState.reset();
            TestState.startApp();
            // The screen's name tells which one failed to persist the flag.
            assertTrue(screen.getSimpleName(), MainMenuActivity.paid);
        }
    }

    /** An ad that is not loaded gives a toast; a loaded one, watched, unlocks the mic screen. */
    @Test
    public void watchedAdUnlocksMicScreen() {
        TestState.startApp();
        MicActivity mic = Robolectric.buildActivity(MicActivity.class).setup().get();
        Preference watchAd = PrefsFragment.m_currentInstance.findPreference("watchAd");
        assertFalse(PrefsFragment.m_currentInstance.findPreference("switch_preference_m1").isEnabled());

        watchAd.performClick();
        // No ad is loaded yet, so the click only shows this toast.
        assertEquals("Couldn't load ads, check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(MainMenuActivity.adMic);

        // After markLoaded, the same click goes through to the ad.
        MainMenuActivity.mAd.markLoaded();
        watchAd.performClick();
        // Runs the work the ad posted before its effect is checked.
        TestState.idle();
        assertTrue(MainMenuActivity.adMic);
        assertFalse(MainMenuActivity.paid);
        assertNotNull(PrefsFragment.m_currentInstance.findPreference("micsens"));
        // Now the sensitivity entry is present and the ad entry is gone.
        assertNull(PrefsFragment.m_currentInstance.findPreference("watchAd"));
        assertTrue(PrefsFragment.m_currentInstance.findPreference("switch_preference_m1").isEnabled());
    }
}

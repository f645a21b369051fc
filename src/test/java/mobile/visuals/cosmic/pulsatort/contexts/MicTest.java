/*
 * Exercises the microphone settings screen through the PrefsFragment instance it shows. For a paid
 * user, the switch updates SettingsHandlerC.mic, its own title and the stored preference, and the
 * sensitivity list reaches SettingsHandlerC. An unpaid user with PREFERENCE_FREEC false sees only
 * the purchase entry and a disabled switch.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MicTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void switchSavesMicAndSensitivityReachesSettings() throws Exception {
        TestState.startApp();
        // Set after startApp, which loads paid from preferences at start, so the screen is built
        // as paid.
        MainMenuActivity.paid = true;
        MicActivity mic = Robolectric.buildActivity(MicActivity.class).setup().get();
        SwitchPreference micSwitch = PrefsFragment.m_currentInstance.findPreference("switch_preference_m1");

        micSwitch.performClick();
        assertTrue(SettingsHandlerC.mic);
        assertTrue(micSwitch.isChecked());
        assertEquals(mic.getString(R.string.mic3), micSwitch.getTitle());
        // The default of false makes this pass only if true was actually stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mic).getBoolean(SettingsHandlerC.PREFERENCE_MIC, false));

        // SettingsHandlerC ignores a change that follows the previous one within 100 ms.
        Thread.sleep(150);
        ListPreference sensitivity = PrefsFragment.m_currentInstance.findPreference("micsens");
        // The string value is parsed into the integer micsens, and the change is flagged.
        sensitivity.setValue("2000");
        assertEquals(2000, SettingsHandlerC.micsens);
        assertTrue(SettingsHandlerC.micsensChange);

        // Waits again past the 100 ms window so this click is not dropped as following the
        // sensitivity change too closely.
        Thread.sleep(150);
        micSwitch.performClick();
        assertFalse(SettingsHandlerC.mic);
        assertEquals(mic.getString(R.string.mic1), micSwitch.getTitle());
        // The default is true here, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mic).getBoolean(SettingsHandlerC.PREFERENCE_MIC, true));
    }

    @Test
    public void unpaidGetsFreeScreen() {
        // Written before startApp so the launcher starts with that value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingsHandlerC.PREFERENCE_FREEC, false).commit();
        TestState.startApp();
        Robolectric.buildActivity(MicActivity.class).setup();
        assertNotNull(PrefsFragment.m_currentInstance.findPreference("purchaseApp"));
        assertNull(PrefsFragment.m_currentInstance.findPreference("watchAd"));
        assertNull(PrefsFragment.m_currentInstance.findPreference("micsens"));
        assertFalse(PrefsFragment.m_currentInstance.findPreference("switch_preference_m1").isEnabled());

        PrefsFragment.m_currentInstance.findPreference("purchaseApp").performClick();
        // Clicking the purchase entry alone does not set paid.
        assertFalse(MainMenuActivity.paid);
    }
}

/*
 * Drives the launcher activity under Robolectric. It checks which screen each menu button starts
 * and what MainMenuActivity.type each click records, and that channel and mic values committed to
 * the default preferences are loaded at start. It also follows how the FTUEStates steps and the
 * paid flag advance and persist. Each test begins with TestState.reset, and a reset followed by
 * TestState.startApp serves as a restart, so only what was committed to preferences carries across
 * it.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void launcherOpensEachScreen() {
        // startApp returns the launcher and, as the next asserts show, leaves the static radio
        // handler and the service instance set.
        MainMenuActivity menu = TestState.startApp();
        assertNotNull(MainMenuActivity.musicHandlerRadio);
        assertNotNull(MyService.instance);

        // getNextStartedActivity hands out each started intent once, in order, so each check reads
        // the intent from the click just before it.
        menu.findViewById(R.id.ellipsesButton).performClick();
        assertEquals(VisualizerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, MainMenuActivity.type);

        menu.findViewById(R.id.pulsatorWallpaperButton).performClick();
        // The wallpaper button starts the system live wallpaper picker, preset to this app's
        // LiveWallpaperService, instead of one of the app's activities.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(menu, LiveWallpaperService.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(3, MainMenuActivity.type);

        menu.findViewById(R.id.radioButton).performClick();
        assertEquals(RadioFragmentActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoresPersistedStateAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both values are stored before startApp reads them.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SettingsHandlerC.PREFERENCE_channelint, 5).putBoolean(SettingsHandlerC.PREFERENCE_MIC, true).commit();
        TestState.startApp();
        assertEquals(5, SettingsHandlerC.channel);
        // The stream link is derived from the restored channel; only its ending is checked.
        assertTrue(SettingsHandlerC.radioLink.endsWith(":8994/stream"));
        assertTrue(SettingsHandlerC.mic);
    }

    /** A saved tutorial step and the paid flag come back after a restart. */
    @Test
    public void tutorialStepAndPaidSurviveRestart() throws Exception {
        MainMenuActivity menu = TestState.startApp();
        // A fresh start is at the RADIO_ACTIVITY step, and the menu marks the matching button
        // yellow.
        assertEquals(MainMenuActivity.FTUEStates.RADIO_ACTIVITY.name(), MainMenuActivity.currentFtueState);
        assertEquals(Color.YELLOW, ((Button) menu.findViewById(R.id.radioButton)).getCurrentTextColor());

        // Leaving the radio screen ends the radio step.
        Robolectric.buildActivity(RadioFragmentActivity.class).setup().get().onBackPressed();
        assertEquals(MainMenuActivity.FTUEStates.SETTINGS.name(), MainMenuActivity.currentFtueState);

        TestState.reset();
        menu = TestState.startApp();
        // The step reached before the restart is read back, and the highlight moves from the radio
        // button to the settings button.
        assertEquals(MainMenuActivity.FTUEStates.SETTINGS.name(), MainMenuActivity.currentFtueState);
        assertEquals(Color.YELLOW, ((Button) menu.findViewById(R.id.settingsButton)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) menu.findViewById(R.id.radioButton)).getCurrentTextColor());

        // Opening the settings ends the settings step; the menu marks Buy next.
        Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        // A new menu is built so that the step set by the settings screen is read when it is
        // created.
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(MainMenuActivity.FTUEStates.PAID.name(), MainMenuActivity.currentFtueState);
        assertEquals(Color.YELLOW, ((Button) menu.findViewById(R.id.buyButton)).getCurrentTextColor());

        // The paid flag lives in the SettingsHandlerC.PREFERENCES file, not in the default
        // preferences used above.
        menu.getSharedPreferences(SettingsHandlerC.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("PREFERENCE_PAID", true).commit();
        TestState.reset();
        menu = TestState.startApp();
        assertTrue(MainMenuActivity.paid);
        // Once paid, the tutorial has no current step and the buy button is hidden.
        assertNull(MainMenuActivity.currentFtueState);
        assertFalse(menu.findViewById(R.id.buyButton).isShown());
    }
}

/*
 * Checks how SettingsHandlerC reads preferences and how it maps channel numbers to links. The
 * "test" preferences file is empty at first, so each onChange call sees only missing keys until
 * the test writes some. The radio host comes from a system property, which tearDown clears because
 * system properties outlive a single test.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsHandlerCTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty(SettingsHandlerC.RADIO_HOST);
    }

    /** Missing keys give the sentinels, which each mode turns into its own defaults. */
    @Test
    public void sentinelsBecomeDefaults() {
        SettingsHandlerC handler = new SettingsHandlerC(context, false);
        MainMenuActivity.type = 1;
        handler.onChangeHP(prefs);
        assertEquals(30f, SettingsHandlerC.loopDelay, 0f);
        assertEquals(10, SettingsHandlerC.hypnoticShape);
        assertEquals(0, SettingsHandlerC.freq);

        MainMenuActivity.type = 2;
        handler.onChangeE(prefs);
        assertEquals(15f, SettingsHandlerC.loopDelay, 0f);
        assertEquals(50, SettingsHandlerC.max);
        assertEquals(100, SettingsHandlerC.eShape);
        assertEquals(13, SettingsHandlerC.nomusiccolor);

        // commit writes synchronously, so the next onChangeE already sees the new values; they are
        // stored as strings and come back as ints, so "10" becomes max 10.
        prefs.edit().putString("preference_max", "10").putString("preference_plus", "5").commit();
        handler.onChangeE(prefs);
        assertEquals(10, SettingsHandlerC.max);
        assertEquals(5, SettingsHandlerC.plus);
    }

    /** The radio host setting moves every link to that host and keeps its port and path. */
    @Test
    public void radioHostSettingKeepsPort() {
        // With no host property set, the channel keeps its built-in host, and channel 5 ends in
        // port 8994 and path /stream.
        SettingsHandlerC.chooseChannel(5);
        assertEquals("http://203.0.113.10:8994/stream", SettingsHandlerC.radioLink);
        // The property key is the RADIO_HOST constant itself; once it is set, only the host of
        // channel 5 changes, and port 8994 and the /stream path stay.
        System.setProperty(SettingsHandlerC.RADIO_HOST, "127.0.0.1");
        SettingsHandlerC.chooseChannel(5);
        assertEquals("http://127.0.0.1:8994/stream", SettingsHandlerC.radioLink);
        // Channels 48 and 47 show that whatever follows the port is kept exactly: no path for 48
        // and a lone slash for 47.
        SettingsHandlerC.chooseChannel(48);
        assertEquals("http://127.0.0.1:8306", SettingsHandlerC.radioLink);
        SettingsHandlerC.chooseChannel(47);
        assertEquals("http://127.0.0.1:8148/", SettingsHandlerC.radioLink);
    }
}

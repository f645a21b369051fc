/*
 * Checks that clicking the purchase preference on the Mic screen logs exactly one SELECT_CONTENT
 * analytics event whose item id names the action and screen. A Robolectric shadow replaces
 * FirebaseAnalytics.logEvent and records each event into a static list, which the test clears
 * before clicking and then compares whole.
 */
package mobile.visuals.cosmic.pulsatort.utilities;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.contexts.MicActivity;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;

import static org.junit.Assert.assertEquals;

/**
 * Without a Firebase project Analytics drops every event before it logs it, so the events are
 * observed where they enter Firebase: FirebaseAnalytics.logEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatisticsTest.LoggedEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class StatisticsTest {
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static, so entries outlive a single activity and must be cleared before the action under
         * test.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Stores the event name and ITEM_ID joined by one space, which is the shape the
            // assertion builds.
            events.add(name + " " + params.getString(FirebaseAnalytics.Param.ITEM_ID));
        }
    }

    @Test
    public void screenActionLogsItsMessage() throws Exception {
        TestState.reset();
        TestState.startApp();
        Robolectric.buildActivity(MicActivity.class).setup();
        // Drops events logged during app and activity startup, so only the click's events remain.
        LoggedEvents.events.clear();
        PrefsFragment.m_currentInstance.findPreference("purchaseApp").performClick();
        assertEquals(List.of(FirebaseAnalytics.Event.SELECT_CONTENT + " $$$ from Mic"), LoggedEvents.events);
    }
}

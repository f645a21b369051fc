package mobile.visuals.cosmic.pulsatort.utilities;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a screen action as an analytics event that carries its message, the way SettingsHandlerC
 * logs a channel change.
 */
public class StatisticsHandler {
    private final FirebaseAnalytics mFirebaseAnalytics;

    public StatisticsHandler(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void statistics(String message) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, message);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Statistics");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}

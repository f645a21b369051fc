/*
 * Acts as the launcher and holds static state that the other screens and the wallpaper read: the
 * paid flag, the chosen visual type, the shared radio handler and the current base activity.
 * onCreate restores persisted flags and settings, creates the music handler and the rewarded ad
 * once per process, and wires the buttons. The visual and wallpaper buttons set type before
 * starting the next screen, which reads it when it is created. For unpaid users the tutorial steps
 * run in enum order, RADIO_ACTIVITY, SETTINGS, PAID, and onResume marks the current step's button.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.biswagames.libiap.billing.InappHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.LinkedList;
import java.util.Queue;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

/**
 * The launcher. Holds the state that every screen reads, restores what the screens persist, and
 * leads unpaid users through the first-run tutorial, whose current step is marked on its button.
 */
public class MainMenuActivity extends InAppActivity {
    public static boolean paid;
    /**
     * 1 and 2 are the Pulsator and Ellipses visualizers, 3 and 4 the matching wallpapers; 1 holds
     * until a button sets it.
     */
    public static int type = 1;
    public static boolean adMC;
    public static boolean adMic;
    public static boolean freeCountry;
    public static boolean startOtherActivities;
    public static RewardedVideoAd mAd;
    public static MusicHandlerRadio musicHandlerRadio;
    public static IBaseActivity g_BaseActivity;

    public enum FTUEStates {RADIO_ACTIVITY, SETTINGS, PAID}

    /**
     * Tutorial steps still to do, current one at the head; static, so onCreate rebuilds it from
     * the saved step.
     */
    public static final Queue<FTUEStates> statesQueue = new LinkedList<>();
    /**
     * Null once paid, which leaves every tutorial button white.
     */
    public static String currentFtueState;
    public static SharedPreferences.Editor editor;
    private static final String PREFERENCE_FTUE = "sLxxxs1gZ";
    private static final String PREFERENCE_PAID = "PREFERENCE_PAID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        g_BaseActivity = this;

        SharedPreferences settings = getSharedPreferences(SettingsHandlerC.PREFERENCES, MODE_PRIVATE);
        // paid comes from the app's own preferences file, the other values from the default
        // preferences.
        paid = settings.getBoolean(PREFERENCE_PAID, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SettingsHandlerC.mic = prefs.getBoolean(SettingsHandlerC.PREFERENCE_MIC, false);
        SettingsHandlerC.channel = prefs.getInt(SettingsHandlerC.PREFERENCE_channelint, SettingsHandlerC.channel);
        SettingsHandlerC.chooseChannel(SettingsHandlerC.channel);
        RadioFragmentActivity.radioChosen = prefs.getBoolean(SettingsHandlerC.PREFERENCE_RADIO_CHOSEN, false);
        RadioFragmentActivity.radioBackground = prefs.getBoolean(SettingsHandlerC.PREFERENCE_RADIO_BACKGROUND, false);
        freeCountry = prefs.getBoolean(SettingsHandlerC.PREFERENCE_FREEC, true);

        // The tutorial queue holds the saved step and the steps after it.
        editor = settings.edit();
        currentFtueState = paid ? null : settings.getString(PREFERENCE_FTUE, FTUEStates.RADIO_ACTIVITY.name());
        // Clearing first keeps a re-created activity from adding the steps twice.
        statesQueue.clear();
        // Steps at or after the saved one by enum order: a saved SETTINGS gives SETTINGS, PAID;
        // with nothing saved, all three from RADIO_ACTIVITY.
        if (currentFtueState != null)
            for (FTUEStates state : FTUEStates.values())
                if (state.compareTo(FTUEStates.valueOf(currentFtueState)) >= 0)
                    statesQueue.add(state);

        // Static, so the music handler and the ad below are made once per process and reused when
        // the menu is created again.
        if (musicHandlerRadio == null)
            musicHandlerRadio = MusicHandlerRadio.getMusicHandlerRadio(this);
        startService(new Intent(this, MyService.class));
        if (mAd == null) {
            mAd = new RewardedVideoAd();
            mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
        }
        // The purchase handler exists only for unpaid users, who are the only ones shown the buy
        // button.
        if (!paid) {
            inappHandler = new InappHandler(this);
            inappHandler.SetPurchaseListener(this);
        }

        findViewById(R.id.pulsatorButton).setOnClickListener(v -> startVisualizer(1));
        findViewById(R.id.ellipsesButton).setOnClickListener(v -> startVisualizer(2));
        findViewById(R.id.pulsatorWallpaperButton).setOnClickListener(v -> chooseWallpaper(3));
        findViewById(R.id.ellipsesWallpaperButton).setOnClickListener(v -> chooseWallpaper(4));
        findViewById(R.id.radioButton).setOnClickListener(v -> startActivity(new Intent(this, RadioFragmentActivity.class)));
        findViewById(R.id.micButton).setOnClickListener(v -> startActivity(new Intent(this, MicActivity.class)));
        findViewById(R.id.settingsButton).setOnClickListener(v -> startActivity(new Intent(this, LiveWallpaperSettings.class)));
        findViewById(R.id.buyButton).setOnClickListener(v -> inappHandler.purchaseRequest(this));
        findViewById(R.id.buyButton).setVisibility(paid ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        g_BaseActivity = this;
        // 0 marks the menu as the foreground screen; VisualizerActivity sets 1.
        SettingsHandlerC.currentActivity = 0;
        // Opening the settings ends the SETTINGS step.
        if (FTUEStates.SETTINGS.name().equals(currentFtueState) && LiveWallpaperSettings.settingsStarted) {
            statesQueue.remove(FTUEStates.SETTINGS);
            // By the queue's order the step after SETTINGS is PAID; saving it makes the tutorial
            // resume there after a restart.
            currentFtueState = statesQueue.peek().name();
            editor.putString(PREFERENCE_FTUE, currentFtueState).apply();
        }
        markButton(R.id.radioButton, FTUEStates.RADIO_ACTIVITY);
        markButton(R.id.settingsButton, FTUEStates.SETTINGS);
        markButton(R.id.buyButton, FTUEStates.PAID);
    }

    /**
     * Yellow for the button of the current step, white for the rest.
     */
    private void markButton(int id, FTUEStates state) {
        ((Button) findViewById(id)).setTextColor(state.name().equals(currentFtueState) ? Color.YELLOW : Color.WHITE);
    }

    private void startVisualizer(int visualizerType) {
        type = visualizerType;
        startActivity(new Intent(this, VisualizerActivity.class));
    }

    /**
     * Type is set before opening the system live wallpaper picker with this app's service
     * preselected, since the engine reads type when it is created.
     */
    private void chooseWallpaper(int wallpaperType) {
        type = wallpaperType;
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
        startActivity(intent);
    }
}

/*
 * Runs the radio screen: a pager of nine genre tabs, a floating button that starts or stops
 * playback, and, on API 26 and later, a persistent snackbar that switches background playing.
 * State is shared through statics here and in MainMenuActivity, MusicHandlerRadio,
 * VisualizerActivity and MyService. The radio choice, background mode and tab are kept in default
 * shared preferences. onPause pauses a started player and onResume resumes it, unless the user
 * left by back, is in background mode or pressed pause. correctState then sets the fab icon to
 * match playback.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.contexts.IBaseActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MyService;
import mobile.visuals.cosmic.pulsatort.contexts.VisualizerActivity;
import mobile.visuals.cosmic.pulsatort.utilities.StatisticsHandler;

public class RadioFragmentActivity extends AppCompatActivity implements IBaseActivity{
    /**
     * Preference key for the last selected tab index. It is read to restore the pager and written
     * on each tab selection.
     */
    private static final String PREFERENCE_CURRENT_ITEM = "currentitemhere";
    FloatingActionButton fab;

    /**
     * Static so RadioFragment can set it. onResume reloads it from preferences, defaulting to
     * true, and the fab needs it set to choose stopping over starting.
     */
    public static boolean radioChosen;

    private SharedPreferences settingsreal;

    private SettingsHandlerC settingshandler;
    private StatisticsHandler statisticsHandler;
    private boolean radioPlaying;

    /**
     * While true, onPause and onResume leave the player alone and the snackbar offers to turn
     * background playing off. The two handlers below toggle it and store it under radio_bg5.
     */
    public static boolean radioBackground;
    public static boolean bgChange;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    View.OnClickListener backgroundOnListener;
    View.OnClickListener backgroundOffListener;

    /**
     * Set only by onBackPressed, so the onPause that follows does not pause playback. onResume
     * clears it outside background mode.
     */
    private boolean backChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.pager);

        statisticsHandler = new StatisticsHandler(this);

        // Registers this activity as the shared IBaseActivity, whose getContext returns this
        // activity.
        MainMenuActivity.g_BaseActivity = this;

        settingshandler = new SettingsHandlerC(this, true);
        settingshandler.valuesOnCreate();

        SettingsHandlerC.currentActivity = 3;

        if (MainMenuActivity.musicHandlerRadio != null)
            MainMenuActivity.musicHandlerRadio.setRadioTabActivity(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is stopped only when a player handler exists, is playing and the radio
                // was chosen. In every other case, including a null handler, the button starts the
                // radio.
                if (ExoPlayerHandler.GetExoplayerhandler() != null && ExoPlayerHandler.GetExoplayerhandler().isPlaying() && radioChosen)
                    stopRadio();
                else startRadio(editor);
            }
        });

        handleSnackBar(editor);

        // Runs after the fab is found, since the adapter hands this fab to every tab fragment it
        // creates.
        configureTablayout(prefs, viewPager);
    }

    private void handleSnackBar(final SharedPreferences.Editor editor) {
        // startForegroundService exists only from API 26, so older devices get no background-play
        // snackbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundOffListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnOffBackgroundplaying(editor);
                }
            };

            backgroundOnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnOnBackgroundplaying(editor);
                }
            };

            // The snackbar stays until dismissed and offers the opposite of the current mode. Each
            // handler shows the opposite snackbar after switching.
            if (radioBackground) {
                Snackbar.make(getWindow().getDecorView().getRootView(), R.string.bgpl4, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.bgpl5, backgroundOffListener).show();
            } else {
                Snackbar.make(getWindow().getDecorView().getRootView(), R.string.radioo2, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.bgpl2, backgroundOnListener).show();
            }

        }
    }

    private void startRadio(SharedPreferences.Editor editor) {
        radioChosen = true;

        editor.putBoolean("radio_chosen_in_the_hood", true);
        editor.apply();

        if (MainMenuActivity.musicHandlerRadio != null) {
            // The pause icon is set only when a radio music handler exists. Without one, a test
            // toast may show and the icon is left unchanged.
            MainMenuActivity.musicHandlerRadio.changeChannel();
            if (fab != null)
                fab.setImageResource(R.drawable.img_btn_pause);
        }
        else if (MusicHandlerRadio.testToast)
            Toast.makeText(RadioFragmentActivity.this, "musichandler null", Toast.LENGTH_SHORT).show();

        // Unpaid users advance the first-run steps. anotherStep itself checks that the current
        // step is RADIO_ACTIVITY.
        if (!MainMenuActivity.paid)
            if (MainMenuActivity.currentFtueState != null)
                anotherStep();

        if (statisticsHandler != null)
            statisticsHandler.statistics("Turning on radio");
    }

    private void stopRadio() {
        if (MainMenuActivity.musicHandlerRadio != null) {
            if (radioChosen) {
                // The song info and play icon change only when releasePlayer returns 1. Any other
                // result leaves the fab showing pause.
                if (MainMenuActivity.musicHandlerRadio.releasePlayer() == 1) {
                    MyService.instance.UpdateSongInfo("","");
                    if (fab != null)
                        fab.setImageResource(R.drawable.img_btn_play);
                }
            } else if (MusicHandlerRadio.testToast)
                Toast.makeText(RadioFragmentActivity.this, "radioChosen false", Toast.LENGTH_SHORT).show();
        } else if (MusicHandlerRadio.testToast)
            Toast.makeText(RadioFragmentActivity.this, "musicHandlerRadio null", Toast.LENGTH_SHORT).show();

        if (statisticsHandler != null)
            statisticsHandler.statistics("Turning off radio");
    }

    private void turnOnBackgroundplaying(SharedPreferences.Editor editor) {
        // The locks are taken once the service exists. turnOffBackgroundplaying releases them
        // whether or not the service exists.
        if (MyService.instance == null)
            return;
        // The locks are taken before the player is released and playback restarts, so the Wi-Fi
        // lock is already held when the stream starts again.
        lock();

        // The current player is released and the service is started in the foreground. startRadio
        // then asks the music handler to start the channel again.
        MyService.instance.ReleaseExoplayer();
        startForegroundService(new Intent(RadioFragmentActivity.this, MyService.class));
        startRadio(editor);
        Snackbar.make(getWindow().getDecorView()
                        .getRootView(),
                R.string.bgpl4,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.bgpl5, backgroundOffListener).show();

        radioBackground = true;
        editor.putBoolean("radio_bg5", true);
        editor.apply();
        if (statisticsHandler != null)
            statisticsHandler.statistics("Turning on bg radio");
    }

    private void turnOffBackgroundplaying(SharedPreferences.Editor editor) {
        // The isHeld checks matter because releasing a lock that is not held throws, for example a
        // wake lock whose 500 ms timeout has passed.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();

        if (MyService.instance == null)
            return;
         // Playback is stopped, then the service is started with plain startService instead of
         // startForegroundService.
         stopRadio();
         startService(new Intent(RadioFragmentActivity.this, MyService.class));
        Snackbar.make(getWindow().getDecorView()
                        .getRootView(),
                R.string.bgpl,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.bgpl2, backgroundOnListener).show();

        radioBackground = false;

        editor.putBoolean("radio_bg5", false);
        editor.apply();
        if (statisticsHandler != null)
            statisticsHandler.statistics("Turning off bgradio");
    }

    private void configureTablayout(final SharedPreferences prefs, final ViewPager viewPager) {
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tab order must match the adapter's positions 0 to 8, since a tab's index picks both the
        // pager page and the fragment created for it.
        tabLayout.addTab(tabLayout.newTab().setText("House & Techno"));
        tabLayout.addTab(tabLayout.newTab().setText("Ambient"));
        tabLayout.addTab(tabLayout.newTab().setText("Rock"));
        tabLayout.addTab(tabLayout.newTab().setText("Trance"));
        tabLayout.addTab(tabLayout.newTab().setText("80s & 90s"));
        tabLayout.addTab(tabLayout.newTab().setText("Funk & Jazz"));
        tabLayout.addTab(tabLayout.newTab().setText("Reggae"));
        tabLayout.addTab(tabLayout.newTab().setText("Country"));
        tabLayout.addTab(tabLayout.newTab().setText("Classical"));

        // The tab count, nine here, becomes the adapter's page count.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        adapter.setFab(fab);

        viewPager.setAdapter(adapter);
        // Swipes update the selected tab through this listener, while the tab listener below moves
        // the pager and saves the position, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Restores the saved tab, or the first one when nothing was stored.
        if (prefs != null)
            viewPager.setCurrentItem(prefs.getInt(PREFERENCE_CURRENT_ITEM, 0));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(PREFERENCE_CURRENT_ITEM, position);
                    editor.apply();
                }
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Each call creates fresh locks and stores them in the fields turnOffBackgroundplaying
     * releases. The Wi-Fi lock has no timeout, while the partial wake lock is acquired for 500 ms
     * and then expires by itself.
     */
    private void lock() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wm!=null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
            if (wifiLock!=null && !wifiLock.isHeld())
                wifiLock.acquire();
        }

        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        if (powerManager!=null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            if (wakeLock!=null && !wakeLock.isHeld())
                wakeLock.acquire(500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so a first visit counts as radio chosen.
        radioChosen = prefs.getBoolean("radio_chosen_in_the_hood", true);

        // In background mode the player is left alone. Otherwise PAUSED, set by onPause, is
        // resumed to STARTED, and an IllegalStateException sets ERROR instead.
        if (!radioBackground) {
            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null && !VisualizerActivity.pressedPause) {
                // Only a PAUSED player, which onPause leaves behind, is resumed. Any other state
                // just clears the service's activityChanging flag.
                if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) {
                    try {
                        MyService.instance.ResumeExoplayer();
                        MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
                    }catch(IllegalStateException e) {
                        Toast.makeText(this, "IllegalStateException onresume", Toast.LENGTH_SHORT).show();
                        MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                    }

                }
                else MyService.activityChanging = false;
            }

            backChosen = false;
        }

        // The return value is unused here; the call only syncs the fab icon with playback.
        correctState();
    }

    /**
     * Uses the same playing test as the fab click, so the icon shown always matches what the next
     * click will do.
     */
    private boolean correctState() {
        boolean radioIsPlaying = ExoPlayerHandler.GetExoplayerhandler() != null && ExoPlayerHandler.GetExoplayerhandler().isPlaying() && radioChosen;

        if (radioIsPlaying) {
            if (fab != null)
                fab.setImageResource(R.drawable.img_btn_pause);
        } else {
            if (fab != null)
                fab.setImageResource(R.drawable.img_btn_play);
        }

        return radioIsPlaying;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only when leaving by a route other than back, outside background mode, and when
        // the user has not already paused. Only STARTED moves to PAUSED, which onResume can later
        // undo.
        if (!backChosen & !radioBackground && ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null &&
                !VisualizerActivity.pressedPause) {
            if (MusicHandlerRadio.state == MusicHandlerRadio.STARTED) {
                try {
                    MyService.instance.PauseExoplayer();
                    MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
                }catch(IllegalStateException e) {
                    Toast.makeText(this, "IllegalStateException onpause", Toast.LENGTH_SHORT).show();
                    MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // backChosen keeps onPause from pausing the player, and the service's activityChanging
        // flag is set before leaving.
        backChosen = true;
        MyService.activityChanging = true;

        if (!MainMenuActivity.paid) {
            anotherStep();
            super.onBackPressed();
        }
        else super.onBackPressed();
    }

    /**
     * Advances the first-run sequence only while the current step is RADIO_ACTIVITY. The head of
     * statesQueue is removed, and the next head, if any, becomes the current step and is stored
     * under the preference key. For a queue of RADIO_ACTIVITY then S, S's name is stored and
     * becomes currentFtueState. If the queue is then empty, nothing is stored and currentFtueState
     * keeps its value.
     */
    private void anotherStep() {
        if (MainMenuActivity.currentFtueState != null && MainMenuActivity.currentFtueState.equals(MainMenuActivity.FTUEStates.RADIO_ACTIVITY.name())) {
            MainMenuActivity.FTUEStates currentState = MainMenuActivity.statesQueue.peek();
            MainMenuActivity.statesQueue.remove(currentState);
            currentState = MainMenuActivity.statesQueue.peek();
            String newVal = "";
            if (currentState != null) {
                newVal = currentState.name();
                MainMenuActivity.editor.putString("sLxxxs1gZ", newVal);
            }

            MainMenuActivity.editor.apply();
            if (currentState != null)
                MainMenuActivity.currentFtueState = newVal;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}

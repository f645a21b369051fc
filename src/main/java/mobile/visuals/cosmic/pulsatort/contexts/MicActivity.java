/*
 * Shows the microphone settings screen and picks one of three preference layouts from the shared
 * purchase and reward flags. Once the fragment has built its preferences, postPreferenceCreation
 * attaches the purchase, rewarded-video and mic-switch handlers to whatever
 * PrefsFragment.m_currentInstance holds. correctState re-syncs the switch from
 * SettingsHandlerC.mic on each resume. A rewarded video sets MainMenuActivity.adMic and recreates
 * the activity, so onCreate then loads the full layout. onPause and onResume pause and resume the
 * shared ExoPlayer through MyService and move MusicHandlerRadio.state between STARTED and PAUSED,
 * while onBackPressed marks the exit so the player keeps running across the screen change.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.biswagames.libiap.billing.InappHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;
import mobile.visuals.cosmic.pulsatort.utilities.StatisticsHandler;

public class MicActivity extends InAppActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback, PrefsFragment.OnPreferenceCreated, RewardedVideoAdListener {

    /**
     * Static and public, so it outlives this activity; here it is set true only when a loaded
     * rewarded video is about to be shown.
     */
    public static boolean adMicChanged = false;
    /**
     * The mic switch found in postPreferenceCreation; it stays null until then, which is why
     * correctState checks it.
     */
    private SwitchPreference switchPreference;
    private SettingsHandlerC settingshandler;
    /**
     * Generated view ID of the root layout; every fragment transaction on this screen replaces
     * into this container.
     */
    private int m_fragmentID;
    private StatisticsHandler statisticsHandler;
    /**
     * Set once Back leaves this screen, so the onPause that follows skips pausing the player;
     * onResume clears it again when radio is not playing in the background.
     */
    private boolean backChosen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The rewarded-video listener is attached only in free countries, the same case in which
        // the watchAd item gets wired; onDestroy detaches it whenever mAd exists.
        if (MainMenuActivity.mAd != null) {
            if (MainMenuActivity.freeCountry) {
                MainMenuActivity.mAd.setRewardedVideoAdListener(this);
            }
        }

        settingshandler = new SettingsHandlerC(this, false);
        settingshandler.valuesOnCreate();
        MainMenuActivity.startOtherActivities = false;
        SettingsHandlerC.currentActivity = 11;

        statisticsHandler = new StatisticsHandler(this);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A generated ID cannot clash with IDs from XML layouts; onPreferenceStartScreen reuses it
        // so nested screens open in the same container.
        m_fragmentID = View.generateViewId();
        linearLayout.setId(m_fragmentID);

        setContentView(linearLayout);

        // Layout choice: paid or rewarded users get micsettings; otherwise free countries get
        // micfreevideo and all others get micsettingsfree. For example, paid=false, adMic=false
        // and freeCountry=true picks micfreevideo.
        if (MainMenuActivity.paid || MainMenuActivity.adMic) {
            getSupportFragmentManager().beginTransaction().replace(m_fragmentID, PrefsFragment.newInstance(R.xml.micsettings)).commit();
        } else {
            if (MainMenuActivity.freeCountry) {
                getSupportFragmentManager().beginTransaction().replace(m_fragmentID, PrefsFragment.newInstance(R.xml.micfreevideo)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(m_fragmentID, PrefsFragment.newInstance(R.xml.micsettingsfree)).commit();
            }
        }
    }

    /**
     * Opens a nested PreferenceScreen in place: a new PrefsFragment rooted at the screen's key
     * replaces the current one in the same container and goes on the back stack, so Back returns
     * to the parent screen (see onBackPressed). Returning true tells the preference library the
     * request was handled.
     */
    @Override
    public boolean onPreferenceStartScreen(final PreferenceFragmentCompat preferenceFragmentCompat, final PreferenceScreen preferenceScreen) {

        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(m_fragmentID, fragment, preferenceScreen.getKey()).addToBackStack(null).commit();
        return true;
    }


    /**
     * Attaches click and change listeners to the preferences of the latest PrefsFragment instance.
     * It returns quietly until that fragment and its PreferenceManager exist, and it must run
     * after the preferences are inflated, or findPreference finds nothing.
     */
    public void postPreferenceCreation() {

        if (PrefsFragment.m_currentInstance == null) {
            return;
        }

        final PreferenceManager preferenceManager = PrefsFragment.m_currentInstance.getPreferenceManager();
        if (preferenceManager == null) {
            return;
        }

        if (!MainMenuActivity.paid) {

            // inappHandler is an inherited field; a fresh handler is made on each call, and
            // onDestroy clears its listener.
            inappHandler = new InappHandler(this); //initiate inapphandler class only for free versions
            inappHandler.SetPurchaseListener(this); //set inapp listener to inapphandler class

            final Preference purchase = preferenceManager.findPreference("purchaseApp");

            if (purchase != null) {
                // A purchase click starts the in-app purchase flow and logs it; returning true
                // marks the click as handled.
                purchase.setOnPreferenceClickListener((Preference preference) -> {

                    if (inappHandler != null) {
                        inappHandler.purchaseRequest(this);

                        if (statisticsHandler != null) {
                            statisticsHandler.statistics("$$$ from Mic");
                        }
                    }
                    return true;
                });
            }

            // The video unlock is offered only to free-country users who have neither paid nor
            // earned the mic yet.
            if (MainMenuActivity.freeCountry && !MainMenuActivity.paid && !MainMenuActivity.adMic) {

                final Preference watchAd = preferenceManager.findPreference("watchAd");

                if (watchAd!=null) {
                    watchAd.setOnPreferenceClickListener((Preference preference) -> {

                        if (MainMenuActivity.mAd != null) {

                            // adMicChanged is set before show(); the unlock itself happens later
                            // in onRewarded.
                            if (MainMenuActivity.mAd.isLoaded()) {
                                adMicChanged = true;
                                if (statisticsHandler != null) {
                                    statisticsHandler.statistics("Free mic from video ads -loaded");
                                }
                                MainMenuActivity.mAd.show();

                            } else {
                                //if ad hasn't loaded, load it again:
                                MainMenuActivity.mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
                                // If the ad isn't ready, a reload is requested and the user is
                                // told to check the connection; the click does nothing else.
                                showToast();
                            }
                        }
                        return true;
                    });
                }
            }
        }

        // Looked up on the fragment for paid and unpaid users alike, so the mic switch works in
        // all three layouts that contain it.
        switchPreference = PrefsFragment.m_currentInstance.findPreference("switch_preference_m1");

        //get shared preferences for later usage:
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        //Set change listener to Switch preference:
        if (switchPreference != null) {
            // Toggling the mic switch writes mic_in_the_hood and SettingsHandlerC.mic directly,
            // then sets title, summary and checked state by hand.
            switchPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {

                if (preference != null) {

                    SwitchPreference switchPreference1 = (SwitchPreference) preference;

                    // Decides from the switch's current checked state, not from newValue:
                    // unchecked means the user is turning the mic on.
                    if (!switchPreference1.isChecked()) {
                        SettingsHandlerC.mic = true;
                        editor.putBoolean("mic_in_the_hood", true);

                        // apply() writes in the background; while this activity is resumed, the
                        // write also reaches onSharedPreferenceChanged.
                        editor.apply();

                        preference.setTitle(R.string.mic3);
                        preference.setSummary(R.string.mic4);

                        switchPreference1.setChecked(true);

                        if (statisticsHandler != null) {
                            statisticsHandler.statistics("Turning on mic");
                        }

                    } else {
                        SettingsHandlerC.mic = false;
                        editor.putBoolean("mic_in_the_hood", false);

                        editor.apply();

                        preference.setTitle(R.string.mic1);
                        preference.setSummary(R.string.mic2);

                        switchPreference1.setChecked(false);

                        if (statisticsHandler != null) {
                            statisticsHandler.statistics("Turning off mic");
                        }
                    }
                }
                // Returning false stops the preference library from applying newValue itself, so
                // the setChecked calls above are the only state change and the switch isn't
                // flipped twice.
                return false;
            });
        }
    }


    /**
     * Brings the switch in line with the shared SettingsHandlerC.mic flag. It runs from onResume
     * and does nothing before postPreferenceCreation has found the switch.
     */
    private void correctState() {

        if (SettingsHandlerC.mic) {
            //mic on:
            if (switchPreference != null) {
                switchPreference.setTitle(R.string.mic3);
                switchPreference.setSummary(R.string.mic4);
                switchPreference.setChecked(true);
            }

        } else {
            //mic off:
            if (switchPreference != null) {
                switchPreference.setTitle(R.string.mic1);
                // With the mic off, the mic2 summary is set only for paid users; unpaid users keep
                // whatever summary the switch already has.
                if (MainMenuActivity.paid) {
                    switchPreference.setSummary(R.string.mic2);
                }
                switchPreference.setChecked(false);
            }
        }
    }


    private void showToast() {
        Toast toast = Toast.makeText(this, "Couldn't load ads, check your internet connection.", Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Runs for every changed key while registered (between onResume and onPause) and passes the
     * whole store to SettingsHandlerC. The statistics label is sent for every change whatever the
     * key, including the mic_in_the_hood write from the switch.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        settingshandler.valuesOnChange(sharedPreferences);
        if (statisticsHandler != null) {
            statisticsHandler.statistics("Mic sensitivity");
        }
    }


    /**
     * Nothing to do here, because the watchAd click checks isLoaded() itself.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    /**
     * Requests the next ad as soon as one starts playing, so another can be ready for a later
     * click.
     */
    @Override
    public void onRewardedVideoStarted() {
        MainMenuActivity.mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build()); //after ad is started we can load next one
    }

    @Override
    public void onRewardedVideoAdClosed() {
        MainMenuActivity.mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build()); //when add is closed, new ad is loaded
    }

    /**
     * Grants the unlock through the static adMic flag and rebuilds the activity; onCreate then
     * picks micsettings because adMic is true.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        MainMenuActivity.adMic = true;
        if (statisticsHandler != null) {
            statisticsHandler.statistics("Free mic from video ads onrewarded");
        }
        this.recreate(); //recreate activity immediately
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        //if user leaves application, load new ad
        MainMenuActivity.mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    /**
     * A failed load is retried at once with a new request.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        MainMenuActivity.mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoCompleted() {
    }


    /**
     * Registers the settings listener, re-syncs the switch, then resumes the shared player if this
     * screen's own onPause paused it.
     */
    @Override
    protected void onResume() {

        super.onResume();
        //register change listeners for shared preferences:
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        correctState();

        //=========resume exoplayer:=========

        if (!RadioFragmentActivity.radioBackground) {

            // Skipped when there is no radio handler or when VisualizerActivity.pressedPause is
            // set.
            if (MainMenuActivity.musicHandlerRadio != null && !VisualizerActivity.pressedPause) {

                // Resume only a player this screen's onPause moved from STARTED to PAUSED. Any other
                // state is left as it is.
                if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) {

                    // Without an ExoPlayer instance nothing is resumed and the state stays PAUSED.
                    if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {

                        try {
                            MyService.instance.ResumeExoplayer(); //will resume exoplayer
                            MusicHandlerRadio.state = MusicHandlerRadio.STARTED;

                        } catch (IllegalStateException e) {
                            // An IllegalStateException from the player leaves the shared state at
                            // ERROR, so neither onPause nor onResume touches the player again.
                            MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                        }
                    }
                } else {

                    // If the state is not PAUSED, nothing was paused on the way in, so a pending
                    // activityChanging flag is cleared; otherwise the next PauseExoplayer call
                    // would skip its pause and only clear the flag.
                    MyService.activityChanging = false;
                    //when activity is resumed, activityChanging must be false.
                }

            }
            // Reset so that a later pause of this screen, such as leaving for another app, pauses
            // the player again.
            backChosen = false;
        }
    }


    /**
     * Unregisters the settings listener. Unless Back was chosen or radio plays in the background,
     * it also pauses a STARTED player and records PAUSED, so onResume knows it may resume it.
     */
    @Override
    protected void onPause() {

        super.onPause();
        //unregister listeners for shared preferences:
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        //=========pause exoplayer:==============

        if (!RadioFragmentActivity.radioBackground && !backChosen) {

            if (MainMenuActivity.musicHandlerRadio != null && !VisualizerActivity.pressedPause && MusicHandlerRadio.state == MusicHandlerRadio.STARTED) {

                if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {

                    try {
                        MyService.instance.PauseExoplayer(); //will pause exoplayer
                        MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
                    } catch (IllegalStateException e) {
                        MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back on a nested preference screen only returns to its parent screen and stays here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Set before finishing, so that if MyService.PauseExoplayer is called during the switch,
        // it leaves the player playing and clears the flag.
        MyService.activityChanging = true;
        super.onBackPressed();
        // Set after super.onBackPressed(); finish() only schedules the pause, so onPause still
        // runs after this line and sees the flag.
        backChosen = true; //if back has been chosen, don't pause
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Detaches the purchase and reward listeners, so the handler and the static ad object stop
        // calling back into this destroyed activity.
        if (inappHandler != null & !MainMenuActivity.paid) {
            inappHandler.SetPurchaseListener(null); //remove listener from inapphandler class
        }
        if (MainMenuActivity.mAd != null) {
            MainMenuActivity.mAd.setRewardedVideoAdListener(null);
        }
    }
}

/*
 * Settings screen that builds a preference fragment in code and links its options to billing,
 * rewarded ads and the shared radio player. onCreate chooses one of eight preference XML files
 * from MainMenuActivity.type and from whether the app is paid or ad-unlocked.
 * postPreferenceCreation, called once the fragment exists, attaches the purchase and watch-ad
 * click handlers. While the screen is in the foreground, preference edits go to SettingsHandlerC.
 * Rewarded-ad callbacks reload the ad or unlock full settings. onResume and onPause resume and
 * pause the radio unless the user left with back.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.android.billingclient.api.Purchase;
import com.biswagames.libiap.billing.InappHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.HPulsator;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.fragments.PrefsFragment;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

public class LiveWallpaperSettings extends InAppActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PrefsFragment.OnPreferenceCreated, RewardedVideoAdListener {

    /**
     * Static, so the value outlives this instance; it is set only in onCreate when the app is
     * unpaid.
     */
    static boolean settingsStarted=false;
    private SettingsHandlerC settingshandler;
    /**
     * Generated at runtime and used as the container id both for the first fragment and for nested
     * screens opened in onPreferenceStartScreen.
     */
    private int m_fragmentID;
    /**
     * Set only by onBackPressed so that onPause skips pausing the radio; cleared again in
     * onResume.
     */
    private boolean backChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsHandlerC.currentActivity=6;
        String currentFTUEState = MainMenuActivity.currentFtueState;
        // For unpaid users, settingsStarted is set when the FTUE state is null, SETTINGS or PAID;
        // any other state leaves it as it was.
        if(!MainMenuActivity.paid) {
            if (currentFTUEState != null) {
                if (currentFTUEState.equals(MainMenuActivity.FTUEStates.SETTINGS.name()) ||
                        currentFTUEState.equals(MainMenuActivity.FTUEStates.PAID.name())) {
                    if (!(settingsStarted)) {
                        settingsStarted = true;
                    }
                }
            } else {
                if (!(settingsStarted)) {
                    settingsStarted = true;
                }
            }
        }
        // Types 3 and 4 use the lw preference files and lock to portrait; every other type locks
        // to landscape.
        if(MainMenuActivity.type==3 || MainMenuActivity.type==4) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        MainMenuActivity.startOtherActivities=false;
        // The listener is attached only when an ad object exists and freeCountry is set, so the
        // rewarded callbacks below fire only then; onDestroy detaches it.
        if(MainMenuActivity.mAd!=null && MainMenuActivity.freeCountry) {
            MainMenuActivity.mAd.setRewardedVideoAdListener(this);
        }
        //Set the settingsHandler
        settingshandler = new SettingsHandlerC(this, false);
        settingshandler.valuesOnCreate();
        // Created only for unpaid users, which is why every later use checks inappHandler for
        // null.
        if(!MainMenuActivity.paid){
            //Initialize InappHandler
            inappHandler = new InappHandler(this);
            inappHandler.SetPurchaseListener(this);
        }

        //Create a new view
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // set a identifier to the container
        // here we call the function to generate a unique id
        m_fragmentID = View.generateViewId();
        // before adding the fragment we add the id to the ll
        ll.setId(m_fragmentID);
        // here we set the content of the activity to be the ll container
        setContentView(ll);

        // Each case picks a grey file unless the app is paid or adMC is set. For example, type 2,
        // unpaid and adMC false gives esettingsgrey; after onRewarded sets adMC and recreates, the
        // same type gives esettings. For a type outside 1 to 4, no fragment is added and the
        // container stays empty.
        switch(MainMenuActivity.type){
            case 1:
                if(!MainMenuActivity.paid && !MainMenuActivity.adMC)
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.settingsgrey)).commit();
                else
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.settings)).commit();
                break;
            case 2:
                if(!MainMenuActivity.paid && !MainMenuActivity.adMC)
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.esettingsgrey)).commit();
                else
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.esettings)).commit();
                break;
            case 3:
                if(!MainMenuActivity.paid && !MainMenuActivity.adMC)
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.settingslwgrey)).commit();
                else
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.settingslw)).commit();
                break;
            case 4:
                if(!MainMenuActivity.paid && !MainMenuActivity.adMC)
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.esettingslwgrey)).commit();
                else
                    getSupportFragmentManager().beginTransaction().replace(m_fragmentID,PrefsFragment.newInstance("Settings -> Hypnotic Pulsator",R.xml.esettingslw)).commit();
                break;
        }

        this.setTitle("Settings -> Hypnotic Pulsator");
    }

    /**
     * A nested preference screen opens as a new PrefsFragment rooted at that screen's key. It
     * replaces the container and is pushed on the back stack, so back returns to the parent;
     * returning true marks the event as handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        Log.i("LISTENER","Preference Start screen");
        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(m_fragmentID, fragment, pref.getKey())
                .addToBackStack(null).commit();
        return true;
    }


    @Override
    public void postPreferenceCreation() {
        // The fragment is reached through a static instance, which may be null or may not have a
        // preference manager yet; in either case nothing is wired.
        if(PrefsFragment.m_currentInstance==null)
            return;
        if(PrefsFragment.m_currentInstance.getPreferenceManager()==null)
            return;
        // Prefence for paying the app
        if(!MainMenuActivity.paid) {
            Preference purchaseAppPreference = PrefsFragment.m_currentInstance.getPreferenceManager().findPreference("purchaseApp");
            if (purchaseAppPreference != null) {
                // Paid is checked again on click because a purchase can finish between wiring and
                // the user's tap.
                purchaseAppPreference.setOnPreferenceClickListener(preference -> {
                    if (!MainMenuActivity.paid && inappHandler != null) {
                        inappHandler.purchaseRequest(LiveWallpaperSettings.this);
                    }
                    return true;
                });
            }
        }
        // Skipped only when the app is both paid and ad-unlocked. For example, paid true and adMC
        // false still wires the watch-ad option.
        if(!MainMenuActivity.paid || !MainMenuActivity.adMC) {
            Preference watchAdPreference = PrefsFragment.m_currentInstance.getPreferenceManager().findPreference("watchAd");
            if(watchAdPreference!=null) {
                watchAdPreference.setOnPreferenceClickListener(preference -> {
                    if(MainMenuActivity.mAd!=null) {
                        // An ad that is not loaded is requested again and a toast is shown. Each
                        // tap made before the load completes shows the toast again.
                        if (MainMenuActivity.mAd.isLoaded()) {
                            MainMenuActivity.mAd.show();
                        } else {
                            MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
                            showToast();
                        }
                    }
                    return true;
                });
            }
        }
    }

    private void showToast()
    {
        Toast toast = Toast.makeText(LiveWallpaperSettings.this, "Couldn't load ads, check your internet connection.", Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Types 1 and 3 go to onChangeHP; types 2 and 4, and any other value, go to onChangeE.
        if(MainMenuActivity.type==3 || MainMenuActivity.type==1)
            settingshandler.onChangeHP(sharedPreferences);
        else
            settingshandler.onChangeE(sharedPreferences);
    }

    @Override
    public void onRewardedVideoStarted() {
        // A new ad is requested as soon as one starts, and again after close, leaving the app or a
        // failed load, so another is ready for the next tap.
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoAdClosed() {
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Unlocks the full settings for this session, then recreates so onCreate picks the
        // non-grey preference file.
        MainMenuActivity.adMC=true;
        recreate();
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoCompleted() {

    }
    @Override
    public void onRewardedVideoAdLoaded() {

    }
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing results are passed on only while unpaid and only if this instance created a
        // handler.
        if(!MainMenuActivity.paid && inappHandler!=null) {
            inappHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both listeners stops billing and ad callbacks from reaching this activity
        // after it is destroyed.
        if(inappHandler!=null & !MainMenuActivity.paid){
            inappHandler.SetPurchaseListener(null);
        }
        if(MainMenuActivity.mAd!=null)
            MainMenuActivity.mAd.setRewardedVideoAdListener(null);
    }

    /**
     * Replaces the parent's version. It uses the SettingsHandlerC.PREFERENCES file and compares
     * from the constant side, so a purchase with no SKU is skipped. It stops at the first match
     * and does not finish this activity.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList) {
        if(MainMenuActivity.paid)
            return;
        for(Purchase purchase : purchaseList){
            if(!InappHandler.SKU.equals(purchase.getSku()))
                continue;
            SharedPreferences shaprefs = getSharedPreferences(SettingsHandlerC.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = shaprefs.edit();
            prefsEditor.putBoolean("PREFERENCE_PAID", true);
            prefsEditor.apply();
            MainMenuActivity.paid = true;
            Intent intent = new Intent(LiveWallpaperSettings.this, MainMenuActivity.class);
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        //Not used
    }

    /**
     * Same unlock as a matching purchase, without any SKU check.
     */
    @Override
    public void simulatePurchase() {
        if(MainMenuActivity.paid)
            return;
        SharedPreferences shaprefs = getSharedPreferences(SettingsHandlerC.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = shaprefs.edit();
        prefsEditor.putBoolean("PREFERENCE_PAID", true);
        prefsEditor.apply();
        MainMenuActivity.paid = true;
        Intent intent = new Intent(LiveWallpaperSettings.this, MainMenuActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so preference changes reach settingshandler
        // only while this screen is in the foreground.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // When radioBackground is set, this screen leaves playback alone in both onResume and
        // onPause.
        if (!RadioFragmentActivity.radioBackground) {
            if(MainMenuActivity.musicHandlerRadio != null && !VisualizerActivity.pressedPause)
            {
                // A paused radio is resumed through the service and marked STARTED; if the player
                // throws IllegalStateException, the state becomes ERROR instead. In any other
                // state, activityChanging is cleared.
                if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED){
                    if(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance()!=null) {
                        try {
                            MyService.instance.ResumeExoplayer();
                            MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
                        } catch (IllegalStateException e) {
                            MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                        }
                    }
                }
                else {
                    MyService.activityChanging = false;
                }
            }
            backChosen = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        if (!RadioFragmentActivity.radioBackground){
            // Leaving through back keeps the radio playing into the next screen; any other pause,
            // such as going to the background, pauses it.
            if(!backChosen) {
                if (MainMenuActivity.musicHandlerRadio != null && !VisualizerActivity.pressedPause) {
                    if(MusicHandlerRadio.state == MusicHandlerRadio.STARTED){
                        if(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance()!=null) {
                            try {
                                MyService.instance.PauseExoplayer();
                                MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
                            } catch (IllegalStateException e) {
                                MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Sets the shared flags before finishing, so the screen that comes next sees an activity
        // change and a shape update.
        MyService.activityChanging = true;
        HPulsator.updateShape=true;
        backChosen = true;
        finish();
    }
}

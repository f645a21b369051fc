/*
 * Holds the visualiser settings as static fields shared across the app and loads them from the
 * default SharedPreferences. valuesOnCreate picks the HP loader or the E loader from
 * MainMenuActivity.type. Each loader parses string preferences through setters, and every setter
 * at once reruns a normalisation pass that swaps sentinel values (10, 99 or 100) for working
 * defaults. valuesOnChange reloads only the microphone settings and drops bursts of calls.
 * chooseChannel maps a channel number to a stream link, and setchannel also tells the radio player
 * and logs the change to Firebase Analytics.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;

public class SettingsHandlerC {
	public static final String PREFERENCES = "uijsdf3dddjh3eef";
	public static final String PREFERENCE_MIC = "mic_in_the_hood";
	public static final String PREFERENCE_channelint = "channelint";
	public static final String PREFERENCE_RADIO_CHOSEN = "radio_chosen_in_the_hood";
	public static final String PREFERENCE_RADIO_BACKGROUND = "radio_bg5";
	public static final String PREFERENCE_FREEC = "freec";
	public static final String PREFERENCE_ALLOW = "PREFERENCE_ALLOW";
	public static final String PREFERENCE_FULL = "PREFERENCE_FULL";
	/**
	 * Starting values of the HP and E settings; the loaders overwrite them, and a value still
	 * equal to its sentinel is replaced by setDefaultValues or setEDefaultValues.
	 */
	static int changeFreq = 10;
	static int hypnoticShape = 10;
	static int freq;
	static int testshape;
	static int eShape = 100;
	static int xSize = 4;
	static int ySize = 6;
	static int eStop = 4;
	/**
	 * max starts at 150 until loaded, but a stored or missing value of 99 is normalised to 50, not
	 * 150.
	 */
	static int max = 150;
	static int plus = 2;
	static int nomusiccolor = 13;
	static int colorFreq = 1;
	static int ColorIncr;
	/**
	 * Raised by setColorFreq and setShape after normalising; nothing in this class clears it.
	 */
	static boolean changeNow;
	public static int musiccolor = 1;
	/**
	 * 1150 is also the value that setmicsens gives the sentinel 100.
	 */
	public static int micsens = 1150;
	public static boolean mic;
	public static boolean musicAllowed;
	private static final String PREFERENCE_micsens = "micsens";
	/**
	 * Either normalisation pass turns the sentinel 100 into 18.
	 */
	public static int channel = 46;
	/**
	 * The draw thread in VisualizerView sleeps loopDelay scaled by 0.2 for type 2 and loopDelayVis
	 * for every other type.
	 */
	public static float loopDelay=30;
	public static float loopDelayVis=24;
	/**
	 * Matches the link chooseChannel gives for channel 46, so channel and link agree before any
	 * channel is chosen.
	 */
	public static String radioLink = "http://203.0.113.10:8413/stream";
	/**
	 * Set by setmicsens when the normalised sensitivity differs from the old one; not cleared
	 * here.
	 */
	public static boolean micsensChange;
	/**
	 * Name of a system property that chooseChannel reads after every lookup.
	 */
	public static final String RADIO_HOST = "pulsatort.radio.host";
	static final String PREFERENCE_RADIUS = "preference_radius";
	static final String PREFERENCE_FREQMODE = "preference_freq";
	static final String PREFERENCE_COLORINCR = "preference_colorvariation";
	static final String PREFERENCE_CFREQ = "preference_changeFreq";
	static final String PREFERENCE_COLORFREQ = "preference_colorfreq";
	static final String PREFERENCE_shape = "preference_shape";
	static final String PREFERENCE_eshape = "preference_eshape";
	static final String PREFERENCE_xSize = "preference_xSize";
	static final String PREFERENCE_ySize = "preference_ySize";
	static final String PREFERENCE_eStop = "preference_eStop";
	static final String PREFERENCE_max = "preference_max";
	static final String PREFERENCE_plus = "preference_plus";
	static final String PREFERENCE_nomusiccolor = "preference_nomusiccolor";
	static final String PREFERENCE_musiccolor = "musiccolor";
	/**
	 * valuesOnChange acts only while this equals 11.
	 */
	public static int currentActivity;
	private final Context context;
	private final FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Timestamps of the latest and previous valuesOnChange calls, used for the 100 ms filter.
	 */
	private long timeCalled;
	private long timeCalledLastTime;
	/**
	 * Decides whether setchannel tells the player and logs analytics.
	 */
	private boolean startMusic;

	public SettingsHandlerC(Context context, boolean startMusic) {
		this.context = context;
		this.startMusic = startMusic;
		mFirebaseAnalytics= FirebaseAnalytics.getInstance(this.context);
	}
	/**
	 * Types 1 and 3 use the HP settings and every other type uses E, the same split setLoopDelay
	 * makes.
	 */
	public void valuesOnCreate(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (MainMenuActivity.type == 3 || MainMenuActivity.type==1) {
			this.onChangeHP(mSharedPreferences);
		} else {
			this.onChangeE(mSharedPreferences);
		}
	}

	/**
	 * Each call is compared with the call before it, ignored or not: calls at 1000, 1050 and 1100
	 * ms leave only the first through, so a steady stream every 50 ms stays ignored. The first
	 * call passes because the earlier time starts at 0.
	 */
	public void valuesOnChange(SharedPreferences sharedPreferences) {
		// Ignore calls that arrive within 100 ms of the previous one
		timeCalledLastTime = timeCalled;
		timeCalled=System.currentTimeMillis();
		if(timeCalled-timeCalledLastTime<100){
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (SettingsHandlerC.currentActivity == 11) {
			// Without paid or adMic the stored switch is not read, and the current static mic is
			// written back over it.
			if (MainMenuActivity.paid || MainMenuActivity.adMic)
				mic = sharedPreferences.getBoolean(SettingsHandlerC.PREFERENCE_MIC, false);
			editor.putBoolean(SettingsHandlerC.PREFERENCE_MIC, mic);
			editor.apply();
			// A missing key gives "100", which setmicsens normalises to 1150; text that is not an
			// integer makes parseInt throw NumberFormatException.
			setmicsens(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_micsens, "100")));
		}
	}

	/**
	 * Every setter reruns setDefaultValues, so a sentinel is replaced as soon as it is assigned.
	 * musiccolor goes first because setLoopDelay may run the E normalisation instead.
	 */
	public void onChangeHP(SharedPreferences sharedPreferences) {
		
		setmusiccolor(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_musiccolor, "100")));

		setLoopDelay(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_RADIUS, "10")));

		setColorIncr(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_COLORINCR, "10")));

		setFreq(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_FREQMODE, "10")));

		setChangeFreq(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_CFREQ, "10")));

		setColorFreq(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_COLORFREQ, "10")));

		// testshape keeps the raw stored shape, before setShape turns 100 into 10.
		testshape = Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_shape, "100"));

		setShape(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_shape, "100")));

		// Raised only after every value has been set and normalised.
		HPulsator.updateShape = true;

	}

	/**
	 * Apart from setmusiccolor, every setter here reruns setEDefaultValues, so missing keys become
	 * defaults such as xSize 4, ySize 6 and max 50.
	 */
	public void onChangeE(SharedPreferences sharedPreferences) {

		setmusiccolor(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_musiccolor, "100")));

		setEShape(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_eshape, "99")));
		setEXSize(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_xSize, "99")));
		setEYSize(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_ySize, "99")));
		setEStop(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_eStop, "99")));
		setMax(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_max, "99")));
		setPlus(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_plus, "99")));
		setNomusiccolor(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_nomusiccolor, "99")));
		// Set last; under an E type setLoopDelay runs setEDefaultValues, so a missing radius
		// ("10") becomes 15.
		setLoopDelay(Integer.parseInt(sharedPreferences.getString(SettingsHandlerC.PREFERENCE_RADIUS, "10")));

		MagicEllipses.updateShapeE = true;

	}


	/**
	 * The same raw value normalises differently by type: 10 becomes 30 for types 1 and 3 and 15
	 * for the rest.
	 */
	public void setLoopDelay(int newValue) {
		SettingsHandlerC.loopDelay = newValue;
		if (MainMenuActivity.type == 3 || MainMenuActivity.type==1) {
			setDefaultValues();
		} else {
			setEDefaultValues();
		}
	}

	public void setFreq(int newValue) {
		freq = newValue;

		setDefaultValues();
	}

	public void setColorIncr(int newValue) {
		ColorIncr = newValue;

		setDefaultValues();
	}

	public void setChangeFreq(int newValue) {
		changeFreq = newValue;

		setDefaultValues();
	}

	public void setColorFreq(int newValue) {
		colorFreq = newValue;

		setDefaultValues();
		changeNow = true;
	}

	public void setShape(int newValue) {
		hypnoticShape = newValue;

		setDefaultValues();
		changeNow = true;
	}

	void setEShape(int newValue) {
		eShape = newValue;

		setEDefaultValues();
	}

	void setEXSize(int newValue) {
		xSize = newValue;

		setEDefaultValues();
	}

	void setEYSize(int newValue) {
		ySize = newValue;

		setEDefaultValues();
	}

	void setEStop(int newValue) {
		eStop = newValue;

		setEDefaultValues();
	}

	void setMax(int newValue) {
		max = newValue;

		setEDefaultValues();
	}

	void setNomusiccolor(int newValue) {
		nomusiccolor = newValue;

		setEDefaultValues();
	}

	void setPlus(int newValue) {
		plus = newValue;

		setEDefaultValues();
	}

	/**
	 * Because a sentinel is replaced on every call, a real choice equal to it can't survive: a
	 * stored freq of 10 always reads back as 0, and a ColorIncr of 10 as 1.
	 */
	void setDefaultValues() {
		// loopDelay, musiccolor and channel are shared with the E pass, so running this pass while
		// loopDelay is still 10 gives 30, where the E pass would give 15.
		if (loopDelay == 10) {
			loopDelay = 30;
		}
		if (ColorIncr == 10) {
			ColorIncr = 1;
		}
		if (freq == 10) {
			freq = 0;
		}
		if (changeFreq == 10) {

			changeFreq = 1;
		}
		if (colorFreq == 10) {
			colorFreq = 1;
		}
		if (hypnoticShape == 100) {
			hypnoticShape = 10;
		}
		if (musiccolor == 100) {
			musiccolor = 1;
		}

		if (channel==100){
			channel=18;
		}
	}
	/**
	 * Called only from setmicsens.
	 */
	private void setDefaultMicValues() {
		if (micsens == 100) {
			micsens = 1150;
		}
	}

	/**
	 * Most values use 99 as the sentinel here; loopDelay, musiccolor and channel keep the HP
	 * sentinels 10, 100 and 100.
	 */
	public void setEDefaultValues() {

		if (eShape == 99) {
			eShape = 100;
		}
		if (xSize == 99) {
			xSize = 4;
		}
		if (ySize == 99) {
			ySize = 6;
		}
		if (eStop == 99) {
			eStop = 4;
		}
		if (max == 99) {
			max = 50;
		}
		if (plus == 99) {
			plus = 2;
		}
		if (nomusiccolor == 99) {
			nomusiccolor = 13;
		}
		if (loopDelay == 10) {
			loopDelay = 15;
		}
		if (musiccolor == 100) {
			musiccolor = 1;
		}
		if (channel==100){
			channel=18;
		}
	}

	/**
	 * Both loaders call this, so the HP pass runs even under E types; it treats musiccolor and
	 * channel the same way as the E pass.
	 */
	private void setmusiccolor(int newValue) {
		musiccolor = newValue;

		setDefaultValues();
	}
	/**
	 * Static and does not write the channel field; a number outside 0 to 49 leaves radioLink as it
	 * was.
	 */
	public static void chooseChannel(int channel){
		switch (channel){
			case 0:radioLink = "http://203.0.113.10:8147/astra";break;
			case 1:radioLink = "http://203.0.113.10:8998/stream";break;
			case 2:radioLink = "http://203.0.113.10:8643/stream";break;
			case 3:radioLink = "http://203.0.113.10:8088/stream";break;
			case 4:radioLink = "http://203.0.113.10:8066/stream";break;
			case 5:radioLink = "http://203.0.113.10:8994/stream";break;
			case 6:radioLink = "http://203.0.113.10:8621/stream";break;
			case 7:radioLink = "http://203.0.113.10:8922/stream";break;
			case 8:radioLink = "http://203.0.113.10:8673/stream";break;
			case 9:radioLink = "http://203.0.113.10:8231/stream";break;
			case 10:radioLink = "http://203.0.113.10:8990/stream";break;
			case 11:radioLink = "http://203.0.113.10:8986/stream";break;
			case 12:radioLink = "http://203.0.113.10:8982/stream";break;
			case 13:radioLink = "http://203.0.113.10:8978/stream";break;
			case 14:radioLink = "http://203.0.113.10:8430/stream";break;
			case 15:radioLink = "http://203.0.113.10:8110/stream";break;
			case 16:radioLink = "http://203.0.113.10:8243/stream";break;
			case 17:radioLink = "http://203.0.113.10:8114/stream";break;
			case 18:radioLink = "http://203.0.113.10:8193/stream";break;
			case 19:radioLink = "http://203.0.113.10:8405/stream";break;
			case 20:radioLink = "http://203.0.113.10:8950/stream";break;
			case 21:radioLink = "http://203.0.113.10:8554/stream";break;
			case 22:radioLink = "http://203.0.113.10:8161/stream";break;
			case 23:radioLink = "http://203.0.113.10:8165/stream";break;
			case 24:radioLink = "http://203.0.113.10:8173/stream";break;
			case 25:radioLink = "http://203.0.113.10:8157/stream";break;
			case 26:radioLink = "http://203.0.113.10:8248/stream";break;
			case 27:radioLink = "http://203.0.113.10:8223/stream";break;
			case 28:radioLink = "http://203.0.113.10:8143/stream";break;
			case 29:radioLink = "http://203.0.113.10:8506/stream";break;
			case 30:radioLink = "http://203.0.113.10:8049/stream";break;
			case 31:radioLink = "http://203.0.113.10:8946/stream";break;
			case 32:radioLink = "http://203.0.113.10:8942/stream";break;
			case 33:radioLink = "http://203.0.113.10:8938/stream";break;
			case 34:radioLink = "http://203.0.113.10:8871/stream";break;
			case 35:radioLink = "http://203.0.113.10:8699/stream";break;
			case 36:radioLink = "http://203.0.113.10:8084/stream";break;
			case 37:radioLink = "http://203.0.113.10:8227/stream";break;
			case 38:radioLink = "http://203.0.113.10:8177/stream";break;
			case 39:radioLink = "http://203.0.113.10:8635/stream";break;
			case 40:radioLink = "http://203.0.113.10:8704/stream";break;
			case 41:radioLink = "http://203.0.113.10:8364/stream";break;
			case 42:radioLink = "http://203.0.113.10:8298/stream";break;
			case 43:radioLink = "http://203.0.113.10:8746/stream";break;
			case 44:radioLink = "http://203.0.113.10:8123/stream";break;
			case 45:radioLink = "http://203.0.113.10:8774/stream";break;
			case 46:radioLink = "http://203.0.113.10:8413/stream";break;
			case 47:radioLink = "http://203.0.113.20:8148/";break;
			case 48:radioLink = "http://uk5.internet-radio.com:8306";break;
			case 49:radioLink = "http://203.0.113.30:8009/";break;
		}
		// The setting RADIO_HOST (a system property) points every link at that host, keeping its port.
		String radioHost = System.getProperty(RADIO_HOST);
		if (radioHost != null)
			radioLink = radioLink.replaceFirst("//[^:/]+", "//" + radioHost);
	}
	/**
	 * radioLink is updated before changeChannel is called on the radio handler.
	 */
	public void setchannel(int newValue){
		channel = newValue;
		chooseChannel(channel);
		// With startMusic false nothing is sent to the player or to analytics.
		if(startMusic){
			if(MainMenuActivity.musicHandlerRadio!=null){
				MainMenuActivity.musicHandlerRadio.changeChannel();
			}else if (MusicHandlerRadio.testToast){
				if(context!=null){
					Toast.makeText(context, "! musicHandlerRadio != null) && (!MainMenuActivity.startOtherActivities", Toast.LENGTH_SHORT).show();
				}
			}
			Bundle params = new Bundle();
			// The channel number is sent as text, so channel 18 goes out as "18".
			params.putString(FirebaseAnalytics.Param.ITEM_ID, channel + "");
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Channel change");
			if (mFirebaseAnalytics != null) {
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
			}
		}else if (MusicHandlerRadio.testToast){
			if(context!=null){
				Toast.makeText(context, "startmusic false", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The change flag compares the value after normalisation, so newValue 100 with micsens at 1150
	 * is no change.
	 */
	private void setmicsens(int newValue) {
		int oldMicsens = micsens;
		micsens = newValue;
		setDefaultMicValues();
		if (micsens!=oldMicsens)micsensChange=true;
	}

}

/*
 * Runs the visualizer screen: it picks the animation from MainMenuActivity.type, wraps it in a
 * VisualizerView, and ties the mic, the music player and the play button to the activity
 * lifecycle. Music visualizing waits for the record and storage permissions, which set
 * musicAllowed and create the VisualizerHandler. onResume opens the mic and resumes a player that
 * onPause paused, and onPause releases the mic and pauses a started player unless the radio plays
 * in the background or the user paused. Static flags expose this screen's state, such as window
 * focus and a user pause, to other code.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.Animation;
import mobile.visuals.cosmic.pulsatort.animation.HPulsator;
import mobile.visuals.cosmic.pulsatort.animation.MagicEllipses;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.animation.VisualizerView;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.musicvisualization.VisualizerHandler;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

/**
 * Shows the animation of the current type (1 Pulsator, 2 Ellipses) with the song's title and
 * artist, and the controls for the player, the playlist, the radio, the settings and the mic.
 */
public class VisualizerActivity extends AppCompatActivity implements IBaseActivity {
    /**
     * Set by a user pause; it stops onPause and onResume from touching the player and selects the
     * play icon.
     */
    public static boolean pressedPause;
    /**
     * Passed to prepareFilePlaying for the next song picked from the playlist, then cleared.
     */
    public static boolean newFile;
    /**
     * When set, the next onResume treats playback as unpaused and clears the flag.
     */
    public static boolean setPlay;
    /**
     * The ellipse colours follow music or mic only while this window has focus.
     */
    public static boolean visualizeFocus;
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SONG = 2;

    Animation animation;
    private VisualizerView visualizerView;
    private VisualizerHandler visualizerHandler;
    private AudioRecord audioRecord;
    private TextView titleView;
    private TextView artistView;
    private ImageButton playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visualizer);
        MainMenuActivity.g_BaseActivity = this;
        new SettingsHandlerC(this, false).valuesOnCreate();

        // Type 2 gives the ellipses; any other value gives the pulsator.
        animation = MainMenuActivity.type == 2 ? new MagicEllipses(this) : new HPulsator(this);
        visualizerView = new VisualizerView(this, animation);
        ((FrameLayout) findViewById(R.id.visualizerFrame)).addView(visualizerView);
        titleView = findViewById(R.id.songTitle);
        artistView = findViewById(R.id.songArtist);
        playPauseButton = findViewById(R.id.playPauseButton);

        playPauseButton.setOnClickListener(v -> playPause());
        findViewById(R.id.playlistButton).setOnClickListener(v -> startActivityForResult(new Intent(this, PlayListActivity.class), REQUEST_SONG));
        findViewById(R.id.radioButton).setOnClickListener(v -> startActivity(new Intent(this, RadioFragmentActivity.class)));
        findViewById(R.id.settingsButton).setOnClickListener(v -> startActivity(new Intent(this, LiveWallpaperSettings.class)));
        findViewById(R.id.micButton).setOnClickListener(v -> startActivity(new Intent(this, MicActivity.class)));

        startService(new Intent(this, MyService.class));

        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both permissions must be granted; the mic itself opens later in onResume.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED)
            permissionsGranted();
        else
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when both are granted. startMic's guard makes a repeat call do nothing while a
        // recorder is open.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted();
            startMic();
        }
    }

    private void permissionsGranted() {
        // A precondition of startMic and of the music-driven colours.
        SettingsHandlerC.musicAllowed = true;
        MainMenuActivity.musicHandlerRadio.initializeFilePlaying();
        visualizerHandler = new VisualizerHandler(this);
    }

    private void startMic() {
        if (!SettingsHandlerC.musicAllowed || !SettingsHandlerC.mic || audioRecord != null)
            return;
        // 8000 Hz mono 16-bit PCM, so a 256-sample block read by the animation spans 32 ms.
        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        animation.setAudioRecord(audioRecord);
    }

    private void stopMic() {
        if (audioRecord == null)
            return;
        // The animation drops its reference before release so it stops reading the recorder;
        // nulling the field lets the next startMic open a new one.
        animation.setAudioRecord(null);
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * Pauses a playing player; otherwise resumes a paused one, or starts the chosen radio channel
     * or the current song.
     */
    private void playPause() {
        if (ExoPlayerHandler.GetExoplayerhandler().isPlaying()) {
            MyService.instance.PauseExoplayer();
            // PAUSED lets the else branch and onResume resume the player instead of restarting it.
            MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
            pressedPause = true;
        } else {
            pressedPause = false;
            // With nothing paused the radio comes before files; with no radio chosen and a null or
            // empty song list nothing starts, though the icon still shows pause.
            if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) {
                MyService.instance.ResumeExoplayer();
                MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
            } else if (RadioFragmentActivity.radioChosen) {
                MainMenuActivity.musicHandlerRadio.changeChannel();
            } else if (MusicHandlerRadio.songsList != null && !MusicHandlerRadio.songsList.isEmpty()) {
                MainMenuActivity.musicHandlerRadio.prepareFilePlaying(MainMenuActivity.musicHandlerRadio.currentSongIndex, true);
            }
        }
        // Play icon while paused, pause icon otherwise.
        playPauseButton.setImageResource(pressedPause ? R.drawable.img_btn_play : R.drawable.img_btn_pause);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked song leaves the radio and plays that file.
        if (requestCode == REQUEST_SONG && resultCode == 999 && data != null) {
            RadioFragmentActivity.radioChosen = false;
            // Persisting keeps the radio off after a restart too.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SettingsHandlerC.PREFERENCE_RADIO_CHOSEN, false).apply();
            // songIndex falls back to 0 when the extra is missing.
            MainMenuActivity.musicHandlerRadio.prepareFilePlaying(data.getIntExtra("songIndex", 0), newFile);
            newFile = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainMenuActivity.g_BaseActivity = this;
        SettingsHandlerC.currentActivity = 1;
        if (MyService.instance != null)
            MyService.instance.SetTextViews(titleView, artistView);
        // The flag is cleared so calibration runs once per change of mic sensitivity.
        if (SettingsHandlerC.micsensChange) {
            animation.calibrate();
            SettingsHandlerC.micsensChange = false;
        }
        startMic();
        if (setPlay)
            pressedPause = false;
        setPlay = false;
        playPauseButton.setImageResource(pressedPause ? R.drawable.img_btn_play : R.drawable.img_btn_pause);

        // Mirrors onPause: resumes a player paused by leaving this screen; a player still playing
        // only clears activityChanging.
        if (!RadioFragmentActivity.radioBackground && ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null
                && !pressedPause) {
            if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) {
                MyService.instance.ResumeExoplayer();
                MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
            } else MyService.activityChanging = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The mic is released whenever the screen leaves the foreground and reopened in onResume.
        stopMic();
        if (!RadioFragmentActivity.radioBackground && ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null
                && !pressedPause && MusicHandlerRadio.state == MusicHandlerRadio.STARTED) {
            MyService.instance.PauseExoplayer();
            MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        visualizeFocus = hasFocus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view's run flag; the handler exists only if permissions were granted.
        visualizerView.run = false;
        if (visualizerHandler != null)
            visualizerHandler.release();
    }

    @Override
    public Context getContext() {
        return this;
    }
}

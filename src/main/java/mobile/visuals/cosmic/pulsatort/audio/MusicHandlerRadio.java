/*
 * Plays either songs from the device's audio library or a radio stream through a shared ExoPlayer
 * handler and the running service, and tracks a coarse playback state in the static field state.
 * Songs are read from MediaStore into a static list sorted by artist. prepareFilePlaying,
 * changeChannel and startRadioLinkPlayer start short threads that post to the main thread. The
 * main thread releases the current player, a background thread requests audio focus, and the
 * result is posted back to the main thread to set up the new player. Player callbacks, active once
 * setTrackChangedListener has run, mark the player ready, resume it when allowed, and send stream
 * metadata to the service.
 */
package mobile.visuals.cosmic.pulsatort.audio;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MyService;
import mobile.visuals.cosmic.pulsatort.contexts.VisualizerActivity;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

/**
 * Acts as the audio focus listener and the player event listener for the same object, so focus
 * changes and player events share startPlay, am and the static state.
 */
public class MusicHandlerRadio implements Serializable, AudioManager.OnAudioFocusChangeListener, Player.EventListener {
    /**
     * Values that can be written to state; only 5 to 8 are public, and they are unrelated to the
     * numeric Player.STATE_* constants handled in setStates.
     */
    public static final int STOPPED = 7;
    public static final int ERROR = 8;
    public static final int STARTED = 5;
    public static final int PAUSED = 6;
    private static final int IDLE = 1;
    private static final int INITIALIZED = 2;
    private static final int PREPARING = 3;
    private static final int PREPARED = 4;
    private static final int END = 9;
    public static boolean testToast = false; //used for development TRUE = give more notifications
    /**
     * Static and shared by all instances; each entry maps songArtist, songTitle and songPath,
     * where songPath holds the MediaStore _ID as a decimal string.
     */
    public static ArrayList<HashMap<String, String>> songsList;    // list of songs

    /**
     * Replaced on every call to getMusicHandlerRadio.
     */
    private static MusicHandlerRadio musicHandlerRadio;
    /**
     * Starts true and becomes false only when an AUDIOFOCUS_GAIN callback arrives.
     */
    public static boolean audiofocus_loss = true;
    /**
     * Static, so every instance and every posted callback reads and writes the same value.
     */
    public static int state;

    /**
     * Source of the content resolver, the AudioManager and the error strings.
     */
    private final transient Activity activity;
    /**
     * Set by StartFileThread after the focus request, even when focus was refused or songsList is
     * null.
     */
    public int currentSongIndex = 0;
    private RadioFragmentActivity radioFragmentActivity;
    private AudioManager am;
    /**
     * Set true by file and radio starts and by changeChannel, and false by initializeFromMain;
     * onPlayerStateChanged reads it to decide whether to resume once the player is ready.
     */
    private boolean startPlay = false;
    /**
     * Only written, by setStates.
     */
    private String stateString;

    private MusicHandlerRadio(final Activity activity) {

        this.activity = activity;
        this.am = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Builds a new instance on every call and stores it in the static field, so this is not a
     * cached singleton; synchronized only orders the assignments.
     */
    public static synchronized MusicHandlerRadio getMusicHandlerRadio(final Activity activity) {
        musicHandlerRadio = new MusicHandlerRadio(activity);
        return musicHandlerRadio; //return the instance
    }

    public void setRadioTabActivity(RadioFragmentActivity tabactivity) {
        this.radioFragmentActivity = tabactivity;
    }

    /**
     * Must run before prepareFilePlaying, because StartFileThread skips setup while songsList is
     * null.
     */
    public void initializeFilePlaying() {
        songsList = new ArrayList<>();    // list of songs

        addAndSortSongs();
    }

    private void addAndSortSongs() {
        songsList.clear();  //empty the list

        final ContentResolver musicResolver = activity.getContentResolver();
        final Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;   //get the song
        Cursor musicCursor = null;

        try {
            // A null projection returns all columns; if a SecurityException is thrown, the cursor
            // stays null and the list stays empty.
            musicCursor = musicResolver.query(musicUri, null, null, null, null);    //get music data
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (musicCursor != null) {
            // An empty result leaves the list empty, and the cursor is still closed below.
            if (musicCursor.moveToFirst()) { //filling the list with songs

                //get columns
                final int titleColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
                final int idColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
                final int artistColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);

                //add songs to list
                do {
                    final long thisId = musicCursor.getLong(idColumn);
                    final String thisTitle = musicCursor.getString(titleColumn);
                    final String thisArtist = musicCursor.getString(artistColumn);

                    final HashMap<String, String> song = new HashMap<>();    // initialize new object
                    song.put("songArtist", thisArtist);     //add all attributes to the new song object
                    song.put("songTitle", thisTitle);
                    // The id is stored as text and parsed back with Long.parseLong in
                    // StartFileThread.
                    song.put("songPath", "" + thisId);
                    songsList.add(song);

                } while (musicCursor.moveToNext());
                try {
                    // Entries with a null artist go last.
                    Collections.sort(songsList, (a, b) -> {
                        final String aArtist = a.get("songArtist");
                        final String bArtist = b.get("songArtist");
                        if ((aArtist != null) && (bArtist != null)) {
                            return aArtist.compareTo(bArtist); //alphabetical sorting
                        }
                        return (aArtist == null) ? ((bArtist == null) ? 0 : 1) : -1;
                    });

                } catch (final IllegalArgumentException iae) {
                    // The toast needs the radio tab; without it the exception is only printed.
                    if (radioFragmentActivity != null) {
                        Toast.makeText(radioFragmentActivity, "IllegalArgumentException addand", Toast.LENGTH_SHORT).show();
                    }
                    iae.printStackTrace();

                }
            }
            musicCursor.close();
        }
    }

    /**
     * newTrack true starts a new song through StartFileThread. newTrack false resumes the current
     * player and marks it STARTED without asking for focus. A null newTrack throws
     * NullPointerException on unboxing.
     */
    public void prepareFilePlaying(final int songIndex, final Boolean newTrack) {

        // MusicHandler used for the files to play. playlist or the radio songs of VisualizerActivity.java
        startPlay = true;
        if (newTrack) {
            new StartFileThread(songIndex).start();
        } else {
            MyService.instance.ResumeExoplayer();
            state = STARTED;
        }
    }

    /**
     * Returns 0 only when testToast is on and either no player exists or state is not STARTED; in
     * every other path it returns 1. Audio focus is abandoned only when a player exists.
     */
    public int releasePlayer() {
        int returnval = 1;
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
            if (state == STARTED) {
                try {
                    MyService.instance.StopExoplayer();
                    state = STOPPED;
                } catch (final IllegalStateException ise) {
                    if (radioFragmentActivity != null) {
                        Toast.makeText(radioFragmentActivity, "IllegalStateException releasePlayer", Toast.LENGTH_SHORT).show();
                    }
                    state = ERROR;
                }
            } else {
                if (testToast) {
                    Toast.makeText(radioFragmentActivity, "state not started", Toast.LENGTH_SHORT).show();
                    returnval = 0;
                }
            }
            // Overrides STOPPED or ERROR, so any path with a player ends in END.
            state = END;

            if (am != null) {
                am.abandonAudioFocus(this);
            } else {
                if (testToast) {
                    Toast.makeText(radioFragmentActivity, "audiomanager null", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (testToast) {
                Toast.makeText(radioFragmentActivity, "exoPlayerInstance null", Toast.LENGTH_SHORT).show();
                returnval = 0;
            }
        }
        return returnval;
    }

    /**
     * Works only in radio mode. It stops a STARTED or PAUSED player, then always calls
     * startRadioLinkPlayer, even after a failed stop, and clears the visualizer's pause flag.
     */
    public void changeChannel() {
        if (RadioFragmentActivity.radioChosen) {
            startPlay = true;
            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                if ((MusicHandlerRadio.state == STARTED) || (MusicHandlerRadio.state == PAUSED)) {
                    try {

                        MyService.instance.StopExoplayer();
                        MusicHandlerRadio.state = STOPPED;
                    } catch (final IllegalStateException e) {
                        if (radioFragmentActivity != null) {
                            Toast.makeText(radioFragmentActivity, "IllegalStateException changechannel", Toast.LENGTH_SHORT).show();
                        }
                        MusicHandlerRadio.state = ERROR;
                    }
                } else {
                    if (testToast) {
                        Toast.makeText(radioFragmentActivity, "not STARTED or paused changechannel", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (testToast) {
                    Toast.makeText(radioFragmentActivity, "exoPlayerInstance null", Toast.LENGTH_SHORT).show();
                }
            }

            startRadioLinkPlayer();
            VisualizerActivity.pressedPause = false;
        } else {
            if (testToast) {
                Toast.makeText(radioFragmentActivity, "radioChosen false", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The flags are set on the calling thread at once, before the posted setup has run.
     */
    public void startRadioLinkPlayer() {
        final StartRadioThread startRadioThread = new StartRadioThread();
        startRadioThread.start();
        VisualizerActivity.setPlay = true;
        startPlay = true;
    }

    /**
     * Maps an ExoPlayer state to a fixed-width label; any value outside the four known states gets
     * the UNKNOWN label.
     */
    private void setStates(final int state) {
        switch (state) {
            case Player.STATE_BUFFERING: //2
                stateString = "ExoPlayer.STATE_BUFFERING -";
                break;
            case Player.STATE_ENDED: //4
                stateString = "ExoPlayer.STATE_ENDED     -";
                break;
            case Player.STATE_IDLE: //1
                stateString = "ExoPlayer.STATE_IDLE      -";
                break;
            case Player.STATE_READY: //3
                stateString = "ExoPlayer.STATE_READY     -";
                break;
            default:
                stateString = "UNKNOWN_STATE             -";
                break;
        }
    }

    /**
     * Reacts only to the ready state with playWhenReady set; the work runs on the UI thread of
     * MainMenuActivity.g_BaseActivity, the same thread that the setup threads post to.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int state) {
        setStates(state);

        if (playWhenReady && (state == Player.STATE_READY)) {
            ((Activity) MainMenuActivity.g_BaseActivity).runOnUiThread(() -> {
                MusicHandlerRadio.state = PREPARED;
                // Clearing this flag tells onAudioFocusChange that the player reached ready since
                // its last setup.
                ExoPlayerHandler.GetExoplayerhandler().m_toBeInitialized = false;

                // Resumes when a start was requested, or in file mode when the user has not
                // pressed pause. Example: after initializeFromMain with radioChosen true,
                // startPlay is false, so the stream stays PREPARED until a start request.
                if ((!RadioFragmentActivity.radioChosen && !VisualizerActivity.pressedPause) || startPlay) {
                    try {
                        // Even when resuming is allowed, it happens only when
                        // SettingsHandlerC.currentActivity is not 0.
                        if (SettingsHandlerC.currentActivity != 0) {
                            MyService.instance.ResumeExoplayer();

                            MusicHandlerRadio.state = STARTED;
                        }
                    } catch (final IllegalStateException e) {
                        if (radioFragmentActivity != null) {
                            Toast.makeText(radioFragmentActivity, "IllegalStateException onplayerstatechanged", Toast.LENGTH_SHORT).show();
                        }
                        MusicHandlerRadio.state = ERROR;
                    }
                }
            });

        }
    }

    /**
     * Must be called after the player exists; a null player instance throws NullPointerException
     * here.
     */
    public void setTrackChangedListener() {
        ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().addListener(this);
    }

    /**
     * Prepares the radio link without a focus request or release; startPlay is cleared on the
     * calling thread before the posted setup runs.
     */
    public void initializeFromMain() {
        final InitThread initThread = new InitThread();
        initThread.start();
        startPlay = false;
    }

    /**
     * Runs only in file mode. It scans every format of every track group, takes the first title
     * and artist found, and always sends a result to the service, using placeholders when nothing
     * matched.
     */
    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {
        if (!RadioFragmentActivity.radioChosen) {
            String title = "";
            String artist = "";
            for (int i = 0; i < trackGroups.length; i++) {
                final TrackGroup trackGroup = trackGroups.get(i);

                for (int groupIndex = 0; groupIndex < trackGroup.length; groupIndex++) {
                    final Format trackFormat = trackGroup.getFormat(groupIndex);
                    if (trackFormat.metadata != null) {
                        for (int j = 0; j < trackFormat.metadata.length(); j++) {
                            Log.i("Meta Check", "Meta check... " + trackFormat.metadata.get(j));

                            // The first part before ": " names the frame and the text after "=" in
                            // the last part is taken, so an entry printing as "TIT2: description=null:
                            // value=Song" gives the title "Song"; the first match wins because of the
                            // isEmpty checks.
                            final String[] substrings = trackFormat.metadata.get(j).toString().split(": ");
                            if (title.isEmpty() && (substrings[0].contains("TIT2") || substrings[0].contains("TT2") || substrings[0].contains("TSOT")) && (substrings.length > 1)) {
                                String[] info = substrings[substrings.length - 1].split("=");
                                if (info.length > 1) {
                                    title = info[1];
                                }
                            }
                            if (artist.isEmpty() && (substrings[0].contains("TPE1") || substrings[0].contains("TP1") || substrings[0].contains("TPE2")) && (substrings.length > 1)) {
                                String[] info = substrings[substrings.length - 1].split("=");
                                if (info.length > 1) {
                                    artist = info[1];
                                }
                            }
                        }
                    } else {
                        Log.i("Meta Check", "No Metadata found");
                    }


                }
            }
            // Placeholders used when no matching frame had a value.
            if (title.isEmpty()) {
                title = "Untitled";
            }
            if (artist.isEmpty()) {
                artist = "Not available";
            }

            Log.i("Meta Check", "Title is: " + title);
            Log.i("Meta Check", "Artist is: " + artist);

            MyService.instance.UpdateSongInfo(title, artist);
        }
    }

    /**
     * Only a permanent loss acts; transient and duckable losses leave playback as it is.
     */
    @Override
    public void onAudioFocusChange(final int status) {
        switch (status) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audiofocus_loss = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                audiofocus_loss = true;
                // Blanks the displayed song before the player is released.
                MyService.instance.UpdateSongInfo("", "");
                releasePlayer();
                if (am != null) {
                    // Abandons focus again, which also covers the path where releasePlayer found
                    // no player and abandoned nothing.
                    am.abandonAudioFocus(this);
                } else {
                    am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    Objects.requireNonNull(am).abandonAudioFocus(this);
                }
                // If the player never reported ready since its last setup, it is set up again with
                // the current URI, without playing, since the focus is gone.
                if (ExoPlayerHandler.GetExoplayerhandler().m_toBeInitialized) {
                    ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(ExoPlayerHandler.GetExoplayerhandler().m_currentUri, false);
                    // The player was set up again but not started, so the state goes back to
                    // PREPARING.
                    state = PREPARING;
                    ExoPlayerHandler.GetExoplayerhandler().m_toBeInitialized = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            default:
                break;
        }
    }

    /**
     * Maps the error type to a localized message and shows it on the radio tab if it is set,
     * otherwise on the activity; an unknown type shows an empty toast.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        final int errorType = error.type;
        String s;
        switch (errorType) {
            case ExoPlaybackException.TYPE_SOURCE:
                s = activity.getResources().getString(R.string.ex1); //TYPE_SOURCE loading content
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                s = activity.getResources().getString(R.string.ex2); //TYPE_RENDERER occurred when a Renderer failed
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                s = activity.getResources().getString(R.string.ex3); //TYPE_UNEXPECTED RuntimeException that there is a bug in the player application code
                break;
            case ExoPlaybackException.TYPE_REMOTE:
                s = activity.getResources().getString(R.string.ex5); //TYPE_REMOTE invoking a remote Media.
                break;
            case 4:
                s = activity.getResources().getString(R.string.ex4); //TYPE_OUT_OF_MEMORY occurs, because custom LoadControl
                break;
            default:
                s = "";
                break;
        }
        Toast.makeText(radioFragmentActivity != null ? radioFragmentActivity : activity, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives up focus without touching the player or state.
     */
    public void closeFocus() {
        if (am != null) {
            am.abandonAudioFocus(this);
        }
    }

    /**
     * The thread only posts to the main looper. The main thread releases the player, a second
     * thread requests focus, and the result is posted back so the player is set up on the main
     * thread.
     */
    class StartFileThread extends Thread implements Serializable {
        final int songIndex;

        StartFileThread(final int index) {
            super("thread");
            this.songIndex = index;
        }

        @Override
        public void run() {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                releasePlayer();
                final Thread thread = new Thread(() -> {
                    if (am == null) {
                        am = Objects.requireNonNull((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
                    }
                    // Request audio focus for playback
                    final int result = am.requestAudioFocus(MusicHandlerRadio.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//request audio
                    handler.post(() -> {
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            // Nothing is set up unless focus was granted.
                            state = IDLE;
                            try {
                                if (songsList != null) {
                                    // songIndex must lie within songsList; only
                                    // IllegalStateException is caught below.
                                    final String thisPath = songsList.get(songIndex).get("songPath");  //get the chosen song from list
                                    // A missing path leaves the id at 0, which still builds a URI.
                                    long songId = 0;
                                    if (thisPath != null) {
                                        songId = Long.parseLong(thisPath);
                                    }
                                    final Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

                                    // Set up the player with the URI of the file to play
                                    ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(contentUri, true);
                                    // These assignments run back to back on the main thread, so
                                    // STARTED is the value left; onPlayerStateChanged later sets
                                    // PREPARED, and sets STARTED again when it resumes.
                                    state = INITIALIZED;

                                    state = PREPARING;
                                    // PREPARED is set when the player reports it is ready

                                    state = STARTED;
                                }
                            } catch (final IllegalStateException e) {
                                if (radioFragmentActivity != null) {
                                    Toast.makeText(radioFragmentActivity, "IllegalStateException startfile", Toast.LENGTH_SHORT).show();
                                }
                                state = ERROR;
                                e.printStackTrace();
                            }
                        }
                        currentSongIndex = songIndex;
                    });
                });
                thread.start();
            });
        }
    }

    /**
     * Sets up the radio link with no release and no focus request. false is passed as
     * setupExoplayer's second argument, as in the focus-loss path.
     */
    class InitThread extends Thread implements Serializable {
        @Override
        public void run() {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {

                state = IDLE;
                // Set up the player with the radio link
                try {
                    state = INITIALIZED;
                    ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(Uri.parse(SettingsHandlerC.radioLink), false);
                    state = PREPARING;

                } catch (final IllegalStateException e) {
                    if (radioFragmentActivity != null) {
                        Toast.makeText(radioFragmentActivity, "IllegalStateException initthread", Toast.LENGTH_SHORT).show();
                    }
                    state = ERROR;
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Follows the StartFileThread sequence for the radio link, but sets up only when a player
     * instance already exists, stopping it through the service first.
     */
    class StartRadioThread extends Thread implements Serializable {
        @Override
        public void run() {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                releasePlayer();
                new Thread(() -> {
                    if (am == null) {
                        am = Objects.requireNonNull((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
                    }
                    //request audio
                    final int result = am.requestAudioFocus(MusicHandlerRadio.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    handler.post(() -> {
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                            state = IDLE;

                            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                                // Set up the player with the radio link
                                try {
                                    MyService.instance.StopExoplayer();

                                    final int resultSetup = ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(Uri.parse(SettingsHandlerC.radioLink), true);

                                    // A setup result other than 1 is only reported, and the state
                                    // still moves on to STARTED.
                                    if (resultSetup != 1) {
                                        if (radioFragmentActivity != null) {
                                            Toast.makeText(radioFragmentActivity, "resultSetup " + resultSetup, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    state = INITIALIZED;

                                    state = PREPARING;

                                    state = STARTED;
                                } catch (final Exception e) {
                                    state = ERROR;
                                    if (radioFragmentActivity != null) {
                                        Toast.makeText(radioFragmentActivity, "Exception startradio", Toast.LENGTH_SHORT).show();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                            if (radioFragmentActivity != null) {
                                Toast.makeText(radioFragmentActivity, "AUDIOFOCUS_REQUEST_FAILED", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (radioFragmentActivity != null) {
                                Toast.makeText(radioFragmentActivity, "AUDIOFOCUS_other state", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }).start();
            });
        }
    }
}

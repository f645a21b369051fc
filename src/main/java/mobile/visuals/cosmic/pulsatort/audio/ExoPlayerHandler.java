/*
 * Keeps one shared ExoPlayer for progressive streams, reached through a lazily created singleton
 * that also holds the current URI and a saved playback position. Initialization releases any
 * existing player, builds a new one from the main menu activity's context, and attaches a listener
 * that turns ICY "artist - song" titles into song info for the service. If the radio handler was
 * started or paused, initialization then prepares the last URI again. Setup prepares a media
 * source for a URI; when the URI is unchanged it seeks back to the saved position and pauses, then
 * plays if asked. A failed initialization or setup is retried once after a Handler delay.
 */
package mobile.visuals.cosmic.pulsatort.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MyService;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

public class ExoPlayerHandler {

    public boolean m_toBeInitialized = false;
    /**
     * Set when initialization threw. While true, initializeExoPlayer returns at once and
     * setupExoplayer schedules a 1.5 s retry instead of setting up. It is cleared only when
     * InitExoplayer finishes with a non-null radio handler.
     */
    private boolean delayedStart = false;
    /**
     * False only while setExoplayer runs, so a second setupExoplayer call in that window returns
     * 0; every exit path sets it back to true.
     */
    private boolean mSetUpReady = true;

    //--------------------------------------------------------------
    // ExoPlayer
    //--------------------------------------------------------------
    private SimpleExoPlayer exoPlayer;
    /**
     * Captured just before the player is released and read by seekTo when a setup repeats the same
     * URI.
     */
    private long m_currentPosition;
    private MetadataOutput metadataListener;
    Uri m_currentUri;

    /**
     * Created on the first GetExoplayerhandler call and returned by every later call.
     */
    private static ExoPlayerHandler m_exoplayerHandler;

    public ExoPlayerHandler() {}

    public static ExoPlayerHandler GetExoplayerhandler(){
            if (m_exoplayerHandler == null)
                m_exoplayerHandler = new ExoPlayerHandler();
        return m_exoplayerHandler;
    }

    private void InitExoplayer() {
        // Initialize ExoPlayer
        // if already exists, release and instanciate a new instance

        int back_state = -1;
        if (exoPlayer != null) {
            // Only STARTED and PAUSED lead to a restore: STARTED resumes playback, PAUSED restores
            // paused. Any other state keeps back_state at -1, so the track is not set up again.
            if (MusicHandlerRadio.state == MusicHandlerRadio.STARTED) back_state = 1;
            else if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) back_state = 0;
            if (MainMenuActivity.musicHandlerRadio != null) {
                if (!RadioFragmentActivity.radioChosen) {
                    // The position is saved only when no radio station is chosen, so only such
                    // tracks resume from where they were.
                    m_currentPosition = exoPlayer.getCurrentPosition();
                }
            }
            // Releasing also stops the service through ReleaseExoplayer, even though a new player
            // is built right after.
            ReleaseExoplayer();
        }

        // Initialize the metadata listener to organize the display of track info
        metadataListener = metadata -> {
            if (RadioFragmentActivity.radioChosen) {
                String song = "";
                String artist = "";
                if (metadata.length() > 0) {
                    for (int i = 0; i < metadata.length(); i++) {
                        Metadata.Entry entry = metadata.get(i);
                        if (entry instanceof IcyInfo) {
                            String streamTitle = ((IcyInfo) entry).title;
                            if (streamTitle != null) {
                                // Example: "Artist - Song" splits to ["Artist", "Song"], giving
                                // artist "Artist" and song "Song". For "A - B - C" the song is "B"
                                // and "C" is dropped. A title without " - " leaves the values
                                // unchanged, and a later entry in the loop overwrites an earlier
                                // one.
                                String[] streamMetaDataSplitArray = streamTitle.split(" - ");
                                if (streamMetaDataSplitArray.length > 1) {
                                    song = streamMetaDataSplitArray[1];
                                    artist = streamMetaDataSplitArray[0];
                                }
                            }
                        }
                        if (entry instanceof IcyHeaders) {
                            String streamTitle = ((IcyHeaders) entry).name;
                            if (streamTitle != null) {
                                String[] streamMetaDataSplitArray = streamTitle.split(" - ");
                                if (streamMetaDataSplitArray.length > 1) {
                                    song = streamMetaDataSplitArray[1];
                                    artist = streamMetaDataSplitArray[0];
                                }
                            }
                        }
                    }
                }
                if (song.equals("")) song = "Untitled";
                if (artist.equals("")) artist = "Not available";
                MyService.instance.UpdateSongInfo(song, artist);
            }
        };
        // With no base activity or context, exoPlayer stays null, and the pause, resume and stop
        // methods then do nothing.
        Context mContext = null;
        if (MainMenuActivity.g_BaseActivity != null) {
            mContext = MainMenuActivity.g_BaseActivity.getContext();
            if (mContext != null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(mContext);
                exoPlayer.addMetadataOutput(metadataListener);
            }
        }
        if (MainMenuActivity.musicHandlerRadio != null) {
            MainMenuActivity.musicHandlerRadio.setTrackChangedListener();
            // m_currentUri still matches here, so setExoplayer takes its same-URI path: it seeks
            // to the saved position and pauses, then resumes only when the state was STARTED.
            if (back_state > -1) setupExoplayer(m_currentUri, back_state == 1);
            delayedStart = false;
        }
    }

    public void initializeExoPlayer() {
        if (delayedStart) return;
        try {
            InitExoplayer();
        } catch (Exception e) {
            delayedStart = true;
            // Retries once after 1000 ms, and delayedStart blocks other initialization calls until
            // that retry clears it.
            new Handler().postDelayed(this::InitExoplayer, 1000);
        }
    }

    private int setExoplayer(Uri _uri, Boolean playAfterSetup){
        boolean noTrackChange = false;
        int success = 0;

        mSetUpReady = false;

        if (!_uri.equals(m_currentUri)){
            m_currentUri = _uri;
        } else noTrackChange = true;

        // This needs a non-null base activity, and the cast below needs the context to be an
        // Activity. If either fails, the exception reaches setupExoplayer and leads to its retry.
        Context context = MainMenuActivity.g_BaseActivity.getContext();

        // Create Data Source factory
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        // Look up the content root view of the activity
        @SuppressLint("ResourceType")
        View rootview = ((Activity) context).getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);

        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(_uri);
        // success stays 0 when there is no player, so the caller can tell that nothing was
        // prepared.
        if (exoPlayer != null && mediaSource != null) {
            exoPlayer.prepare(mediaSource);
            success = 1;
        }

        // For a repeated URI the media is prepared again from the start, so playback is moved back
        // to the saved position and held paused.
        if (noTrackChange) {
            if (exoPlayer != null){
                exoPlayer.seekTo(m_currentPosition);
                PauseExoplayer();
            }
        }

        if (exoPlayer != null){
            if (playAfterSetup) ResumeExoplayer();
        }

        mSetUpReady = true;

        return success;
    }

    /**
     * Returns 0 if a setup is running or no player was prepared, and 1 if prepared. It returns 2
     * if setup threw, with one retry after 2 s, and 3 while init is delayed, with one retry after
     * 1.5 s.
     */
    public int setupExoplayer(Uri _uri, Boolean playAfterSetup) {
        if (!mSetUpReady) return 0;
        int result;
        if (!delayedStart) {
            try {
                result = setExoplayer(_uri, playAfterSetup);
            } catch (Exception e) {
                result = 2;
                mSetUpReady = true;
                // mSetUpReady is reset first so calls made before the 2 s retry are not refused.
                new Handler().postDelayed(() -> retrySetExoplayer(_uri, playAfterSetup), 2000);
            }
        }
        else {
            result = 3;
            // mSetUpReady was never cleared on this path, so other setups can still start before
            // the retry.
            new Handler().postDelayed(() -> retrySetExoplayer(_uri, playAfterSetup), 1500);
        }
        return result;
    }

    /**
     * The retry result is discarded; a second failure only unblocks later setups and is not
     * retried again.
     */
    private void retrySetExoplayer(Uri _uri, Boolean playAfterSetup) {
        try {
            setExoplayer(_uri, playAfterSetup);
        } catch (Exception e) {
            mSetUpReady = true;
        }
    }

    public void PauseExoplayer() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
    }

    public void ResumeExoplayer() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(true);
    }

    public void StopExoplayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    public void ReleaseExoplayer() {
        StopExoplayer();
        if (exoPlayer != null) {
            exoPlayer.removeMetadataOutput(metadataListener);
            exoPlayer.release();
            exoPlayer = null;
        }
        // The service is stopped on every call, even when there was no player to release.
        MyService.instance.StopMyService();
    }

    public boolean isPlaying(){
        // A buffering or ended player counts as not playing, even when play-when-ready is set.
        return exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady();
    }

    public SimpleExoPlayer exoPlayerInstance() {
        return exoPlayer;
    }

}

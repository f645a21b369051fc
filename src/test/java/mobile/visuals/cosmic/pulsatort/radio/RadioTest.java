package mobile.visuals.cosmic.pulsatort.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.contexts.MyService;
import standin.radio.RadioStation;

/** The radio screen against the in-process stand-in station on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private static final int CHANNEL_0_PORT = 8147; // chooseChannel(0), the House tab's first button
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioStation station;
    private TextView titleView, artistView;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        System.setProperty(SettingsHandlerC.RADIO_HOST, "127.0.0.1");
        TestState.startApp();
        MyService.instance.SetTextViews(titleView = new TextView(app), artistView = new TextView(app));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(SettingsHandlerC.RADIO_HOST);
        SimpleExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        if (player != null) player.release();
        if (station != null) station.close();
    }

    /** A channel button plays the station and its ICY "Artist - Title" shows; the FAB stops and restarts it. */
    @Test
    public void channelButtonPlaysStationAndShowsIcyTitle() throws Exception {
        station = new RadioStation(CHANNEL_0_PORT, "Stand-in Artist - Tone");
        RadioFragmentActivity radio = Robolectric.buildActivity(RadioFragmentActivity.class).setup().get();
        radio.findViewById(R.id.imageButtonh1).performClick();
        String link = "http://127.0.0.1:" + CHANNEL_0_PORT + "/astra";
        assertEquals(link, SettingsHandlerC.radioLink);
        ExoPlayerHandler handler = ExoPlayerHandler.GetExoplayerhandler();
        String song = app.getString(R.string.hhh1) + "Tone";
        waitFor(() -> handler.isPlaying() && titleView.getText().toString().equals(song));
        assertEquals(app.getString(R.string.hhh2) + "Stand-in Artist", artistView.getText().toString());
        SimpleExoPlayer player = handler.exoPlayerInstance();
        assertEquals(Uri.parse(link), player.getCurrentMediaItem().playbackProperties.uri);

        // FAB while playing: the radio stops, the song info is cleared and the icon shows "play".
        ImageView fab = radio.findViewById(R.id.fab);
        fab.performClick();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals("", titleView.getText().toString());
        assertEquals(R.drawable.img_btn_play, shadowOf(fab.getDrawable()).getCreatedFromResId());

        // FAB again: the channel plays again.
        fab.performClick();
        assertEquals(R.drawable.img_btn_pause, shadowOf(fab.getDrawable()).getCreatedFromResId());
        waitFor(handler::isPlaying);
    }

    /** The metadata listener splits the ICY StreamTitle into artist and song, with fallbacks. */
    @Test
    public void icyTitleSplitRules() throws Exception {
        RadioFragmentActivity.radioChosen = true;
        Field field = ExoPlayerHandler.class.getDeclaredField("metadataListener");
        field.setAccessible(true);
        MetadataOutput listener = (MetadataOutput) field.get(ExoPlayerHandler.GetExoplayerhandler());
        String[][] cases = { // StreamTitle, expected song, expected artist
                {"Daft Punk - One More Time", "One More Time", "Daft Punk"},
                {"A - B - C", "B", "A"},
                {"Just a jingle", "Untitled", "Not available"}};
        for (String[] c : cases) {
            listener.onMetadata(new Metadata(new IcyInfo(new byte[0], c[0], null)));
            assertEquals(c[0], app.getString(R.string.hhh1) + c[1], titleView.getText().toString());
            assertEquals(c[0], app.getString(R.string.hhh2) + c[2], artistView.getText().toString());
        }
    }

    /** The snackbar's "Turn on" switches to background playback with a foreground notification. */
    @Test
    public void snackbarTurnsOnBackgroundPlayback() throws Exception {
        // Material's SnackbarManager is a static singleton: a radio screen left open by an earlier test
        // keeps its endless snackbar current, and this screen's one, only weakly held, may be lost to GC.
        Field manager = Class.forName(Snackbar.class.getPackage().getName() + ".SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        RadioFragmentActivity radio = Robolectric.buildActivity(RadioFragmentActivity.class).setup().get();
        TestState.idle();
        shadowOf(app).clearStartedServices();

        radio.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestState.idle();

        assertTrue(RadioFragmentActivity.radioBackground);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("radio_bg5", false));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service the system now creates runs in the foreground and shows the song.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.UpdateSongInfo("T", "A");
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.hhh1) + "T", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Runs the main looper one task at a time until the condition holds, so no state the app passes
     * through is skipped (the 30 s stream is read and played much faster than real time here). When
     * nothing is due, the clock moves on: the player's thread schedules its work by SystemClock.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (main.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                Thread.sleep(5);
            } else
                main.runOneTask();
        }
    }
}

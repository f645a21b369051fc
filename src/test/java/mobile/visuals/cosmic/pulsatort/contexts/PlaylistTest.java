/*
 * Plays a song picked from the playlist, from request to playback. A content provider registered
 * under the MediaStore authority lists two songs and serves an ID3-tagged MP3 held in a temporary
 * file. The visualizer asks PlayListActivity for a song, and the playlist's result is fed back, so
 * ExoPlayer loads the song's content URI and the title and artist views fill from its tags. setUp
 * writes the file and registers the provider before each test; tearDown stops the visualizer,
 * releases the shared player and deletes the file.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;

/** Picking a song in the playlist plays that MediaStore file and shows its ID3 title and artist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static final long TAGGED_ID = 7; // an MP3 with ID3v2.3 TIT2 "Song B", TPE1 "Artist B"
    /**
     * Static so the provider, which is instantiated by class, can reach the file written in setUp.
     */
    static File tagged;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can stop an activity the test left running.
     */
    private ActivityController<VisualizerActivity> visualizer;

    /** MediaStore stand-in: two songs, listed out of artist order; serves the tagged MP3's bytes. */
    public static class SongsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same two rows whatever the URI, projection, selection or order, so
         * any sorting seen in the list is done by the app.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor songs = new MatrixCursor(new String[]{"_id", "title", "artist"});
            songs.addRow(new Object[]{TAGGED_ID, "Song B", "Artist B"});
            songs.addRow(new Object[]{3L, "Song A", "Artist A"});
            return songs;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only the tagged ID has bytes; asking for any other song fails as a missing file.
            if (ContentUris.parseId(uri) != TAGGED_ID) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(tagged, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        tagged = File.createTempFile("song-b", ".mp3");
        Files.write(tagged.toPath(), mp3("Song B", "Artist B"));
        Robolectric.setupContentProvider(SongsProvider.class, MediaStore.AUTHORITY);
        // Granted up front so the visualizer and the playlist can read audio and media without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (visualizer != null) visualizer.pause().stop().destroy(); // ends the VisualizerView's drawing thread
        SimpleExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        if (player != null) player.release();
        tagged.delete();
    }

    @Test
    public void pickedSongPlaysWithItsTags() throws Exception {
        TestState.startApp();
        visualizer = Robolectric.buildActivity(VisualizerActivity.class).setup();
        VisualizerActivity vis = visualizer.get();
        vis.findViewById(R.id.playlistButton).performClick();
        // The playlist is opened for a result, and the request intent is kept both to build the
        // playlist and to route the reply back.
        Intent request = shadowOf(vis).getNextStartedActivityForResult().intent;
        // Paused while the playlist is in front, and resumed after the result arrives.
        visualizer.pause();

        // The playlist lists both songs, sorted by artist.
        PlayListActivity playlist = Robolectric.buildActivity(PlayListActivity.class, request).setup().get();
        TestState.idle();
        ListView list = playlist.getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Song A", text(list.getChildAt(0), R.id.songTitle));
        assertEquals("Artist A", text(list.getChildAt(0), R.id.songArtist));
        assertEquals("Song B", text(list.getChildAt(1), R.id.songTitle));

        // Tapping the tagged song returns its index with result code 999.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(playlist.isFinishing());
        assertEquals(999, shadowOf(playlist).getResultCode());
        Intent data = shadowOf(playlist).getResultIntent();
        assertEquals(1, data.getIntExtra("songIndex", -1));

        // Back in the visualizer the song's content URI plays and its tags reach the views.
        shadowOf(vis).receiveResult(request, 999, data);
        visualizer.resume();
        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TAGGED_ID);
        TextView title = vis.findViewById(R.id.songTitle), artist = vis.findViewById(R.id.songArtist);
        SimpleExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        // The title view shows string hhh1 followed by the song name; the artist view does the
        // same with hhh2.
        String song = app.getString(R.string.hhh1) + "Song B";
        // Loop the looper and the clock (the player's thread schedules by SystemClock) until it shows.
        long deadline = System.currentTimeMillis() + 20_000;
        // Waits until the player holds a media item and the title read from the tags has appeared;
        // the 20-second deadline bounds the loop, and the asserts below then report whatever is
        // still missing.
        while (!(player.getCurrentMediaItem() != null && title.getText().toString().equals(song))
                && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The real sleep lets the player's own thread run between turns of the main looper.
            Thread.sleep(20);
        }
        // The played URI is the MediaStore audio URI with the tagged ID appended, not the
        // temporary file's path.
        assertEquals(songUri, player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(song, title.getText().toString());
        assertEquals(app.getString(R.string.hhh2) + "Artist B", artist.getText().toString());
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /** An ID3v2.3 tag (TIT2, TPE1) followed by 40 silent MPEG-1 Layer III frames (128 kbps, 44.1 kHz). */
    private static byte[] mp3(String title, String artist) throws IOException {
        // The frames are built first because the tag header must carry their total size.
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream tag = new DataOutputStream(frames);
        for (String[] f : new String[][]{{"TIT2", title}, {"TPE1", artist}}) {
            tag.writeBytes(f[0]);
            // The frame size counts the encoding byte plus the text; writeBytes keeps only the low
            // byte of each char, so only ISO-8859-1 text comes out as given.
            tag.writeInt(f[1].length() + 1);
            tag.writeShort(0); // flags
            tag.writeByte(0); // ISO-8859-1
            tag.writeBytes(f[1]);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // ID3 marker, major version 3, revision 0, and no tag flags.
        file.write(new byte[]{'I', 'D', '3', 3, 0, 0});
        for (int shift = 21; shift >= 0; shift -= 7)
            file.write((frames.size() >> shift) & 0x7F); // sync-safe tag size
        frames.writeTo(file);
        for (int i = 0; i < 40; i++) {
            // Each frame is a four-byte header followed by a zeroed body.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = 0x64;
            file.write(frame);
        }
        return file.toByteArray();
    }
}

package mobile.visuals.cosmic.pulsatort.audio;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MyService;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayerErrorTest {
    /** Each kind of player error shows its own text, also before the radio screen was opened. */
    @Test
    public void playerErrorShowsItsText() throws Exception {
        TestState.reset();
        TestState.startApp();
        Context context = RuntimeEnvironment.getApplication();
        MusicHandlerRadio handler = MainMenuActivity.musicHandlerRadio;
        handler.onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        assertEquals(context.getString(R.string.ex1), ShadowToast.getTextOfLatestToast());
        handler.onPlayerError(ExoPlaybackException.createForUnexpected(new RuntimeException()));
        assertEquals(context.getString(R.string.ex3), ShadowToast.getTextOfLatestToast());
        handler.onPlayerError(ExoPlaybackException.createForRemote("remote"));
        assertEquals(context.getString(R.string.ex5), ShadowToast.getTextOfLatestToast());
    }

    /** A player setup that fails, and its later retry, leave the player free for the next track. */
    @Test
    public void failedSetupLeavesThePlayerUsable() throws Exception {
        TestState.reset();
        TestState.startApp();
        // Resuming with no track loaded marks the player started, so the service's next start
        // restores a track that isn't there.
        MainMenuActivity.musicHandlerRadio.prepareFilePlaying(0, false);
        Robolectric.buildService(MyService.class).create().startCommand(0, 0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(Uri.parse("file:///song.wav"), false));
    }
}

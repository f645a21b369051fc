package mobile.visuals.cosmic.pulsatort.audio;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.TestState;
import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;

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
}

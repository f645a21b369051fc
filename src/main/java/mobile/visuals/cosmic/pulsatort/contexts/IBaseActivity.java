package mobile.visuals.cosmic.pulsatort.contexts;

import android.content.Context;

/**
 * The screen that the player uses as its context; MainMenuActivity.g_BaseActivity holds the
 * current one.
 */
public interface IBaseActivity {
    Context getContext();
}

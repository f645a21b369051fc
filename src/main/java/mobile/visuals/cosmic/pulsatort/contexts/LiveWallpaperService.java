/*
 * Draws the live wallpaper by posting its engine's run on a Handler. Each frame posts the next one
 * while the wallpaper is visible. The animation, HPulsator or MagicEllipses, is picked once from
 * MainMenuActivity.type when the engine is made, so a later change of type takes effect only in a
 * new engine. Hiding the wallpaper or destroying its surface removes the pending frame, which ends
 * the loop.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import mobile.visuals.cosmic.pulsatort.animation.Animation;
import mobile.visuals.cosmic.pulsatort.animation.HPulsator;
import mobile.visuals.cosmic.pulsatort.animation.MagicEllipses;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;

/**
 * The live wallpaper: draws HPulsator (type 3) or MagicEllipses (type 4) with the same pacing as
 * VisualizerView, while visible. Its settings are LiveWallpaperSettings.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new AnimationEngine();
    }

    class AnimationEngine extends Engine implements Runnable {
        final Animation animation;
        private final Handler handler = new Handler();
        private boolean visible;

        AnimationEngine() {
            // Settings load before the animation is constructed, so the constructor sees them.
            new SettingsHandlerC(LiveWallpaperService.this, false).valuesOnCreate();
            animation = MainMenuActivity.type == 4 ? new MagicEllipses(LiveWallpaperService.this) : new HPulsator(LiveWallpaperService.this);
        }

        @Override
        public void run() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = holder.lockCanvas();
            if (c != null) {
                // lockCanvas gives null while no surface is ready, and that frame is skipped;
                // unlocking sits in finally so the surface is posted back even if doDraw throws.
                try {
                    animation.doDraw(c);
                } finally {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Removing first keeps at most one frame queued when onVisibilityChanged has also
            // posted. The ellipses wait a fifth of loopDelay (100 ms gives 20 ms), the pulsator
            // waits loopDelayVis.
            handler.removeCallbacks(this);
            if (visible)
                handler.postDelayed(this, MainMenuActivity.type == 4 ? (int) (SettingsHandlerC.loopDelay * 0.2f) : (int) SettingsHandlerC.loopDelayVis);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible)
                handler.post(this);
            else
                handler.removeCallbacks(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            animation.onSurfaceChanged(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cleared here so a frame already running does not post another.
            visible = false;
            handler.removeCallbacks(this);
        }
    }
}

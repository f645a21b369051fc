/*
 * Runs a render loop on a background thread that starts as soon as the view is built. Each pass
 * locks the SurfaceView canvas, lets the Animation draw, posts the frame, then sleeps for a time
 * taken from MainMenuActivity.type and the SettingsHandlerC delays. The sleep happens only while
 * the view is visible, and surface callbacks pass size changes to the animation and clear
 * visibility when the surface is destroyed.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;

/**
 * Draws on its own thread. Every pass of the loop asks its animation to paint the surface.
 */
public class VisualizerView extends SurfaceView implements Runnable {
	/**
	 * Volatile, so clearing it from another thread ends the loop after the current pass.
	 */
	public volatile boolean run;
	private final Handler mHandler = new Handler();
	private final Animation animation;
	private final Thread mUpdateDisplay;
	private volatile boolean mVisible;

	public VisualizerView(Context context, Animation animation) {
		super(context);

		mVisible = false;
		run = true;

		this.animation = animation;

		mUpdateDisplay = new Thread(this);
		// Starts before the surface exists; until then lockCanvas returns null and a pass draws
		// nothing.
		mUpdateDisplay.start();

		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (animation != null)
					animation.onSurfaceChanged(width, height);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mVisible = false;
				mHandler.removeCallbacks(mUpdateDisplay);
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility){
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE)
			mVisible = true;
		else
			mVisible = false;
		if (!mVisible)
			mHandler.removeCallbacks(mUpdateDisplay);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void run() {
		while (run) {
			// Read on every pass, so a new setting applies to the next frame: loopDelay 15 gives 3
			// ms and loopDelay 30 gives 6 ms after the int cast.
			float scaledDelay = SettingsHandlerC.loopDelay * 0.2f;

			SurfaceHolder holder = getHolder();
			Canvas c = null;
			
			try {
				
				c = holder.lockCanvas();
				if (c != null) {
					if (animation != null)
						animation.doDraw(c); // <-- All drawing is here
				}
			} finally {
				if (c != null) {
					// A failed post is logged and the loop goes on.
					try {
						holder.unlockCanvasAndPost(c);
					}catch (IllegalArgumentException | IllegalStateException e){
						e.printStackTrace();
					}
				}
			}
			
			mHandler.removeCallbacks(mUpdateDisplay);
			// While the view is hidden the loop moves straight to the next pass without sleeping.
			if (mVisible) {
				try {
					
					if (MainMenuActivity.type == 2) {
						Thread.sleep((int) scaledDelay);
					} else {
						// Sleeps 24 ms unless loopDelayVis is changed elsewhere.
						Thread.sleep((int) SettingsHandlerC.loopDelayVis);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

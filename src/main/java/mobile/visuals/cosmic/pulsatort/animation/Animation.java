package mobile.visuals.cosmic.pulsatort.animation;

import android.graphics.Canvas;
import android.media.AudioRecord;

/**
 * What VisualizerView and the live wallpaper draw, frame by frame.
 */
public interface Animation {
	void doDraw(Canvas canvas);

	void onSurfaceChanged(int width, int height);

	void setAudioRecord(AudioRecord audioRecord);

	void calibrate();
}

package mobile.visuals.cosmic.pulsatort.animation;

import android.media.AudioRecord;

import mobile.visuals.cosmic.pulsatort.fft.RealDoubleFFT;
import mobile.visuals.cosmic.pulsatort.musicvisualization.ColorVisualizer2D;

/**
 * Shared audio state of the 2D animations: the mic samples, their FFT, and whether the music or
 * the mic drives the colours on this frame.
 */
public abstract class TwoDVisual {
	protected RealDoubleFFT transformer;
	protected short[] buffer;
	protected double[] toTransform;
	protected final int blockSize = 256;
	protected AudioRecord audioRecord;
	protected int bufferReadResult;
	protected boolean visualizeMusicPlayersOrRadio;
	protected boolean visualizeMusicMic;

	/** When the mic drives the colours, reads one block from it and hands its FFT to colorVisualizer. */
	protected void readMic(ColorVisualizer2D colorVisualizer) {
        	// The FFT buffers exist only when paid or adMic was set at construction, or after
        	// adMicChanged.
        	if (visualizeMusicMic && audioRecord != null && buffer != null && transformer != null){
        		
                bufferReadResult = audioRecord.read(buffer, 0, blockSize);
                
                // The copy is bounded by what read returned. A negative error code copies nothing,
                // and the transform then runs on the previous samples.
                for (int i = 0; i < blockSize && i < bufferReadResult; i++) {
                    // Dividing by 32768 maps signed 16-bit samples into -1 to just under 1.
                    toTransform[i] = buffer[i] / 32768.0; // signed 16 bit
                }

                transformer.ft(toTransform);
			if (toTransform != null)
				colorVisualizer.micBaseMidTreble(toTransform);
    	}
	}
}

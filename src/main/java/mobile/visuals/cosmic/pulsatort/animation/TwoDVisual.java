package mobile.visuals.cosmic.pulsatort.animation;

import android.media.AudioRecord;

import mobile.visuals.cosmic.pulsatort.fft.RealDoubleFFT;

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
}

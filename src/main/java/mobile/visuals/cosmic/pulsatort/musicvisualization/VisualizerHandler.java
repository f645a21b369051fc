/*
 * Captures FFT data from the device's output mix through an Android Visualizer and publishes each
 * capture in the static mFFTBytes for other code to read. The constructor clears that buffer and
 * calls link only when an ExoPlayer instance exists and music is allowed. link needs both
 * RECORD_AUDIO and READ_EXTERNAL_STORAGE granted before initialiseVisualiser builds, sizes and
 * enables the visualizer. Setup failures after sizing are retried on the main looper until release
 * cancels them.
 */
package mobile.visuals.cosmic.pulsatort.musicvisualization;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.io.Serializable;

import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;

public class VisualizerHandler implements Serializable {
    private Visualizer mVisualizer;
    private final Context context;

    /**
     * Static, so readers need no instance. It is null until the first FFT callback, and each
     * capture then replaces the array.
     */
    public static byte[] mFFTBytes;

    /**
     * Session 0 attaches the Visualizer to the global output mix rather than to one player's
     * session.
     */
    private static final int sessionId = 0;
    /**
     * Bound to the main looper, so retries run there whatever thread failed.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    public VisualizerHandler(Context context) {
        this.context = context;
        // Cleared so data from an earlier instance is not read while this one starts.
        mFFTBytes = null;
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null)
            if (SettingsHandlerC.musicAllowed)
                link();
    }

    private void link()  {
        if (context != null) {
            boolean hasRecordAudioPermission = (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED);

            boolean hasReadStoragePermission = (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED);

            if (hasRecordAudioPermission && hasReadStoragePermission) {
                if (mVisualizer != null)
                    mVisualizer.setEnabled(false);

                mVisualizer = null;

                initialiseVisualiser();
            }
        }
    }

    private void initialiseVisualiser() {
        boolean captureSizeSet = false;
        try {
            releaseVisualiser();
            mVisualizer = null;
            mVisualizer = new Visualizer(sessionId);
            // Capture size can only be changed while the visualizer is disabled, so it is switched
            // off before setCaptureSize.
            mVisualizer.setEnabled(false);
            // getCaptureSizeRange returns [min, max]. The largest size is used when present and
            // positive, otherwise 1024.
            if (Visualizer.getCaptureSizeRange().length > 1 && Visualizer.getCaptureSizeRange()[1] > 0) {
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            } else mVisualizer.setCaptureSize(1024);
            captureSizeSet = true;

            Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {

                }

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                             int samplingRate) {
                    updateVisualizerFFT(bytes);
                }
            };

            // Rates are in milliHertz. With a maximum of 20000, the rate is 10000, or ten captures
            // a second; a non-positive result falls back to 10000.
            int captureRate = Visualizer.getMaxCaptureRate() / 2;
            if(captureRate <= 0)
                captureRate = 10000;

            // Waveform capture is off and FFT capture is on, so only onFftDataCapture fires; that
            // is why the waveform callback is empty.
            mVisualizer.setDataCaptureListener(captureListener, captureRate, false, true);
            mVisualizer.setEnabled(true);
        } catch (UnsupportedOperationException e) {

            //no point trying again our device simply does not support it.
            if (mVisualizer!=null) {
                try {
                    releaseVisualiser();
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
                mVisualizer = null;
            }
        } catch (Exception e) {
            // retry after 2000 ms if the failure happened once the capture size was set
            if (captureSizeSet) {
                // Each failed retry schedules another, so the attempts repeat every 2000 ms until
                // setup gets past setCaptureSize without failing or release() cancels them.
                retryHandler.postDelayed(this::initialiseVisualiser, 2000);
            }
        }
    }

    private void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
    }

    private void releaseVisualiser() {
        if(mVisualizer != null) {
            mVisualizer.setEnabled(false);
            // A Handler built without a looper binds to the calling thread's looper, so release()
            // runs there 1000 ms after the visualizer is disabled.
            Handler handler = new Handler();
            Visualizer visualizerToRelease = mVisualizer; //saved in a temporary variable so later on it's not nulled
            handler.postDelayed(() -> visualizerToRelease.release(), 1000);
        }
    }

    public void release() {
        // Pending retries are dropped first so none can build a new visualizer after this release.
        retryHandler.removeCallbacksAndMessages(null);
        releaseVisualiser();
    }

}

package mobile.visuals.cosmic.pulsatort.musicvisualization;

/**
 * One Visualizer FFT capture. bytes is null when no capture has arrived yet.
 */
public class FFTData {
    public final byte[] bytes;

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}

package mobile.visuals.cosmic.pulsatort.fft;

/**
 * In-place forward FFT of real data. The result is Re(bin 0), then Re and Im of bins 1, 2, ...;
 * the last element is Re(bin n/2). n is a power of two (the visuals use blockSize 256).
 */
public class RealDoubleFFT {
	private final int n;
	private final double[] cos;
	private final double[] sin;
	private final double[] re;
	private final double[] im;

	public RealDoubleFFT(int n) {
		this.n = n;
		cos = new double[n];
		sin = new double[n];
		for (int k = 0; k < n; k++) {
			cos[k] = Math.cos(2 * Math.PI * k / n);
			sin[k] = Math.sin(2 * Math.PI * k / n);
		}
		re = new double[n];
		im = new double[n];
	}

	public void ft(double[] x) {
		fft(x);
		x[0] = re[0];
		for (int k = 1; 2 * k - 1 < n; k++) {
			x[2 * k - 1] = re[k];
			if (2 * k < n)
				x[2 * k] = im[k];
		}
	}

	/** Iterative radix-2 FFT of x into re, im (exponent -2*pi*i*k*t/n). */
	private void fft(double[] x) {
		// copy in bit-reversed order; j counts i with its bits reversed
		for (int i = 0, j = 0; i < n; i++) {
			re[j] = x[i];
			im[j] = 0;
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j |= bit;
		}
		for (int len = 2; len <= n; len <<= 1) {
			int half = len >> 1, stride = n / len;
			for (int i = 0; i < n; i += len) {
				for (int k = 0; k < half; k++) {
					double wr = cos[k * stride], wi = -sin[k * stride];
					int a = i + k, b = a + half;
					double tr = re[b] * wr - im[b] * wi;
					double ti = re[b] * wi + im[b] * wr;
					re[b] = re[a] - tr;
					im[b] = im[a] - ti;
					re[a] += tr;
					im[a] += ti;
				}
			}
		}
	}
}

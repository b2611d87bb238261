// Replacement for the Catalano library's GaussianBlur filter: each channel is blurred with a
// Gaussian kernel of the given sigma, size taps across (size / 2 on each side), edges repeated.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

public class GaussianBlur {

	private final double[] kernel;

	public GaussianBlur(double sigma, int size) {
		int radius = size / 2;
		kernel = new double[2 * radius + 1];
		double sum = 0;
		for (int i = -radius; i <= radius; i++) {
			kernel[i + radius] = Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += kernel[i + radius];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
	}

	public void applyInPlace(FastBitmap fb) {
		pass(fb, true);
		pass(fb, false);
	}

	private void pass(FastBitmap fb, boolean alongRows) {
		int w = fb.getWidth(), h = fb.getHeight(), radius = kernel.length / 2;
		FastBitmap source = new FastBitmap(fb);
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				double r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					int y = alongRows ? row : Math.max(0, Math.min(h - 1, row + k));
					int x = alongRows ? Math.max(0, Math.min(w - 1, col + k)) : col;
					double weight = kernel[k + radius];
					r += weight * source.getRed(y, x);
					g += weight * source.getGreen(y, x);
					b += weight * source.getBlue(y, x);
				}
				fb.setRGB(row, col, (int) Math.round(r), (int) Math.round(g), (int) Math.round(b));
			}
		}
	}
}

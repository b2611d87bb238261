// Replacement for the Catalano library's OtsuThreshold filter: a gray picture becomes black and
// white at the threshold that best separates its two classes of gray values.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

public class OtsuThreshold {

	public void applyInPlace(FastBitmap fb) {
		int w = fb.getWidth(), h = fb.getHeight();
		long[] histogram = new long[256];
		long sum = 0;
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int v = fb.getGray(row, col);
				histogram[v]++;
				sum += v;
			}
		}
		long total = (long) w * h, below = 0, sumBelow = 0;
		int threshold = 0;
		double best = -1;
		for (int t = 0; t < 256; t++) {
			below += histogram[t];
			sumBelow += (long) t * histogram[t];
			long above = total - below;
			if (below == 0 || above == 0) continue;
			double meanBelow = (double) sumBelow / below, meanAbove = (double) (sum - sumBelow) / above;
			double between = (double) below * above * (meanBelow - meanAbove) * (meanBelow - meanAbove);
			if (between > best) {
				best = between;
				threshold = t;
			}
		}
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				fb.setGray(row, col, fb.getGray(row, col) > threshold ? 255 : 0);
			}
		}
	}
}

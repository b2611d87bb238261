// Replacement for the Catalano library's LevelsLinear filter: the input gray range is stretched
// to 0..255, values below it becoming 0 and values above it 255.
package Catalano.Imaging.Filters;

import Catalano.Core.IntRange;
import Catalano.Imaging.FastBitmap;

public class LevelsLinear {

	private IntRange inGray = new IntRange(0, 255);

	public void setInGray(IntRange inGray) {
		this.inGray = inGray;
	}

	public void applyInPlace(FastBitmap fb) {
		int[] map = new int[256];
		int min = inGray.getMin(), span = Math.max(1, inGray.getMax() - min);
		for (int v = 0; v < 256; v++) {
			map[v] = Math.max(0, Math.min(255, (v - min) * 255 / span));
		}
		for (int row = 0; row < fb.getHeight(); row++) {
			for (int col = 0; col < fb.getWidth(); col++) {
				fb.setRGB(row, col, map[fb.getRed(row, col)], map[fb.getGreen(row, col)], map[fb.getBlue(row, col)]);
			}
		}
	}
}

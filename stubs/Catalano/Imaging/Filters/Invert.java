// Replacement for the Catalano library's Invert filter: each channel becomes 255 less its value.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

public class Invert {

	public void applyInPlace(FastBitmap fb) {
		for (int row = 0; row < fb.getHeight(); row++) {
			for (int col = 0; col < fb.getWidth(); col++) {
				fb.setRGB(row, col, 255 - fb.getRed(row, col), 255 - fb.getGreen(row, col), 255 - fb.getBlue(row, col));
			}
		}
	}
}

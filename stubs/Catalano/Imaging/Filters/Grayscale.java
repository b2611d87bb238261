// Replacement for the Catalano library's Grayscale filter: luminance of each pixel.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

public class Grayscale {

	public void applyInPlace(FastBitmap fastBitmap) {
		fastBitmap.toGrayscale();
	}
}

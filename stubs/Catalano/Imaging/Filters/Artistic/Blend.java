// Replacement for the Catalano library's Blend filter: the picture it is applied to is the base,
// and each of its channels becomes the chosen blend of the base with the layer's channel.
package Catalano.Imaging.Filters.Artistic;

import Catalano.Imaging.FastBitmap;

public class Blend {

	public enum Algorithm {
		Overlay, Screen, Multiply, ColorDodge
	}

	private final FastBitmap layer;
	private final Algorithm algorithm;

	public Blend(FastBitmap layer, Algorithm algorithm) {
		this.layer = layer;
		this.algorithm = algorithm;
	}

	public void applyInPlace(FastBitmap base) {
		for (int row = 0; row < base.getHeight(); row++) {
			for (int col = 0; col < base.getWidth(); col++) {
				base.setRGB(row, col, blend(base.getRed(row, col), layer.getRed(row, col)),
						blend(base.getGreen(row, col), layer.getGreen(row, col)),
						blend(base.getBlue(row, col), layer.getBlue(row, col)));
			}
		}
	}

	private int blend(int a, int b) {
		switch (algorithm) {
		case Multiply:
			return a * b / 255;
		case Screen:
			return 255 - (255 - a) * (255 - b) / 255;
		case Overlay:
			return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
		default:
			return b == 255 ? 255 : Math.min(255, a * 255 / (255 - b));
		}
	}
}

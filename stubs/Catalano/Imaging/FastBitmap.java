// Replacement for the Catalano library's FastBitmap: the pixels of a picture as ARGB values, read
// and written by (row, col). A gray picture holds its value in all three channels.
package Catalano.Imaging;

import android.graphics.Bitmap;

public class FastBitmap {

	public enum ColorSpace {
		Grayscale, RGB
	}

	private final int width, height;
	private int[] pixels;
	private ColorSpace colorSpace;

	public FastBitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		colorSpace = ColorSpace.RGB;
	}

	public FastBitmap(FastBitmap fastBitmap) {
		width = fastBitmap.width;
		height = fastBitmap.height;
		pixels = fastBitmap.pixels.clone();
		colorSpace = fastBitmap.colorSpace;
	}

	public FastBitmap(int width, int height, ColorSpace colorSpace) {
		this.width = width;
		this.height = height;
		this.colorSpace = colorSpace;
		pixels = new int[width * height];
		java.util.Arrays.fill(pixels, 0xFF000000);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Only drops the pixel array, so any later read or write here throws NullPointerException; the
	 * library's recycle instead frees the Android Bitmap it wraps.
	 */
	public void recycle() {
		pixels = null;
	}

	/** Turns each pixel into its luminance. */
	public void toGrayscale() {
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int gray = (int) Math.round(0.299 * ((p >> 16) & 0xFF) + 0.587 * ((p >> 8) & 0xFF) + 0.114 * (p & 0xFF));
			pixels[i] = (p & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
		}
		colorSpace = ColorSpace.Grayscale;
	}

	/** Changes the colour space only: a gray value already stands in all three channels. */
	public void toRGB() {
		colorSpace = ColorSpace.RGB;
	}

	public Bitmap toBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public int getRed(int row, int col) {
		return (pixels[row * width + col] >> 16) & 0xFF;
	}

	public int getGreen(int row, int col) {
		return (pixels[row * width + col] >> 8) & 0xFF;
	}

	public int getBlue(int row, int col) {
		return pixels[row * width + col] & 0xFF;
	}

	public int getGray(int row, int col) {
		return getRed(row, col);
	}

	public void setRed(int row, int col, int value) {
		setChannel(row, col, 16, value);
	}

	public void setGreen(int row, int col, int value) {
		setChannel(row, col, 8, value);
	}

	public void setBlue(int row, int col, int value) {
		setChannel(row, col, 0, value);
	}

	public void setGray(int row, int col, int value) {
		setRGB(row, col, value, value, value);
	}

	public void setRGB(int row, int col, int red, int green, int blue) {
		int i = row * width + col;
		pixels[i] = (pixels[i] & 0xFF000000) | (red << 16) | (green << 8) | blue;
	}

	private void setChannel(int row, int col, int shift, int value) {
		int i = row * width + col;
		pixels[i] = (pixels[i] & ~(0xFF << shift)) | (value << shift);
	}
}

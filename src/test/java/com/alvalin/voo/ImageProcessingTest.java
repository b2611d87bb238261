/*
 * Checks the image_Processing routines and MainActivity.getThumbnail on tiny bitmaps of chosen
 * grays, so each expected value can be worked out by hand. Routines that read "orignal_img" get it
 * through Helper.SaveBitmapToCache first; the rest take bitmaps directly.
 */
package com.alvalin.voo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import Catalano.Imaging.FastBitmap;
import Catalano.Imaging.Filters.Artistic.Blend.Algorithm;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

	Context ctx = RuntimeEnvironment.getApplication();

	/** A picture one row high whose columns hold the given colours, taller than wide when tall. */
	static Bitmap columns(boolean tall, int... colours) {
		// With tall set, the height is the column count plus 3. Five colours therefore give a 5×8
		// bitmap, and four give 4×7. Only tall bitmaps have the rows 6 and 7 that the tests read.
		Bitmap b = Bitmap.createBitmap(colours.length, tall ? colours.length + 3 : 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				b.setPixel(x, y, colours[x]);
		return b;
	}

	static int gray(int v) {
		return Color.rgb(v, v, v);
	}

	@Test
	public void posterizeStretchesTo180ThenMapsToFiveLevels() {
		Helper.SaveBitmapToCache(columns(true, gray(0), gray(50), gray(100), gray(150), gray(200)), "orignal_img", ctx);
		// getGray takes the row first here. With a 5×8 picture, 7 is the last row and col runs
		// over the five columns, one per input gray.
		FastBitmap posterized = image_Processing.posterize(4, ctx);
		// Inputs rise from 0 to 200 in steps of 50, and the expected levels rise from 63 to 255 in
		// the same column order.
		int[] levels = { 63, 126, 189, 252, 255 };
		for (int col = 0; col < levels.length; col++) {
			assertEquals(levels[col], posterized.getGray(7, col));
		}
	}

	@Test
	public void aMaskKeepsTheTextureOnlyStrictlyWithinFiveOfItsColour() {
		// Against 189, gray 184 and gray 194 differ by exactly 5 and so get alpha 0. Gray 185 and
		// gray 193 differ by 4 and keep the texture.
		Bitmap mask = columns(false, gray(184), gray(185), gray(193), gray(194));
		Bitmap texture = columns(false, Color.RED, Color.RED, Color.RED, Color.RED);
		texture = texture.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap fromBitmap = image_Processing.make_layer_with_mask(texture, mask, 189);
		Bitmap fromResource = image_Processing.make_layer_with_mask(R.drawable.old_paper, mask, 189, ctx);
		int[] alpha = { 0, 255, 255, 0 };
		for (int x = 0; x < 4; x++) {
			// For the bitmap version only zero versus non-zero alpha is checked. The resource
			// version must give exactly 0 or 255.
			assertEquals(alpha[x], Color.alpha(fromBitmap.getPixel(x, 0)) == 0 ? 0 : 255);
			assertEquals(alpha[x], Color.alpha(fromResource.getPixel(x, 0)));
		}
	}

	@Test
	public void otsuSplitsTwoGroupsOfGrays() {
		// The grays form two groups, 30 and 60 against 180 and 210. The threshold falls between 60
		// and 180, so the dark pair becomes black and the light pair white.
		Bitmap result = image_Processing.OtsuThreshold(columns(false, gray(30), gray(60), gray(180), gray(210)));
		int[] expected = { 0, 0, 255, 255 };
		for (int x = 0; x < 4; x++) {
			assertEquals(gray(expected[x]), result.getPixel(x, 0));
		}
	}

	@Test
	public void overlayLayersBlendsEachChannelOfTheBase() {
		Bitmap base = columns(true, gray(0), gray(100), gray(200), gray(255));
		Bitmap layer = columns(true, gray(102), gray(102), gray(102), gray(102));
		// The expected values follow the usual blend formulas, with base b and layer 102. Multiply
		// on 100 gives 100·102/255 = 40. Screen on 100 gives 255 − 155·153/255 = 162. Overlay on
		// 200 gives 255 − 2·55·153/255 = 189. ColorDodge on 100 gives 100·255/153 = 166, and on
		// 200 it exceeds 255 and clamps.
		Object[][] cases = { { Algorithm.Multiply, new int[] { 0, 40, 80, 102 } },
				{ Algorithm.Screen, new int[] { 102, 162, 222, 255 } },
				{ Algorithm.Overlay, new int[] { 0, 80, 189, 255 } },
				{ Algorithm.ColorDodge, new int[] { 0, 166, 255, 255 } } };
		for (Object[] c : cases) {
			Bitmap result = image_Processing.OverlayLayers(base, layer, (Algorithm) c[0]);
			for (int x = 0; x < 4; x++) {
				assertEquals(c[0] + " " + x, gray(((int[]) c[1])[x]), result.getPixel(x, 6));
			}
		}
	}

	@Test
	public void theLineDrawingOfAFlatPictureIsWhite() {
		// A picture of one flat gray has no edges, so every pixel of the line drawing must be
		// white.
		Helper.SaveBitmapToCache(columns(true, gray(90), gray(90), gray(90)), "orignal_img", ctx);
		for (int p : AppTest.pixels(image_Processing.getEdges(ctx, 220, 255))) {
			assertEquals(Color.WHITE, p);
		}
	}

	@Test
	public void aPictureIsDecodedAtAPowerOfTwoBelowItsRatio() throws Exception {
		// THUMBNAIL_SIZE is a static, so this value stays set for later tests in the same class
		// loader.
		MainActivity.THUMBNAIL_SIZE = 300;
		// Widths are divided by the largest power of two not above width / 300. 1300 / 300 ≈ 4.3
		// gives 4, so 325. 1000 / 300 ≈ 3.3 gives 2, so 500. 200 is below 300, so it stays at 200.
		int[][] cases = { { 1300, 325 }, { 1000, 500 }, { 200, 200 } };
		for (int[] c : cases) {
			// The same file is overwritten for each case.
			File file = new File(ctx.getFilesDir(), "big.png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(c[0], 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			assertEquals(c[1], MainActivity.getThumbnail(Uri.fromFile(file), ctx, "none").getWidth());
		}
	}
}

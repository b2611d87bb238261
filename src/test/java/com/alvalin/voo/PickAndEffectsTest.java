package com.alvalin.voo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PickAndEffectsTest {

	MainActivity activity;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	static File picture(File dir, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				b.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, (x / 8 + y / 8) % 2 == 0 ? 40 : 220));
		File f = new File(dir, "picture.png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		Launcher.answer(activity, picture(activity.getFilesDir(), 64, 48));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shown(MainActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImageToProcess)).getDrawable()).getBitmap();
	}

	static int[] pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	@Test
	public void eachEffectRendersFromThePickedPicture() throws Exception {
		click(R.id.btn_gallery_dark);
		int[] original = pixels(Helper.GetBitampFromCache(activity, "orignal_img", Bitmap.Config.ARGB_8888));
		Object[][] effects = { { R.id.btn_orignal, "orignal_img" }, { R.id.btn_light_sketch, "light_sketch" },
				{ R.id.btn_light_sketch_color, "sketch_color_light" }, { R.id.btn_pencil_speia, "sketch_sepia" },
				{ R.id.btn_pencil_blue, "sketch_blue" }, { R.id.btn_pencil_green, "sketch_green" },
				{ R.id.btn_china, "make_otsu" }, { R.id.btn_lines_sketch, "sketch_lines" },
				{ R.id.btn_water_color, "painting" }, { R.id.btn_abstract_painting, "abstract_painting" },
				{ R.id.btn_line_drawing, "line_drawing_standalone" }, { R.id.btn_halftone_sketch, "sketch_half_tone" },
				{ R.id.btn_halftone_square_sketch, "sketch_half_tone_squares" },
				{ R.id.btn_halftone_square_sketch_color, "make_halftone_squre_sketch_color" } };
		for (Object[] effect : effects) {
			for (File f : activity.getCacheDir().listFiles()) {
				if (!f.getName().equals("orignal_img.png")) f.delete();
			}
			click((Integer) effect[0]);
			String key = (String) effect[1];
			Bitmap result = shown(activity);
			assertEquals(key, 64 * 48, pixels(result).length);
			assertEquals(key, MainActivity.file_in_process);
			assertTrue(key, new File(activity.getCacheDir(), key + ".png").exists());
			assertEquals(key, View.VISIBLE, activity.findViewById(R.id.btn_Save).getVisibility());
			assertTrue(key, activity.findViewById(R.id.btn_light_sketch).isClickable());
			Set<Integer> colours = new HashSet<Integer>();
			for (int p : pixels(result)) colours.add(p & 0xFFFFFF);
			if (key.equals("orignal_img")) {
				assertArrayEquals(original, pixels(result));
			} else {
				assertTrue(key + " " + colours.size(), colours.size() > 1);
				assertFalse(key, Arrays.equals(original, pixels(result)));
			}
			if (key.equals("make_otsu")) assertEquals(new HashSet<Integer>(Arrays.asList(0, 0xFFFFFF)), colours);
		}
	}

	@Test
	public void pickShowsThePicture() throws Exception {
		click(R.id.btn_gallery_dark);
		assertNotNull(Helper.GetBitampFromCache(activity, "orignal_img", Bitmap.Config.ARGB_8888));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_Crop).getVisibility());
	}
}

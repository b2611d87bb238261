/*
 * Drives the gallery pick and every effect button through the real click path. It checks what is
 * shown and what is cached under which key. It also checks which buttons are visible and
 * clickable, which tracker event is logged, and when the cache is cleared. Failure cases cover an
 * unreadable file, a provider with no cursor, and a cancelled pick.
 */
package com.alvalin.voo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PickAndEffectsTest extends AppTest {

	@Test
	public void pickShowsThePictureInTheWorkingLayout() throws Exception {
		click(R.id.btn_gallery_dark);
		// The shown bitmap must hold the same pixels as the cached "orignal_img", so the app shows
		// what it cached.
		assertArrayEquals(pixels(cached("orignal_img")), pixels(shown()));
		assertEquals(64, shown().getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_Crop).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_gallery_dark).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.BottomBar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_Save).getVisibility());
		// Pausing and resuming the activity is expected to request an ad, logged under the
		// "AdView" tag.
		controller.pause().resume();
		assertEquals("ad requested", ShadowLog.getLogsForTag("AdView").get(0).msg);
	}

	@Test
	public void anUnreadablePictureGivesTheToastAndUnlocks() throws Exception {
		// The host serves a text file as the picture, so decoding fails. The test expects the
		// not-found toast, a hidden progress overlay and clickable buttons again.
		picture = new File(activity.getFilesDir(), "notes.txt");
		FileWriter w = new FileWriter(picture);
		w.write("not a picture");
		w.close();
		click(R.id.btn_gallery_dark);
		assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.in_progress_parda).getVisibility());
		assertTrue(activity.findViewById(R.id.btn_gallery).isClickable());
	}

	@Test
	public void aPickFromAProviderWithNoCursorKeepsThePictureAsItIs() throws Exception {
		activity.findViewById(R.id.btn_gallery_dark).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri uri = Launcher.hostPicture(activity, picture, 0);
		// A null cursor for the URI means the orientation query finds nothing. The picture must
		// then be shown unturned at 64×48.
		shadowOf(activity.getContentResolver()).setCursor(uri, null);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(pixels(cached("orignal_img")), pixels(shown()));
		assertEquals(64, shown().getWidth());
		assertEquals(48, shown().getHeight());
	}

	@Test
	public void aCancelledPickChangesNothing() throws Exception {
		// With no picture, answer returns RESULT_CANCELED with no data. Nothing may be cached, and
		// the start screen must stay.
		picture = null;
		click(R.id.btn_gallery_dark);
		assertNull(cached("orignal_img"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery_dark).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.BottomBar).getVisibility());
	}

	@Test
	public void eachEffectRendersFromThePickedPicture() throws Exception {
		click(R.id.btn_gallery_dark);
		int[] original = pixels(cached("orignal_img"));
		// Each row holds a button, the cache key its result is stored under, and the tracker event
		// name. A null name skips the event check, as for the original, which logs nothing
		// asserted here.
		Object[][] effects = { { R.id.btn_orignal, "orignal_img", null },
				{ R.id.btn_light_sketch, "light_sketch", "Light Sketch" },
				{ R.id.btn_light_sketch_color, "sketch_color_light", "Color Pencil Sketch" },
				{ R.id.btn_pencil_speia, "sketch_sepia", "Sketch Sepia" },
				{ R.id.btn_pencil_blue, "sketch_blue", "Sketch Blue" },
				{ R.id.btn_pencil_green, "sketch_green", "Sketch Green" },
				{ R.id.btn_china, "make_otsu", "China" },
				{ R.id.btn_lines_sketch, "sketch_lines", "Old Textbook" },
				{ R.id.btn_water_color, "painting", "Water Color Painting" },
				{ R.id.btn_abstract_painting, "abstract_painting", "Abstract Painting" },
				{ R.id.btn_line_drawing, "line_drawing_standalone", "Line Drawing" },
				{ R.id.btn_halftone_sketch, "sketch_half_tone", "Halftone Sketch" },
				{ R.id.btn_halftone_square_sketch, "sketch_half_tone_squares", "Old Comic Book BW" },
				{ R.id.btn_halftone_square_sketch_color, "make_halftone_squre_sketch_color", "Old Comic Book Color" } };
		for (Object[] effect : effects) {
			// Every effect starts from the picture alone, with no earlier render to reuse.
			for (File f : activity.getCacheDir().listFiles()) {
				// Cache files are named key plus ".png", so keeping only orignal_img.png leaves
				// the picked picture and nothing else.
				if (!f.getName().equals("orignal_img.png")) f.delete();
			}
			// Clearing the log makes the first "Tracker" entry at the check below belong to this
			// effect.
			ShadowLog.clear();
			click((Integer) effect[0]);
			String key = (String) effect[1];
			int[] result = pixels(shown());
			assertEquals(key, original.length, result.length);
			// MainActivity.file_in_process is a static that must name the key of the effect just
			// shown.
			assertEquals(key, MainActivity.file_in_process);
			assertArrayEquals(key, result, pixels(cached(key)));
			assertEquals(key, View.VISIBLE, activity.findViewById(R.id.btn_Share).getVisibility());
			assertEquals(key, View.VISIBLE, activity.findViewById(R.id.btn_Save).getVisibility());
			assertTrue(key, activity.findViewById(R.id.btn_light_sketch).isClickable());
			if (effect[2] != null) assertTrue(key, ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith(": " + effect[2]));
			Set<Integer> colours = new HashSet<Integer>();
			// Masking with 0xFFFFFF drops alpha, so black counts as 0 and white as 0xFFFFFF
			// whatever their opacity.
			for (int p : result) colours.add(p & 0xFFFFFF);
			if (key.equals("orignal_img")) {
				assertArrayEquals(original, result);
			} else {
				// Each effect must give more than one colour and differ from the original, so a
				// blank or unchanged result fails.
				assertTrue(key, colours.size() > 1);
				assertFalse(key, Arrays.equals(original, result));
			}
			// The "China" effect must produce black and white only.
			if (key.equals("make_otsu")) assertEquals(new HashSet<Integer>(Arrays.asList(0, 0xFFFFFF)), colours);
		}
	}

	@Test
	public void colourVariantsReuseTheCachedRender() throws Exception {
		click(R.id.btn_gallery_dark);
		click(R.id.btn_light_sketch);
		int[] sketch = pixels(shown());
		click(R.id.btn_light_sketch_color);
		// The colour pencil sketch must differ from the plain light sketch it follows.
		assertFalse(Arrays.equals(sketch, pixels(shown())));
		click(R.id.btn_halftone_square_sketch);
		int[] squares = pixels(shown());
		click(R.id.btn_halftone_square_sketch_color);
		int[] coloured = pixels(shown());
		// Both the colour render and the black-and-white squares it could build on are deleted.
		// The next click therefore renders the colour version again from the original alone, and
		// it must match the earlier one pixel for pixel.
		new File(activity.getCacheDir(), "make_halftone_squre_sketch_color.png").delete();
		new File(activity.getCacheDir(), "sketch_half_tone_squares.png").delete();
		click(R.id.btn_halftone_square_sketch_color);
		assertArrayEquals(coloured, pixels(shown()));
		assertFalse(Arrays.equals(squares, coloured));
	}

	@Test
	public void aNewPictureAndTheEndClearTheCache() throws Exception {
		click(R.id.btn_gallery_dark);
		click(R.id.btn_china);
		// Picking again through btn_gallery must remove the earlier render from the cache.
		click(R.id.btn_gallery);
		assertFalse(new File(activity.getCacheDir(), "make_otsu.png").exists());
		// After the activity is destroyed, the cache folder must be empty, including the original.
		controller.pause().stop().destroy();
		assertEquals(0, activity.getCacheDir().listFiles().length);
	}
}

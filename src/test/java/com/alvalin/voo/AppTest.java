/*
 * Base for the activity tests. Before each test it makes AsyncTasks run inline, starts
 * MainActivity through setup, and writes a 64×48 PNG into the files folder as the picture the host
 * hands back. click presses a view and lets the looper run. It then answers whatever the app
 * started for a result with that picture, and runs the looper again. A test can therefore check
 * the finished screen on the next line. The other helpers read the shown bitmap, a cache entry,
 * and pixel arrays.
 */
package com.alvalin.voo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app started from its launcher activity; tasks run inline, the host answers as Launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	File picture;

	@Before
	public void start() throws Exception {
		// Runnable::run runs each task's background work on the calling thread. Without it, work
		// would go to an executor and the asserts would see an unfinished task.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		picture = picture(new File(activity.getFilesDir(), "picture.png"), 64, 48, Bitmap.CompressFormat.PNG);
	}

	/** A picture whose quarters differ: red top left, green top right, blue bottom left, a checkered rest. */
	static File picture(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				boolean left = x < width / 2, top = y < height / 2;
				// (x / 4 + y / 4) % 2 checkers the bottom right in 4×4 squares. Pixel (36, 30)
				// gives 9 + 7 = 16, which is even, so dark gray; pixel (40, 30) gives 17, so
				// white.
				b.setPixel(x, y, top ? (left ? Color.RED : Color.GREEN) : left ? Color.BLUE : (x / 4 + y / 4) % 2 == 0 ? Color.DKGRAY : Color.WHITE);
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		b.compress(format, 100, out);
		out.close();
		return file;
	}

	void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		// This first idle lets the click handler start its activity, which answer needs to find.
		// The second idle lets the app handle the result and finish any task that result starts.
		shadowOf(Looper.getMainLooper()).idle();
		Launcher.answer(activity, picture);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImageToProcess)).getDrawable()).getBitmap();
	}

	Bitmap cached(String key) {
		return Helper.GetBitampFromCache(activity, key, Bitmap.Config.ARGB_8888);
	}

	/** Alike but for JPEG's losses. */
	static boolean near(int expected, int actual) {
		// Each channel must differ by less than 40. A JPEG red of (230, 20, 25) passes against
		// (255, 0, 0); (200, 0, 0) fails.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	static int[] pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		// The stride equals the width, so pixel (x, y) lands at index y * width + x.
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}
}

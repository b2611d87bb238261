package com.alvalin.voo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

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

	@Test
	public void pickShowsThePicture() throws Exception {
		click(R.id.btn_gallery_dark);
		assertNotNull(Helper.GetBitampFromCache(activity, "orignal_img", Bitmap.Config.ARGB_8888));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_Crop).getVisibility());
	}
}

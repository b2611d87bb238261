/*
 * Checks that saving writes the shown result to the gallery folder and announces it, and that
 * sharing offers the saved file. Both mark the user as liking the app. The last test holds a task
 * pending to show that it locks buttons, scrolling and the back key until it ends.
 */
package com.alvalin.voo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SaveAndShareTest extends AppTest {

	File[] saved() {
		// listFiles returns null while the folder does not exist, so an empty array stands in and
		// the count checks work before any save.
		File[] files = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.config_external_storage_folder)).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesTheShownResultToTheGallery() throws Exception {
		click(R.id.btn_gallery_dark);
		click(R.id.btn_line_drawing);
		click(R.id.btn_Save);
		assertEquals(1, saved().length);
		File file = saved()[0];
		// Saved names are expected to be eight digits, an underscore, six digits, and ".png".
		assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.png"));
		assertArrayEquals(pixels(shown()), pixels(BitmapFactory.decodeFile(file.getPath())));
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast must carry the saved file's file: URI so the media scanner picks it
		// up.
		assertEquals(Uri.fromFile(file), broadcasts.get(broadcasts.size() - 1).getData());
		assertEquals(activity.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());
		// "He_Likes_App" set to "1" is one of the conditions for the rating prompt checked in
		// LaunchTest.
		assertEquals("1", activity.GetValueFromKey("He_Likes_App"));
	}

	@Test
	public void shareOffersTheSavedFile() throws Exception {
		click(R.id.btn_gallery_dark);
		click(R.id.btn_china);
		click(R.id.btn_Share);
		// Share is expected to save first and then open a chooser. The chooser wraps an
		// ACTION_SEND whose EXTRA_STREAM is the saved file.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(saved()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("1", activity.GetValueFromKey("He_Likes_App"));
	}

	/**
	 * Resets the bar to the left edge, then swipes left from x 200 to x 20 within 30 ms. A bar
	 * that accepts the drag ends with a positive scroll offset.
	 */
	boolean scrolls() {
		View bar = activity.findViewById(R.id.BottomBar);
		bar.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 20, 0));
		return bar.getScrollX() > 0;
	}

	@Test
	public void aRunningTaskLocksTheScreenUntilItEnds() throws Exception {
		click(R.id.btn_gallery_dark);
		List<Runnable> running = new ArrayList<Runnable>();
		// The executor now collects tasks instead of running them, so the light sketch task stays
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(running::add);
		click(R.id.btn_light_sketch);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.in_progress_parda).getVisibility());
		for (int id : new int[] { R.id.btn_orignal, R.id.btn_halftone_square_sketch_color, R.id.btn_Share, R.id.btn_Save, R.id.btn_gallery, R.id.btn_camera }) {
			assertFalse(activity.findViewById(id).isClickable());
		}
		// The bottom bar must ignore the swipe while the task runs.
		assertFalse(scrolls());
		// Back is ignored during the task; the activity must not start finishing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// Running the held task and then idling lets its result reach the screen and unlock it.
		running.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.in_progress_parda).getVisibility());
		assertTrue(activity.findViewById(R.id.btn_orignal).isClickable());
		assertTrue(scrolls());
		// With no task running, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

/*
 * Tests the camera and crop paths. JPEG copies of the test picture, carrying a chosen EXIF
 * orientation, stand in for camera output. The tests check the media-scan broadcast, the turn
 * applied before showing, and whether a crop result replaces or keeps the cached original.
 */
package com.alvalin.voo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class CameraAndCropTest extends AppTest {

	/**
	 * The orientation tag is written after compressing, as a decimal string of an ExifInterface
	 * constant, so the pixels stay upright and only the tag asks for a turn.
	 */
	File photo(String orientation) throws Exception {
		File f = picture(new File(activity.getFilesDir(), "photo" + orientation + ".jpg"), 64, 48, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.saveAttributes();
		return f;
	}

	@Test
	public void aPhotoIsScannedTurnedAndShown() throws Exception {
		Launcher.installCamera(activity);
		// Replacing picture makes the next click answer the capture with this rotated photo.
		picture = photo(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		click(R.id.btn_camera_dark);
		// The test expects the media-scan request to be the first broadcast the app sends,
		// pointing at a file that exists.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(scan.getData().getPath()).exists());
		Bitmap shown = shown();
		// A quarter turn swaps the sides, so 64×48 becomes 48×64. A source pixel (x, y) lands at
		// (47 − y, x). Red, from x < 32 and y < 24, therefore covers columns 24–47 of the top 32
		// rows, which includes (40, 8).
		assertEquals(48, shown.getWidth());
		assertEquals(64, shown.getHeight());
		// Turned a quarter clockwise, the red top left quarter lies at the top right.
		assertTrue(near(Color.RED, shown.getPixel(40, 8)));
	}

	@Test
	public void exifOrientationsMapToTurns() throws Exception {
		// expected colour at the top left corner after the turn
		Object[][] cases = { { ExifInterface.ORIENTATION_NORMAL, Color.RED }, { ExifInterface.ORIENTATION_ROTATE_90, Color.BLUE },
				{ ExifInterface.ORIENTATION_ROTATE_180, Color.DKGRAY }, { ExifInterface.ORIENTATION_ROTATE_270, Color.GREEN },
				{ ExifInterface.ORIENTATION_FLIP_HORIZONTAL, Color.RED } };
		for (Object[] c : cases) {
			Uri uri = Uri.fromFile(photo(String.valueOf(c[0])));
			// The corner after each turn comes from a different source corner. ROTATE_90 takes the
			// bottom left, which is blue. ROTATE_180 takes (63, 47), where 15 + 11 = 26 is even,
			// so dark gray. ROTATE_270 takes the green top right. The test expects FLIP_HORIZONTAL
			// to leave the corner red, as it was.
			Bitmap b = MainActivity.getThumbnail(uri, activity, "camera_click");
			assertTrue(String.valueOf(c[0]), near((Integer) c[1], b.getPixel(0, 0)));
		}
	}

	@Test
	public void cropReplacesThePicture() throws Exception {
		click(R.id.btn_gallery_dark);
		click(R.id.btn_Crop);
		// After answer runs the real crop activity, the test expects the cached original to be 200
		// pixels wide. It also expects the shown bitmap to equal that cache entry.
		assertEquals(200, cached("orignal_img").getWidth());
		assertEquals(200, shown().getHeight());
		assertTrue(shown().sameAs(cached("orignal_img")));
		click(R.id.btn_light_sketch);
		// An effect rendered after the crop is also 200 wide, so effects read the replaced
		// original.
		assertEquals(200, shown().getWidth());
	}

	@Test
	public void aCropThatWroteNothingLeavesThePicture() throws Exception {
		click(R.id.btn_gallery_dark);
		// performClick is used instead of click so that answer does not run the crop activity; the
		// test supplies the result itself.
		activity.findViewById(R.id.btn_Crop).performClick();
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// RESULT_OK arrives with no data intent, as from a crop that wrote nothing. The original
		// must stay at its 64-pixel width.
		shadowOf(activity).receiveResult(crop.intent, MainActivity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(64, cached("orignal_img").getWidth());
		assertEquals(64, shown().getWidth());
	}
}

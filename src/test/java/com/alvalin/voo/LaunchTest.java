package com.alvalin.voo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheStartupScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getApplication() instanceof Analytics);
		assertEquals(Color.YELLOW, ((ColorDrawable) activity.findViewById(R.id.BigLayout).getBackground()).getColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery_dark).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_dark).getVisibility());
		for (int id : new int[] { R.id.btn_gallery, R.id.btn_camera, R.id.btn_Crop, R.id.btn_Share, R.id.btn_Save, R.id.in_progress_parda }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.BottomBar).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_bar).getVisibility());
		assertEquals("1", activity.GetValueFromKey("app_launch_counter"));
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("App Launch"));
	}
}

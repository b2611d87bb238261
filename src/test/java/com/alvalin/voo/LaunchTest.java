/*
 * Checks what a fresh start of MainActivity shows and records, and when the rating prompt appears.
 * The prompt depends on a launch count and two flags kept as strings in the app's shared
 * preferences. Each launch goes through Robolectric.setupActivity, so the activity has reached
 * resume before anything is asserted.
 */
package com.alvalin.voo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheStartupScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getApplication() instanceof Analytics);
		// The start screen offers only the dark gallery and camera buttons. Editing buttons, the
		// progress overlay, the bottom bar and the ad bar stay hidden until a picture is picked.
		assertEquals(Color.YELLOW, ((ColorDrawable) activity.findViewById(R.id.BigLayout).getBackground()).getColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery_dark).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_dark).getVisibility());
		for (int id : new int[] { R.id.btn_gallery, R.id.btn_camera, R.id.btn_Crop, R.id.btn_Share, R.id.btn_Save, R.id.in_progress_parda }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.BottomBar).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_bar).getVisibility());
		// On empty preferences the counter reads "1" after the first launch. Later the stored "9"
		// becomes "10", so each launch adds one to the stored count.
		assertEquals("1", activity.GetValueFromKey("app_launch_counter"));
		// The launch event is expected as the first log under the "Tracker" tag.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("App Launch"));
	}

	/**
	 * commit writes the three keys before the activity reads them. ShadowDialog.reset drops
	 * dialogs from earlier launches, so getLatestAlertDialog returns null when this launch shows
	 * none.
	 */
	AlertDialog launchAfter(String launches, String liked, String rated) {
		SharedPreferences.Editor settings = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_FILE_NAME, 0).edit();
		settings.putString("app_launch_counter", launches).putString("He_Likes_App", liked).putString("rating_is_done", rated).commit();
		ShadowDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theRatingPromptShowsOnEveryFifthLaunchOfAUserWhoSavedAndHasNotRated() {
		// A stored "3" makes this the fourth launch, which gets no prompt. A stored "4" makes it
		// the fifth, but the prompt is still withheld when He_Likes_App is "0" or rating_is_done
		// is "1". A stored "9" gives the tenth launch, and with the flags set that way, the
		// prompt.
		assertNull(launchAfter("3", "1", "0"));
		assertNull(launchAfter("4", "0", "0"));
		assertNull(launchAfter("4", "1", "1"));
		AlertDialog prompt = launchAfter("9", "1", "0");
		assertEquals("10", RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_FILE_NAME, 0).getString("app_launch_counter", null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_this_app), shadowOf(prompt).getMessage());
		// The negative button closes the prompt. The idle lets the dismissal run before isShowing
		// is checked.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void yesRatesAndOpensTheStoreOrElseItsWebPage() {
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alvalin.voo"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "host.browser";
		browser.activityInfo.name = "host.browser.Browser";
		// A browser is registered only for the web address. With checkActivities(true),
		// Robolectric throws ActivityNotFoundException for any intent nothing resolves. The test
		// therefore expects the web page to be the activity that actually starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// A stored "4" makes this the fifth launch, and the user has saved but not rated, so the
		// prompt shows.
		AlertDialog prompt = launchAfter("4", "1", "0");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		// Pressing yes also stores rating_is_done as "1", which keeps later launches from
		// prompting.
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_FILE_NAME, 0).getString("rating_is_done", null));
	}
}

/*
 * main runs JUnit on Screen, whose one test loops until the window closes. Each pass feeds queued
 * mouse events to the activity as touches and advances the main looper by 50 ms. It then answers
 * pending result requests through answer, prints started activities and new toasts, and redraws
 * when the screen's pixels change. The Swing listeners only fill a concurrent queue and set a
 * flag, and image updates go back through invokeLater. As a result, the Android objects are used
 * from the test thread alone. hostPicture, HostMedia and installCamera provide the content the app
 * reads, for the window and for the tests alike.
 */
package com.alvalin.voo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.CropImage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app run from its launcher activity with Robolectric as its Android host. The
 * screen shows in a window (and in target/screen.png); the mouse's presses, drags and releases
 * reach the views as touches. As the host it also plays the other apps' part: the gallery and
 * the camera answer with the picture given on the command line, the crop activity runs, and any
 * other activity that the app starts is printed. Tests use the same host part.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		// Read inside Robolectric's sandbox, where this class is loaded anew.
		System.setProperty("launcher.picture", args.length > 0 ? args[0] : "");
		Class.forName(RobolectricTestRunner.class.getName());
		// Only with an X display is headless turned off. Otherwise Screen opens no window and
		// makes a single pass, writing target/screen.png once.
		if (System.getenv("DISPLAY") != null) {
			System.setProperty("java.awt.headless", "false");
		}
		JUnitCore.runClasses(Screen.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
		// System.exit ends the JVM even while Swing's event thread is still alive.
		System.exit(0);
	}

	/** Serves the picture as the gallery does: a content: URI with its stream and its MediaStore orientation. */
	public static Uri hostPicture(Context context, File file, int orientation) {
		Uri uri = Uri.parse("content://host.gallery/pictures/" + SystemClock.uptimeMillis());
		ShadowContentResolver resolver = shadowOf(context.getContentResolver());
		// The supplier opens a new stream on each read, so the app can read the picture more than
		// once. IOException is wrapped because the supplier cannot throw a checked exception.
		resolver.registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// The cursor has one row with one ORIENTATION column holding the given degrees; the tests
		// pass 0.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.ORIENTATION));
		cursor.setResults(new Object[][] { { orientation } });
		resolver.setCursor(uri, cursor);
		return uri;
	}

	/**
	 * The phone's media provider, as far as a capture needs it: for an app that targets SDK 29 or
	 * lower, Android has it scan the file: URI of EXTRA_OUTPUT and hands the camera the content:
	 * URI it gives back. Here that URI keeps the file's path.
	 */
	public static class HostMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(MediaStore.AUTHORITY).path(arg).build());
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The capture path uses only call. Queries return no cursor and the write methods change
		 * nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Installs a camera app, and the Pictures folder and media provider that StartCamera needs. */
	public static void installCamera(Context context) {
		// Registering under MediaStore.AUTHORITY sends the app's media-provider calls to
		// HostMedia.
		Robolectric.buildContentProvider(HostMedia.class).create(MediaStore.AUTHORITY);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "host.camera";
		camera.activityInfo.name = "host.camera.Capture";
		// Without this entry no activity resolves ACTION_IMAGE_CAPTURE.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
	}

	/** Answers the next activity that the app started for a result, as the other app would. */
	public static void answer(Activity activity, File picture) throws IOException {
		// This takes the request off the queue. Null means nothing was started, so click also
		// works for buttons that start no activity.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started == null) return;
		Intent intent = started.intent, inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// A gallery pick arrives as a chooser wrapping GET_CONTENT. A null picture answers as a
		// cancel with no data.
		if (inner != null && Intent.ACTION_GET_CONTENT.equals(inner.getAction())) {
			shadowOf(activity).receiveResult(intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					picture == null ? null : new Intent().setData(hostPicture(activity, picture, 0)));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera writes to the EXTRA_OUTPUT location and returns no data, which is how a
			// capture with EXTRA_OUTPUT replies. getPath works for a file: URI and for the
			// content: URI from HostMedia alike.
			Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		} else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CropImage.class.getName())) {
			// The real CropImage activity runs with the app's intent, and its result code and data
			// go back unchanged. Any other intent started for a result has already left the queue
			// and gets no answer.
			CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
			shadowOf(activity).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		}
	}

	/**
	 * At mdpi one dp is one pixel, so the window is drawn as a 360×640 image.
	 */
	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public static class Screen {

		@Test
		public void run() throws Exception {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			String path = System.getProperty("launcher.picture", "");
			File picture = path.isEmpty() ? null : new File(path);
			if (picture != null) installCamera(activity);
			View screen = activity.getWindow().getDecorView();
			// The Swing event thread adds to this queue while the test thread polls it, which is
			// why a concurrent queue is used.
			ConcurrentLinkedQueue<int[]> touches = new ConcurrentLinkedQueue<int[]>();
			// Down time of the current gesture. It is set at each ACTION_DOWN and reused for the
			// moves and the release, as MotionEvent expects.
			long down = 0;
			JLabel label = new JLabel();
			AtomicBoolean closed = new AtomicBoolean();
			JFrame frame = null;
			if (!java.awt.GraphicsEnvironment.isHeadless()) {
				frame = new JFrame("Photo Sketch");
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.add(label);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						closed.set(true);
					}
				});
				MouseAdapter mouse = new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						touches.add(new int[] { MotionEvent.ACTION_DOWN, e.getX(), e.getY() });
					}

					@Override
					public void mouseDragged(MouseEvent e) {
						touches.add(new int[] { MotionEvent.ACTION_MOVE, e.getX(), e.getY() });
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						touches.add(new int[] { MotionEvent.ACTION_UP, e.getX(), e.getY() });
					}
				};
				label.addMouseListener(mouse);
				label.addMouseMotionListener(mouse);
			}
			String toast = null;
			int[] shown = null;
			File png = new File("target/screen.png");
			do {
				for (int[] t; (t = touches.poll()) != null;) {
					if (t[0] == MotionEvent.ACTION_DOWN) down = SystemClock.uptimeMillis();
					// After pack, the label is exactly the size of the screen image, so label
					// coordinates are used as window coordinates unchanged.
					activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), t[0], t[1], t[2], 0));
				}
				// Advancing the looper clock by 50 ms runs posted and delayed work up to that
				// point, animations included.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				answer(activity, picture);
				for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
					System.out.println("started: " + i + " " + i.getExtras());
				}
				// A toast is printed only when the latest toast text differs from the last one
				// printed.
				if (!Objects.equals(toast, ShadowToast.getTextOfLatestToast())) {
					toast = ShadowToast.getTextOfLatestToast();
					System.out.println("toast: " + toast);
				}
				Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
				screen.draw(new Canvas(bitmap));
				int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				// shown starts as null, so the first frame is always written. After that, the PNG
				// and the window are updated only when some pixel changed.
				if (!Arrays.equals(pixels, shown)) {
					shown = pixels;
					BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
					image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
					ImageIO.write(image, "png", png);
					if (frame != null) {
						// frame is reassigned above and so cannot be captured; the final copy can
						// be captured by the lambda.
						JFrame f = frame;
						// Swing components are updated on Swing's own thread. The first update
						// also sizes and shows the window.
						SwingUtilities.invokeLater(() -> {
							label.setIcon(new ImageIcon(image));
							if (!f.isVisible()) {
								f.pack();
								f.setVisible(true);
							}
						});
					}
				}
				Thread.sleep(30);
			} while (frame != null && !closed.get());
			// Takes the activity through pause, stop and destroy before the test ends.
			controller.pause().stop().destroy();
		}
	}
}

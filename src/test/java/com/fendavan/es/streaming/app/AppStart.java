/*
 * start builds the launcher activity and then loops. On each pass host returns the intent the app
 * started last, that activity is built from it, the main looper advances by the application's
 * welcome-page time, and show prints the screen. The loop ends once an activity starts nothing.
 * show walks the visible view tree through print, lists and clears the toasts, and saves a PNG
 * only when the window has a non-zero size.
 */
package com.fendavan.es.streaming.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavan.es.android.canalstv.app.InitApplication;

import server.StreamingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does, with Robolectric as its host and the web-service stand-in
 * running: the launcher InitApplication, the splash, then MainActivity. Each screen that opens is
 * printed (activity, texts, buttons, toasts) and drawn to target/screens/. Run with
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StreamingServer server = StubServer.start(false);
		try {
			// The intent carries ACTION_MAIN and CATEGORY_LAUNCHER, so the first activity receives
			// the same kind of intent a launcher sends.
			Activity activity = Robolectric.buildActivity(InitApplication.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			StubServer.settle();
			show(activity);
			Intent top = host();
			while (top != null) {
				activity = Robolectric.buildActivity(Class.forName(top.getComponent().getClassName())
						.asSubclass(Activity.class), top).setup().get();
				// Advancing by getWelcomePageVisibility lets delayed posts, such as a timed move
				// to the next screen, run before the screen is printed.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
						((BaseStreamingApplication) activity.getApplication()).getWelcomePageVisibility()));
				StubServer.settle();
				show(activity);
				top = host();
			}
		} finally {
			// Stopping in finally means an exception from any screen does not leave the server
			// running.
			server.stop();
		}
	}

	/**
	 * Does the device's part: runs the services that the app started, then returns the activity
	 * that the last start put on top (those started before it lie below it, not yet created).
	 */
	private static Intent host() throws Exception {
		ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent service : StubServer.runStartedServices()) {
			System.out.println("=== service " + service.getComponent().getShortClassName() + ": " + service.getAction());
		}
		for (String message : StubServer.displayedMessages()) {
			System.out.println("  message: " + message);
		}
		// Recorded broadcasts are cleared on every call, so each step starts with none recorded.
		device.clearBroadcastIntents();
		Intent top = null;
		// The loop drains every started activity and keeps the last one. It returns null when
		// nothing was started, and that ends the loop in start.
		for (Intent started = device.getNextStartedActivity(); started != null; started = device.getNextStartedActivity()) {
			top = started;
		}
		return top;
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("=== " + name + (activity.isFinishing() ? " (finished)" : ""));
		View root = activity.getWindow().getDecorView();
		print(root);
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Clearing the shown toasts keeps one from being printed again under the next screen.
		shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
		// A window that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
		// width or height, so drawing is skipped.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screen: target/screens/" + name + ".png");
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Button and EditText both extend TextView, so they are tested for here to label the
			// line.
			String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
			String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
			System.out.println("  " + kind + ": " + text.getText() + hint);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

package com.fendavan.es.streaming.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.fendavan.es.android.canalstv.app.InitApplication;
import com.fendavan.es.streaming.gcm.BaseCommonUtilities;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import server.StreamingServer;

/**
 * Test helpers: the web-service stand-in on 127.0.0.1:80 (streaming.example through the JVM hosts
 * file), the launch of the app, and the device's part: alarms, services and background tasks.
 */
class StubServer {

	static final Path SETTINGS = Paths.get("stubs", "server", "configuracion.json");

	static StreamingServer start(boolean paid) throws Exception {
		return start(paid, SETTINGS);
	}

	/** A server whose billing answers paid exists only here, among the tests. */
	static StreamingServer start(final boolean paid, Path settings) throws Exception {
		StreamingServer server = new StreamingServer(80, settings) {
			@Override
			protected boolean isPaid(String user, String code) {
				return paid;
			}
		};
		server.start();
		return server;
	}

	/** Starts the app from its launcher and waits for the configuration download. */
	static BaseStreamingApplication launch() throws InterruptedException {
		Robolectric.buildActivity(InitApplication.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		settle();
		return (BaseStreamingApplication) RuntimeEnvironment.getApplication();
	}

	/** The next activity that the app started, created as Android would. */
	static <T extends Activity> T open(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("Expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Runs each GCM intent service that the app started, with the intent it was given, as the
	 * device would, and returns those intents.
	 */
	static List<Intent> runStartedServices() throws InterruptedException {
		ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
		List<Intent> run = new ArrayList<Intent>();
		for (Intent service = device.getNextStartedService(); service != null; service = device.getNextStartedService()) {
			Robolectric.buildIntentService(BaseGCM.class, service).create().handleIntent().destroy();
			settle();
			run.add(service);
		}
		return run;
	}

	/** The texts that the app broadcast to be displayed (BaseCommonUtilities.displayMessage). */
	static List<String> displayedMessages() {
		List<String> messages = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (BaseCommonUtilities.DISPLAY_MESSAGE_ACTION.equals(intent.getAction())) {
				messages.add(intent.getStringExtra(BaseCommonUtilities.EXTRA_MESSAGE));
			}
		}
		return messages;
	}

	/** The alarm scheduled for the given broadcast action, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm scheduled for the action, as the device does when its time comes. */
	static void fire(String action) throws Exception {
		alarm(action).operation.send();
		settle();
	}

	/**
	 * Runs the main looper until every task handed to AsyncTask so far has finished and posted its
	 * result. The app's tasks go through AsyncTask's serial executor, whose active task is set when
	 * a task is handed on and cleared only after the last queued one has run.
	 */
	static void settle() throws InterruptedException {
		Executor serial = AsyncTask.SERIAL_EXECUTOR;
		boolean running;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			synchronized (serial) {
				running = ReflectionHelpers.getField(serial, "mActive") != null;
			}
		} while (running || !shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package com.fendavan.es.streaming.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import server.StreamingServer;

import java.nio.file.Paths;

import org.robolectric.Robolectric;

/**
 * Test helpers: the web-service stand-in on 127.0.0.1:80 (streaming.example through the JVM hosts
 * file) and waiting for the app's background tasks.
 */
class StubServer {

	static StreamingServer start(final boolean paid) throws Exception {
		StreamingServer server = new StreamingServer(80, Paths.get("stubs", "server", "configuracion.json")) {
			@Override
			protected boolean isPaid(String user, String code) {
				return paid;
			}
		};
		server.start();
		return server;
	}

	/** Runs a started GCM intent service with the intent it was given, as the device would. */
	static void runService(Intent intent) {
		Robolectric.buildIntentService(BaseGCM.class, intent).create().handleIntent().destroy();
	}

	/** Runs the main looper until the AsyncTasks started so far have posted their results. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

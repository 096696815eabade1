/*
 * Robolectric tests of application start-up, the splash screen and MainActivity's first minutes.
 * Each test launches the application through StubServer, usually after starting a server. Time is
 * driven by idling the main looper or by firing alarms by action name. Before each test, Welcome's
 * static alreadyOpened flag is set to false through reflection, because static state can outlive a
 * single test.
 */
package com.fendavan.es.streaming.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.model.VideoButtonGroup;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StreamingServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static final String FREE_TIME = "com.fendavan.es.android.streaming.app.FREE_TIME";
	private StreamingServer server;

	@Before
	public void splashNotYetShown() throws Exception {
		Field opened = Welcome.class.getDeclaredField("alreadyOpened");
		opened.setAccessible(true);
		opened.set(null, false);
	}

	@After
	public void stopServer() {
		// The failed-download test starts its server only partway through, so server can still be
		// null if that test stops early.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void launchLoadsSettingsAndDownloadsConfiguration() throws Exception {
		Path settings = Files.createTempFile("configuracion", ".json");
		// The settings give 7 free minutes, a 4-hour check, 48-hour validity and 2 votes.
		// data.content is JSON held inside a string, so its quotes are escaped twice: once for
		// Java and once for the outer JSON.
		Files.writeString(settings, "{\"gratuito_minutos\":7,\"comprobacion_horas\":4,\"validez_horas\":48,"
				+ "\"votos_maximo\":2,\"texto_legal\":\"Legal\",\"data\":{\"content_type\":\"button\","
				+ "\"content\":\"{\\\"time\\\":30,\\\"buttons\\\":[]}\"}}");
		server = StubServer.start(false, settings);

		BaseStreamingApplication app = StubServer.launch();

		assertEquals("V.1.0", app.getApplicationVersion());
		assertEquals("Streaming", app.getApplicationName());
		assertEquals(7, app.getFreeWatch());
		assertEquals(4, app.getCheckInterval());
		assertEquals(48, app.getTicketValidity());
		assertEquals(2, app.getMaxVotes());
		assertEquals("Legal", app.getLegalText());
		// A content_type of button makes the living content a VideoButtonGroup.
		assertTrue(app.getLivingContent() instanceof VideoButtonGroup);
		// No toast at all shows that the download raised no error.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedDownloadShowsErrorAndRetriesWhenTheAlarmFires() throws Exception {
		// With no server running the download fails, and the free time stays at 5 minutes.
		BaseStreamingApplication app = StubServer.launch();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.communication_error)));
		assertEquals(5, app.getFreeWatch());

		server = StubServer.start(false);
		// Once a server is up, firing the retry alarm loads its settings (3 free minutes, 3 votes)
		// and unregisters the retry receiver, so no later alarm is heard.
		StubServer.fire("com.fendavan.es.streaming.app.DOWNLOAD_TIME");
		assertEquals(3, app.getFreeWatch());
		assertEquals(3, app.getMaxVotes());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.fendavan.es.streaming.app.DOWNLOAD_TIME")));
	}

	@Test
	public void splashOpensMainActivityOnceAfterItsTime() throws Exception {
		server = StubServer.start(false);
		StubServer.launch();
		// shown marks the splash's creation, so the idle below ends 1 ms before 2000 ms have
		// passed however long launching took. For example, if 300 ms pass first, it idles 1699 ms.
		long shown = SystemClock.uptimeMillis();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<Welcome> splash = Robolectric.buildActivity(Welcome.class, shadowOf(app).getNextStartedActivity()).setup();
		Welcome welcome = splash.get();
		shadowOf(app).clearNextStartedActivities();
		// Paused and resumed before its time, the splash still opens MainActivity once.
		splash.pause().resume();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 1999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The next second crosses the 2000 ms mark, so MainActivity starts. A second
		// getNextStartedActivity returning null proves that the pause and resume did not add a
		// second start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		StubServer.open(MainActivity.class);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backDuringSplashCancelsTheOpening() throws Exception {
		server = StubServer.start(false);
		StubServer.launch();
		Welcome welcome = StubServer.open(Welcome.class);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// Back finishes the splash and cancels its timed start, so even after 5000 ms no activity
		// has been started.
		welcome.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void videoPlaysBehindLoadingDialogAndMenuHidesAndShowsIt() throws Exception {
		server = StubServer.start(false);
		BaseStreamingApplication app = StubServer.launch();
		shadowOf(app).clearNextStartedActivities();
		// The looper is not idled yet, so the loading dialog is still showing when checked. Idling
		// afterwards starts the video and dismisses the dialog.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		VideoView video = main.findViewById(R.id.videoView);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isPlaying());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// onPrepareOptionsMenu fills a fresh RoboMenu, so item visibility reflects the current
		// state: m_opinion is hidden and the other three show.
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.m_hide).isVisible());
		assertFalse(menu.findItem(R.id.m_opinion).isVisible());
		assertTrue(menu.findItem(R.id.m_code).isVisible());
		assertTrue(menu.findItem(R.id.m_login).isVisible());

		// Hiding stops playback, records the hidden state in the application and swaps showLayout
		// for hiddenLayout. The prepared menu then holds m_show in place of m_hide.
		shadowOf(main).clickMenuItem(R.id.m_hide);
		assertFalse(video.isPlaying());
		assertTrue(app.isVideoHidden());
		assertEquals(View.GONE, main.findViewById(R.id.showLayout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenLayout).getVisibility());
		menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(R.id.m_hide));
		assertNotNull(menu.findItem(R.id.m_show));

		shadowOf(main).clickMenuItem(R.id.m_show);
		shadowOf(Looper.getMainLooper()).idle();
		video = main.findViewById(R.id.videoView);
		assertTrue(video.isPlaying());
		assertFalse(app.isVideoHidden());
		assertEquals(View.VISIBLE, main.findViewById(R.id.showLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.hiddenLayout).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void freeTimeEndsWithTheAlarmAndSendsViewerWithoutUserToLogin() throws Exception {
		server = StubServer.start(false);
		BaseStreamingApplication app = StubServer.launch();
		shadowOf(app).clearNextStartedActivities();
		// before is read ahead of the build, so the free-time alarm must fall between before and
		// now, each plus three minutes (3 × 60 × 1000 = 180 000 ms).
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(MainActivity.class).setup();

		long trigger = StubServer.alarm(FREE_TIME).triggerAtTime;
		assertTrue(trigger >= before + 3 * 60 * 1000 && trigger <= System.currentTimeMillis() + 3 * 60 * 1000);
		// Until the alarm fires, nothing opens.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Firing the alarm marks the free time consumed and, since no user is stored, opens
		// LoginActivity.
		StubServer.fire(FREE_TIME);
		assertTrue(app.getVisualizationControler().isFreeTimeConsumed());
		StubServer.open(LoginActivity.class);
	}
}

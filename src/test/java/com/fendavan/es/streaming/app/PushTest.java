/*
 * Robolectric tests that drive the app's push handling end to end. Each test calls start(), which
 * runs a local StreamingServer and launches the app, and most then call watch() so MainActivity is
 * the reported top task. push() delivers a GCM message as a broadcast and runs the intent services
 * it starts. The tests then check notifications, the activities the app starts, SMS sent through
 * the shadow SmsManager, toasts, and the app's working button group, opinion and queue. Timers run
 * on real time, so the timed tests sleep 1500 ms to outlast a 1-second content time.
 */
package com.fendavan.es.streaming.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.model.ITimedObject;
import com.fendavan.es.streaming.model.Opinion;
import com.fendavan.es.streaming.model.VideoButtonGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import server.StreamingServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Format string whose %d is the group's time. The tests' numbers show it is read in seconds:
	 * String.format(GROUP, 1) yields a pending group whose visualization time is 1000. The first
	 * button has color_bot and a bare hex color; the second has a '#' color and no color_bot.
	 */
	private static final String GROUP = "{\"time\":%d,\"buttons\":["
			+ "{\"text\":\"Uno\",\"color_top\":\"FF0000\",\"color_bot\":\"880000\",\"nick\":\"VOTA\",\"number\":\"5555\"},"
			+ "{\"text\":\"Dos\",\"color_top\":\"#00FF00\",\"nick\":\"VOTA\",\"number\":\"5555\"}]}";
	/**
	 * The opinion SMS goes to "number", with the nick and a space before the typed text, as in
	 * "OPINA Muy bueno".
	 */
	private static final String OPINION = "{\"time\":%d,\"number\":\"7777\",\"nick\":\"OPINA\"}";

	private StreamingServer server;
	private BaseStreamingApplication app;

	/**
	 * The server must be up before launch, since launch waits for the configuration download.
	 * Clearing the started activities drops the launcher's own starts, so focused() sees only what
	 * pushes open.
	 */
	private void start() throws Exception {
		server = StubServer.start(false);
		app = StubServer.launch();
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * server can be null, because a test stops it and nulls the field itself. Stopping here frees
	 * the listening port for the next test.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The running tasks that ActivityManager reports, by their top activities. */
	private void topActivities(Class<?>... tops) {
		// Passing no classes leaves an empty task list, so the app sees none of its activities on
		// top.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (Class<?> top : tops) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(app, top);
			task.baseActivity = task.topActivity;
			tasks.add(task);
		}
		// Replaces whatever task list the ActivityManager shadow held before.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Delivers a GCM message as the device does: the broadcast, then the service it starts. */
	private void push(String type, String content, String from) throws Exception {
		// The package set as both category and target keeps the broadcast to the app's own
		// receivers. content_type picks the message kind and "from" is the sender id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("content", content).putExtra("content_type", type)
				.putExtra("from", from));
		// The receiver only starts the intent service, so nothing reaches the app's callbacks
		// until the services run.
		runServices();
	}

	private void runServices() throws Exception {
		// Settling first lets pending broadcasts reach the receiver, so the services they start
		// are queued before the loop.
		StubServer.settle();
		for (Intent service : StubServer.runStartedServices()) {
			// Any started service other than BaseGCM fails the test.
			assertEquals(BaseGCM.class.getName(), service.getComponent().getClassName());
		}
	}

	/** The SMS sent result, as the radio reports it. */
	private void smsSent(int result) throws Exception {
		// The result code goes in as the ordered broadcast's initial result, where the app's
		// SMS_SENT receivers read it.
		app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, result, null, null);
		StubServer.settle();
	}

	/** Fails while a timer thread of the app waits with no end, as one joined on itself does. */
	private static void noTimerLeftWaiting() {
		// Only threads whose class is under com.fendavan count. Threads in TIMED_WAITING pass, and
		// only waiting with no timeout fails.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String type = t.getClass().getName();
			assertFalse(type, type.startsWith("com.fendavan") && t.getState() == Thread.State.WAITING);
		}
	}

	/**
	 * setup() runs create, start and resume. The services it triggers, such as registration, are
	 * then run. The activity starts are cleared and MainActivity is made the top task, so pushes
	 * find the video showing.
	 */
	private MainActivity watch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runServices();
		shadowOf(app).clearNextStartedActivities();
		topActivities(MainActivity.class);
		return main;
	}

	private <T extends Activity> T focused(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Window focus is given explicitly because Robolectric's setup does not send it.
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	@Test
	public void registrationIsRecordedOnTheServer() throws Exception {
		start();
		watch();
		// The first watch() registered the app, so an id already exists.
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertTrue(server.getRegistrationIds().contains(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(StubServer.displayedMessages().contains(app.getString(R.string.server_registered)));

		// Unregistering empties the id and removes it from the server's set.
		GCMRegistrar.unregister(app);
		runServices();
		assertFalse(server.getRegistrationIds().contains(regId));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void knownIdMissingOnTheServerIsRegisteredAgainOrDropped() throws Exception {
		start();
		watch();
		String regId = GCMRegistrar.getRegistrationId(app);
		// Clearing both the flag and the server's set leaves the app knowing an id the server
		// lacks. The next watch() must then register that same id again.
		GCMRegistrar.setRegisteredOnServer(app, false);
		server.getRegistrationIds().clear();

		watch();
		assertTrue(server.getRegistrationIds().contains(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		GCMRegistrar.setRegisteredOnServer(app, false);
		// With no server the registration fails. The app then shows server_register_error and the
		// id is emptied.
		server.stop();
		server = null;
		watch();
		assertTrue(StubServer.displayedMessages().contains(app.getString(R.string.server_register_error)));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void textMessageNotifiesAndOpensTheVideoOrTheSendersApp() throws Exception {
		start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		topActivities(MainActivity.class);
		push("text", "Hola", "YOUR_MICANALSTV_SENDER_ID");
		// Text messages use notification id 0, so each later push replaces this one.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("Hola", shadowOf(notification).getContentText().toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

		// Once MainActivity is no longer on top, the notification opens InitApplication instead.
		topActivities(LoginActivity.class);
		push("text", "Adios", "YOUR_MICANALSTV_SENDER_ID");
		opened = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("com.fendavan.es.android.canalstv.app.InitApplication", opened.getComponent().getClassName());

		// Any other sender opens this app.
		push("text", "Otro", "OTRO_SENDER_ID");
		opened = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("com.fendavan.es.android.canalstv.app.InitApplication", opened.getComponent().getClassName());
	}

	@Test
	public void urlMessageNotifiesWithTheUrl() throws Exception {
		start();
		push("url", "http://streaming.example/promo", "YOUR_MICANALSTV_SENDER_ID");
		// URL messages use notification id 1, unlike text messages.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://streaming.example/promo", opened.getDataString());
	}

	@Test
	public void buttonGroupVotesBySmsUntilTheMaximum() throws Exception {
		start();
		watch();
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		ButtonScreen screen = focused(ButtonScreen.class);
		assertEquals(app.getLegalText(), ((TextView) screen.findViewById(R.id.textLegal)).getText().toString());
		// The buttons get ids 1 and 2 in the order of the JSON array.
		Button first = screen.findViewById(1);
		assertEquals("Uno", first.getText().toString());
		assertEquals("Dos", ((Button) screen.findViewById(2)).getText().toString());
		assertTrue(((ColorDrawable) screen.findViewById(3).getBackground()).getColor() == 0);

		// A tap sends "nick text" to the button's number. After an OK result, layoutBase is hidden
		// and btnSend is shown.
		first.performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5555", sms.getDestinationAddress());
		assertEquals("VOTA Uno", sms.getText());
		smsSent(Activity.RESULT_OK);
		assertEquals(app.getString(R.string.msg_sent_ok), ShadowToast.getTextOfLatestToast());
		View send = screen.findViewById(R.id.btnSend);
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layoutBase).getVisibility());

		// btnSend brings the buttons back for another vote.
		send.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutBase).getVisibility());
		assertEquals(View.GONE, send.getVisibility());

		// Each tap's receivers handle only that tap's result: a failure, then a second vote.
		first.performClick();
		smsSent(android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(app.getString(R.string.msg_sent_no_ok), ShadowToast.getTextOfLatestToast());
		first.performClick();
		smsSent(Activity.RESULT_OK);
		// Three toasts are counted: the first OK, the failure and this OK. Each tap's result is
		// counted once.
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(screen.isFinishing());

		// A button without color_bot keeps its nick.
		send.performClick();
		((Button) screen.findViewById(2)).performClick();
		sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("VOTA Dos", sms.getText());
		smsSent(Activity.RESULT_OK);
		// This fourth vote, the third with an OK result, finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buttonGroupClosesWhenItsTimeIsUp() throws Exception {
		start();
		watch();
		// A 1-second group must close the screen and clear the working group within the 1.5 s
		// sleep, leaving no timer thread waiting.
		push("button", String.format(GROUP, 1), "YOUR_MICANALSTV_SENDER_ID");
		ButtonScreen screen = focused(ButtonScreen.class);
		assertNotNull(app.getWorkingButtonGroup());
		Thread.sleep(1500);
		assertTrue(screen.isFinishing());
		assertNull(app.getWorkingButtonGroup());
		noTimerLeftWaiting();
	}

	@Test
	public void buttonGroupNeedsTheAppOnTopAndNothingElseActive() throws Exception {
		start();
		// With no task on top, a button push is dropped rather than queued.
		topActivities();
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		assertNull(app.getWorkingButtonGroup());

		watch();
		// While an opinion is active, a later group is neither shown nor opened.
		push("opinion", String.format(OPINION, 60), "YOUR_MICANALSTV_SENDER_ID");
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		assertNull(app.getWorkingButtonGroup());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void opinionIsWrittenFromTheVideoAndSentBySms() throws Exception {
		start();
		MainActivity main = watch();
		push("opinion", String.format(OPINION, 60), "YOUR_MICANALSTV_SENDER_ID");
		assertNotNull(app.getWorkingOpinion());
		// A touch on the video's root opens the opinion screen while an opinion is active.
		main.findViewById(R.id.linearLayoutRoot).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		OpinionScreen screen = focused(OpinionScreen.class);
		assertTrue(app.isEditingOpinion());
		TextView left = screen.findViewById(R.id.text_size);
		// The nick "OPINA" and a space leave 154 of the SMS's 160 characters.
		assertEquals("154", left.getText().toString());
		((EditText) screen.findViewById(R.id.opinion_text)).setText(String.format("%200s", "x"));
		// 200 characters exceed the 154 allowed, yet the counter stops at 0 rather than going
		// negative, and sending is refused with field_incorrect.
		assertEquals("0", left.getText().toString());
		screen.findViewById(R.id.enviar).performClick();
		assertEquals(app.getString(R.string.field_incorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.opinion_text)).setText("Muy bueno");
		// "Muy bueno" has 9 characters, so 154 - 9 = 145 are left.
		assertEquals("145", left.getText().toString());

		screen.findViewById(R.id.enviar).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("7777", sms.getDestinationAddress());
		assertEquals("OPINA Muy bueno", sms.getText());
		// The screen closes and editing ends as soon as the SMS is handed over, before any sent
		// result arrives.
		assertTrue(screen.isFinishing());
		assertFalse(app.isEditingOpinion());
		smsSent(Activity.RESULT_OK);
		assertEquals(app.getString(R.string.opinion_sent_ok), ShadowToast.getTextOfLatestToast());

		// The menu item reopens the opinion screen after an opinion was sent.
		shadowOf(main).clickMenuItem(R.id.m_opinion);
		focused(OpinionScreen.class);
	}

	@Test
	public void opinionIsSentWithItsNickAfterItsTimeRanOut() throws Exception {
		start();
		watch();
		push("opinion", String.format(OPINION, 1), "YOUR_MICANALSTV_SENDER_ID");
		ActivityController<OpinionScreen> screen = Robolectric.buildActivity(OpinionScreen.class).setup();
		screen.windowFocusChanged(true);
		((EditText) screen.get().findViewById(R.id.opinion_text)).setText("Tarde");
		// After the 1-second time runs out the working opinion is cleared, yet the screen's send
		// still prefixes the nick.
		Thread.sleep(1500);
		assertNull(app.getWorkingOpinion());
		noTimerLeftWaiting();
		screen.get().findViewById(R.id.enviar).performClick();
		assertEquals("OPINA Tarde", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void opinionAfterAStopKeepsItsOwnTime() throws Exception {
		start();
		watch();
		// The 1-second opinion's timer, still running after stop, must not clear the 60-second
		// opinion that follows.
		push("opinion", String.format(OPINION, 1), "YOUR_MICANALSTV_SENDER_ID");
		push("stop", "", "YOUR_MICANALSTV_SENDER_ID");
		push("opinion", String.format(OPINION, 60), "YOUR_MICANALSTV_SENDER_ID");
		Thread.sleep(1500);
		assertNotNull(app.getWorkingOpinion());
	}

	@Test
	public void contentWaitsInTheQueueWhileAnOpinionIsWritten() throws Exception {
		start();
		MainActivity main = watch();
		// While an opinion is being edited, incoming content goes to the queue instead of being
		// shown.
		app.setEditingOpinion(true);
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		push("button", String.format(GROUP, 1), "YOUR_MICANALSTV_SENDER_ID");
		push("opinion", String.format(OPINION, 60), "YOUR_MICANALSTV_SENDER_ID");
		assertNull(app.getWorkingButtonGroup());
		assertNull(app.getWorkingOpinion());
		// The pending item is the 1-second group pushed second, not the 60-second group pushed
		// first nor the later opinion.
		ITimedObject pending = app.getQueueManager().getPendingContent();
		assertTrue(pending instanceof VideoButtonGroup);
		assertEquals(1000, pending.getVisualizationTime());

		// Once that group's second passes it leaves the queue, and the opinion becomes pending.
		Thread.sleep(1500);
		assertTrue(app.getQueueManager().getPendingContent() instanceof Opinion);
		noTimerLeftWaiting();

		// Resuming the video with editing off shows the pending content.
		app.setEditingOpinion(false);
		main.onResume();
		assertNotNull(app.getWorkingOpinion());
	}

	@Test
	public void pendingGroupIsShownAgainWhenTheVideoLaunches() throws Exception {
		start();
		MainActivity main = watch();
		app.setEditingOpinion(true);
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		assertTrue(app.getQueueManager().getPendingContent() instanceof VideoButtonGroup);
		app.setEditingOpinion(false);
		main.onResume();
		assertNotNull(app.getWorkingButtonGroup());
		focused(ButtonScreen.class);
	}

	@Test
	public void stopClosesTheOpenScreens() throws Exception {
		start();
		watch();
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		ButtonScreen buttons = focused(ButtonScreen.class);
		push("stop", "", "YOUR_MICANALSTV_SENDER_ID");
		assertTrue(buttons.isFinishing());
		assertNull(app.getWorkingButtonGroup());

		push("opinion", String.format(OPINION, 60), "YOUR_MICANALSTV_SENDER_ID");
		// With the video kept in the background, building MainActivity starts nothing that the
		// opinion screen must wait for. Its starts are cleared anyway.
		app.setKeepVideoInBackground(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		OpinionScreen opinion = Robolectric.buildActivity(OpinionScreen.class).setup().get();
		// Stop closes the opinion screen as well. A group pushed after it is accepted again.
		push("stop", "", "YOUR_MICANALSTV_SENDER_ID");
		assertTrue(opinion.isFinishing());
		assertNull(app.getWorkingOpinion());
		push("button", String.format(GROUP, 60), "YOUR_MICANALSTV_SENDER_ID");
		assertNotNull(app.getWorkingButtonGroup());
	}

	@Test
	public void deletedMessagesAndErrorsAreShown() throws Exception {
		start();
		String pkg = app.getPackageName();
		// These messages are delivered without push() so they can carry message_type and error
		// extras. All of them are then handled in one runServices() call.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).setPackage(pkg)
				.putExtra("message_type", "deleted_messages").putExtra("total_deleted", 3));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(pkg).setPackage(pkg)
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(pkg).setPackage(pkg)
				.putExtra("error", "ACCOUNT_MISSING"));
		runServices();
		List<String> messages = StubServer.displayedMessages();
		// The deleted count, the SERVICE_NOT_AVAILABLE recoverable error and any other error each
		// come out as a displayed message.
		assertTrue(messages.toString(), messages.contains(app.getString(R.string.gcm_deleted, 3)));
		assertTrue(messages.contains(app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE")));
		assertTrue(messages.contains(app.getString(R.string.gcm_error, "ACCOUNT_MISSING")));
	}
}

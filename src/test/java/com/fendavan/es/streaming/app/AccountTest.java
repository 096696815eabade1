/*
 * Robolectric tests of the account screens and the viewing code, run against a server that
 * StubServer starts as unpaid or paid. Each test calls start to run the server and launch the
 * application. It then types into fields, clicks buttons and lets StubServer.settle run before
 * asserting. Results are read from the user and code the application stores, the latest toast,
 * whether a screen is finishing, and the screen passed to StubServer.open. Every test calls start,
 * so the server exists when stopServer stops it after the test.
 */
package com.fendavan.es.streaming.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.fendavan.es.common.streaminglibrary.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StreamingServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static final String CODED_TIME = "com.fendavan.es.android.streaming.app.CODED_TIME";
	private StreamingServer server;
	private BaseStreamingApplication app;

	/**
	 * Launching the app leaves started activities and toasts behind. Clearing them means later
	 * checks of the next started activity and the latest toast see only what the test itself
	 * caused.
	 */
	private void start(boolean paid) throws Exception {
		server = StubServer.start(paid);
		app = StubServer.launch();
		shadowOf(app).clearNextStartedActivities();
		ShadowToast.reset();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static String text(Activity activity, int field) {
		return ((EditText) activity.findViewById(field)).getText().toString();
	}

	/**
	 * StubServer.settle runs after every click and before the caller's assertions, so whatever the
	 * click set off, such as a server request, has its chance to complete first.
	 */
	private static void click(Activity activity, int button) throws InterruptedException {
		activity.findViewById(button).performClick();
		StubServer.settle();
	}

	private static NewUserActivity signUp(String user, String password, String repeat) throws InterruptedException {
		NewUserActivity signUp = Robolectric.buildActivity(NewUserActivity.class).setup().get();
		type(signUp, R.id.user, user);
		type(signUp, R.id.password, password);
		type(signUp, R.id.passwordRepeat, repeat);
		click(signUp, R.id.submit);
		return signUp;
	}

	/**
	 * Only the start of the toast is fixed by the given resource. The rest carries detail, which
	 * callers check on the returned text with endsWith or contains.
	 */
	private String toast(int prefix) {
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(app.getString(prefix)));
		return toast;
	}

	@Test
	public void signUpStoresTheUserAndOpensTheVideo() throws Exception {
		start(false);
		NewUserActivity signUp = signUp("viewer", "secret", "secret");

		assertEquals("viewer", app.getStoredUser().getName());
		assertEquals("secret", app.getStoredUser().getPassword());
		// isFinishing shows that a successful sign-up closes its own screen.
		assertTrue(signUp.isFinishing());
		StubServer.open(MainActivity.class);
	}

	@Test
	public void signUpChecksItsFieldsInOrder() throws Exception {
		start(false);
		// One activity serves every case, so each row rewrites all three fields before submitting.
		NewUserActivity signUp = Robolectric.buildActivity(NewUserActivity.class).setup().get();
		// Each row holds the user, password, repeat and the name of the string resource expected
		// as the toast. Each row passes the checks tested before it and fails only the named one.
		// For example, a password of one space counts as missing, an empty repeat gives
		// password_required and a three-letter repeat gives password_size. The last row passes
		// every length check and fails only because the two passwords differ.
		String[][] cases = {
				{"", "secret", "secret", "user_required"},
				{" abc ", "secret", "secret", "user_size"},
				{"viewer", " ", "secret", "password_required"},
				{"viewer", "abc", "secret", "password_size"},
				{"viewer", "secret", "", "password_required"},
				{"viewer", "secret", "abc", "password_size"},
				{"viewer", "secret", "secreto", "password_not_equals"}};
		for (String[] c : cases) {
			type(signUp, R.id.user, c[0]);
			type(signUp, R.id.password, c[1]);
			type(signUp, R.id.passwordRepeat, c[2]);
			click(signUp, R.id.submit);
			// The id is looked up by name at run time, so the table can hold resource names as
			// plain strings; the name also serves as the assertion message.
			int expected = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
			assertEquals(c[3], app.getString(expected), ShadowToast.getTextOfLatestToast());
			// Exactly one toast per submit means a failing field stops the later checks from
			// adding toasts of their own.
			assertEquals(1, ShadowToast.shownToastCount());
			ShadowToast.reset();
		}
		// The last case typed a different repeat, and afterwards only the repeat field is empty
		// while the password keeps its text, so a mismatch clears the repeat field alone.
		assertEquals("", text(signUp, R.id.passwordRepeat));
		assertEquals("secret", text(signUp, R.id.password));
		assertFalse(app.hasUser());
	}

	@Test
	public void signUpReportsTakenNamesAndWrongAddresses() throws Exception {
		start(false);
		// The same name signs up twice. The second attempt is refused, and the server's message
		// follows the identification_error prefix.
		for (int i = 0; i < 2; i++) {
			signUp("viewer", "secret", "secret");
		}
		assertTrue(toast(R.string.identification_error).endsWith("El usuario ya existe"));

		// Pointing sync.prod.url at another path makes the next request fail. The toast then joins
		// the communication_error prefix with the wrong_url text, and the screen stays open.
		app.getProperties().setProperty("sync.prod.url", "http://streaming.example/otro/");
		NewUserActivity signUp = signUp("another", "secret", "secret");
		assertTrue(toast(R.string.communication_error).contains(app.getString(R.string.wrong_url)));
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void logInWithTheStoredUserStoresItAndCloses() throws Exception {
		start(false);
		signUp("viewer", "secret", "secret");

		// The login fields come filled from the user stored by the sign-up above.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("viewer", text(login, R.id.user));
		assertEquals("secret", text(login, R.id.password));
		type(login, R.id.password, "wrong");
		click(login, R.id.submit);
		toast(R.string.identification_error);
		assertFalse(login.isFinishing());

		// A two-letter user is refused with the user_size text alone, with no prefix, unlike the
		// server-side failures.
		type(login, R.id.user, "ab");
		click(login, R.id.submit);
		assertEquals(app.getString(R.string.user_size), ShadowToast.getTextOfLatestToast());

		type(login, R.id.user, "viewer");
		type(login, R.id.password, "secret");
		click(login, R.id.submit);
		assertTrue(login.isFinishing());
		assertEquals("secret", app.getStoredUser().getPassword());
	}

	@Test
	public void loginOffersNewUserOrDetailAsTheStoredUserDecides() throws Exception {
		start(false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no stored user the detail button is GONE and newUser leads to sign-up. Once setUser
		// has run, newUser is GONE and the detail button leads to DetailUserActivity.
		assertEquals(View.GONE, login.findViewById(R.id.detailUser).getVisibility());
		click(login, R.id.newUser);
		assertTrue(login.isFinishing());
		StubServer.open(NewUserActivity.class);

		app.setUser("viewer", "secret");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.newUser).getVisibility());
		click(login, R.id.detailUser);
		StubServer.open(DetailUserActivity.class);
	}

	@Test
	public void detailShowsTheUserAndDeleteClearsIt() throws Exception {
		start(false);
		app.setUser("viewer", "secret");
		DetailUserActivity detail = Robolectric.buildActivity(DetailUserActivity.class).setup().get();
		assertEquals("viewer", text(detail, R.id.user));
		assertEquals("secret", text(detail, R.id.password));

		// Deleting clears the stored user and moves on to the login screen.
		click(detail, R.id.deleteUser);
		assertFalse(app.hasUser());
		StubServer.open(LoginActivity.class);
	}

	@Test
	public void resetMenuAsksAndClearsTheUserOnYesOnly() throws Exception {
		start(false);
		// The reset menu item must behave the same on all three screens. Each pass sets the user
		// again because the previous pass cleared it.
		Class<?>[] screens = {LoginActivity.class, NewUserActivity.class, DetailUserActivity.class};
		for (Class<?> screen : screens) {
			app.setUser("viewer", "secret");
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			type(activity, R.id.user, "viewer");
			shadowOf(activity).clickMenuItem(R.id.m_reset);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.reset_user), shadowOf(dialog).getMessage().toString());
			// The negative button must leave the user in place, while the positive button clears
			// it and empties the user field.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			StubServer.settle();
			assertTrue(screen.getSimpleName(), app.hasUser());

			shadowOf(activity).clickMenuItem(R.id.m_reset);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StubServer.settle();
			assertFalse(screen.getSimpleName(), app.hasUser());
			assertEquals(screen.getSimpleName(), "", text(activity, R.id.user));
		}
	}

	@Test
	public void unpaidCodeIsRefusedAndEmptyCodeIsIncorrect() throws Exception {
		start(false);
		app.setUser("viewer", "secret");
		CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
		// Submitting an empty code field fails without clearing anything and shows
		// field_incorrect.
		click(code, R.id.enviar);
		assertEquals(app.getString(R.string.field_incorrect), ShadowToast.getTextOfLatestToast());

		type(code, R.id.codeText, "ABC123");
		// The unpaid server refuses the code, leaving a validation_error toast, an emptied field,
		// no stored code and the screen still open.
		click(code, R.id.enviar);
		toast(R.string.validation_error);
		assertEquals("", text(code, R.id.codeText));
		assertFalse(app.hasVisualisationCode());
		assertFalse(code.isFinishing());
	}

	@Test
	public void paidCodeIsStored() throws Exception {
		start(true);
		app.setUser("viewer", "secret");
		CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
		type(code, R.id.codeText, "ABC123");
		click(code, R.id.enviar);
		assertEquals("ABC123", app.getVisualisationCode());
		assertTrue(code.isFinishing());
	}

	@Test
	public void afterTheTrialAUserWithoutCodeIsAskedOnceThenTheVideoStops() throws Exception {
		start(false);
		app.setUser("viewer", "secret");
		// With free time marked as consumed and no code stored, creating MainActivity leads to
		// CodeActivity.
		app.getVisualizationControler().setFreeTimeConsumed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubServer.open(CodeActivity.class);

		// A second resume must not start CodeActivity again, and the video stays stopped.
		main.onResume();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(((VideoView) main.findViewById(R.id.videoView)).isPlaying());
	}

	@Test
	public void storedCodeIsCheckedByTheAlarmAndRevokedWhenRefused() throws Exception {
		start(false);
		app.setUser("viewer", "secret");
		app.setVisualisationCode("ABC123");
		app.getVisualizationControler().setFreeTimeConsumed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoView video = main.findViewById(R.id.videoView);
		assertTrue(video.isPlaying());
		// A stored code arms a repeating check every hour: 60 × 60 × 1000 = 3 600 000 ms.
		assertEquals(60 * 60 * 1000, StubServer.alarm(CODED_TIME).interval);

		// Firing the check against the unpaid server revokes the code, stops the video and opens
		// CodeActivity.
		StubServer.fire(CODED_TIME);
		toast(R.string.invalid_visualization_code);
		assertFalse(app.hasVisualisationCode());
		assertFalse(video.isPlaying());
		StubServer.open(CodeActivity.class);
	}

	@Test
	public void paidStoredCodeKeepsTheVideo() throws Exception {
		start(true);
		app.setUser("viewer", "secret");
		app.setVisualisationCode("ABC123");
		app.getVisualizationControler().setFreeTimeConsumed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// With the paid server the same check keeps the code, marks it valid and leaves the video
		// playing.
		StubServer.fire(CODED_TIME);
		assertTrue(app.getVisualizationControler().isHasValidCode());
		assertTrue(app.hasVisualisationCode());
		assertTrue(((VideoView) main.findViewById(R.id.videoView)).isPlaying());
	}
}

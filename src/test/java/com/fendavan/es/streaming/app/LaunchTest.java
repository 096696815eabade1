package com.fendavan.es.streaming.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fendavan.es.android.canalstv.app.InitApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherLeadsThroughWelcomeToMainActivity() {
		ActivityController<InitApplication> init = Robolectric.buildActivity(InitApplication.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent welcomeIntent = shadowOf(init.get()).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcomeIntent.getComponent().getClassName());

		Welcome welcome = Robolectric.buildActivity(Welcome.class, welcomeIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent mainIntent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
	}
}

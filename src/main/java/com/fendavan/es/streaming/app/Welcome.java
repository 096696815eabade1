/*
 * Shows a splash layout, then after the delay the application supplies, opens MainActivity and
 * finishes. A static flag shared by all instances makes the next resumed Welcome finish at once
 * and reset the flag. Pausing or pressing back cancels the pending start.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fendavan.es.common.streaminglibrary.R;

public class Welcome extends Activity {
	
	private BaseStreamingApplication app;	
	private Handler appHandler;
	private static boolean alreadyOpened = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		app = (BaseStreamingApplication) this.getApplication();
        MenuHack.addLegacyOverflowButton(getWindow());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is true only between the delayed start of MainActivity and the next resume of a
		// Welcome, which then closes without a delay.
		if(!alreadyOpened) {
			appHandler = new Handler();
			// The delay is in milliseconds, as returned by getWelcomePageVisibility.
			appHandler.postDelayed(new Runnable() {
				@Override
				public void run() {	
					Intent mainIntent = new Intent(Welcome.this, MainActivity.class);
					Welcome.alreadyOpened = true;
					Welcome.this.startActivity(mainIntent);
					Welcome.this.finish();
				}
			}, this.app.getWelcomePageVisibility());
		} else {
			finish();
			alreadyOpened = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (this.appHandler != null) {
			// Drops the pending delayed start; the next resume posts it again.
			this.appHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override   
	public void onBackPressed() {
	    super.onBackPressed();
	    this.finish();
	    if (this.appHandler != null) {
	        this.appHandler.removeCallbacksAndMessages(null);
	    }
	}
}

package com.fendavan.es.streaming.app;

import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the legacy overflow (menu) button on devices without a menu key, so the options menu can
 * be opened.
 */
public class MenuHack {

	public static void addLegacyOverflowButton(Window window) {
		try {
			int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
			window.addFlags(flag);
		} catch (NoSuchFieldException e) {
			// The platform has no such flag: its action bar holds the overflow menu.
		} catch (IllegalAccessException e) {
			Log.w("Streaming", "Legacy overflow button not available", e);
		}
	}
}

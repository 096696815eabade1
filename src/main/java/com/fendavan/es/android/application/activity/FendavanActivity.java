package com.fendavan.es.android.application.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 
 * Todas las actividades deben extender esta clase. 
 *
 */
public class FendavanActivity extends Activity {
	
	/**
	 * Common base for activities. It only delegates to Activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

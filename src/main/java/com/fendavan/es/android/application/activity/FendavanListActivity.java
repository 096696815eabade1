package com.fendavan.es.android.application.activity;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * 
 * Todas las actividades de lista deben extender de esta clase.
 *
 */
public class FendavanListActivity extends ListActivity {

	/**
	 * Common base for list activities. It only delegates to ListActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}

package com.fendavan.es.android.application;

import android.content.Context;
import android.widget.TextView;

/**
 * Represents any view able to navigate between screens.
 * 
 */
public interface INavigable {
	TextView getNavigationTextView();

	/**
	 * Must be a string resource id; it is resolved through provideContext() when the trace is
	 * shown.
	 */
	int getStepDescription();

	Context provideContext();
}

package com.fendavan.es.android.application;

/***
 * 
 * Thrown when no valid Preferences adapter exists.
 * 
 */
public class NoPreferenciesAdapterException extends Exception {
	/**
	 * Raised by FendavanApplication.save when getPreferencesAdapter returns null.
	 */
	private static final long serialVersionUID = -2172249795389865101L;
}

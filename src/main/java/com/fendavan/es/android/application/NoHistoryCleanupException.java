package com.fendavan.es.android.application;

/**
 * Is thrown when there is no history cleanup configuration for safe deletion.
 * 
 */
public class NoHistoryCleanupException extends Exception {
	/**
	 * Fixed so serialized instances stay compatible across class changes.
	 */
	private static final long serialVersionUID = 189937211970213603L;
}

/*
 * Two-valued outcome, OK or ERROR.
 */
package com.fendavan.es.android.application.activity;

public enum UploadUserResult {
		OK, 
		ERROR
}

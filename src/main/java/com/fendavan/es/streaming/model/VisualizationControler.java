/*
 * Holds four access flags, all false at first, that decide whether video may be shown.
 * setAplication must be called before isFreeTimeConsumed, because that method dereferences the
 * application. setFreeTimeConsumed can only set its flag and never clears it.
 */
package com.fendavan.es.streaming.model;

import com.fendavan.es.streaming.app.BaseStreamingApplication;

public class VisualizationControler {

	private boolean freeTimeConsumed;
	private boolean userCreationPassed;
	private boolean hasValidCode;
	private boolean codeRequestPassed;
	private BaseStreamingApplication app;

	public VisualizationControler ()
	{
		freeTimeConsumed = false;
		hasValidCode = false;
		userCreationPassed = false;
		codeRequestPassed = false;
	}
	
	public void setAplication (BaseStreamingApplication app)
	{
		this.app = app;
	}

	public void setFreeTimeConsumed ()
	{
		this.freeTimeConsumed = true;
	}

	public boolean isFreeTimeConsumed ()
	{
		// When the application reports no account check, this returns false whatever the stored
		// flag is.
		return (app.withAccountCheck() == false ? false : freeTimeConsumed);
	}
	
	/**
	 * Ignores the account check. Video stays visible until free time is marked consumed, and after
	 * that only while a valid code is held.
	 */
	public boolean isVideoVisible ()
	{
		return !freeTimeConsumed || hasValidCode;
	}

	public boolean isUserCreationPassed() {
		return userCreationPassed;
	}

	public void setUserCreationPassed(boolean userCreationPassed) {
		this.userCreationPassed = userCreationPassed;
	}

	public boolean isCodeRequestPassed() {
		return codeRequestPassed;
	}

	public void setCodeRequestPassed(boolean codeRequestPassed) {
		this.codeRequestPassed = codeRequestPassed;
	}

	public boolean isHasValidCode() {
		return hasValidCode;
	}

	public void setHasValidCode(boolean hasValidCode) {
		this.hasValidCode = hasValidCode;
	}	
}

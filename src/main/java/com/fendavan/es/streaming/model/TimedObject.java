/*
 * Base for items shown for a limited time. It records the creation instant in milliseconds when
 * constructed and keeps a duration in seconds that defaults to 10 and that subclasses overwrite.
 * The getters turn that duration into milliseconds.
 */
package com.fendavan.es.streaming.model;

import android.util.Log;

import com.fendavan.es.streaming.gcm.BaseCommonUtilities;

public abstract class TimedObject implements ITimedObject {

	protected int visibilityDuration;
	private long creationTime;
	
	public TimedObject ()
	{
		this.visibilityDuration = 10;
		this.creationTime = System.currentTimeMillis();
	}

	public long getCreationTime() 
	{
		return creationTime;
	}
	
	public long getRemaindingTime() {

		// Elapsed time is truncated to whole seconds before it is subtracted. With a 10 s duration
		// and 2.7 s elapsed, this gives (10 - 2) * 1000 = 8000 ms. The result turns negative once
		// the duration has passed.
		long elapsedTime = (System.currentTimeMillis() - creationTime)/1000 ;
		long remaindingTime = (visibilityDuration - elapsedTime)*1000;
		
		Log.i(BaseCommonUtilities.TAG, "TImedObject, getRemaindingTime() " + remaindingTime);
		
		return remaindingTime;			
	}

	@Override
	public long getVisualizationTime()
	{
		return visibilityDuration * 1000;
	}
}

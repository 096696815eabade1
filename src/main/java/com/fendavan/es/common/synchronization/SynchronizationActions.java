/*
 * Fixed set of action codes passed to the result notifier. Equality compares only the numeric
 * code, and toString gives the code as text, for example "2" for DOWNLOAD_DATA_ACTION.
 */
package com.fendavan.es.common.synchronization;

public class SynchronizationActions {
	
	public static final SynchronizationActions UPLOAD_DATA_ACTION = new SynchronizationActions(1); 
	public static final SynchronizationActions DOWNLOAD_DATA_ACTION = new SynchronizationActions(2);
	public static final SynchronizationActions CHECK_USER = new SynchronizationActions(3);

	private int action;
	
	/**
	 * The constructor is private, so the three constants are the only instances.
	 */
	private SynchronizationActions(int action){
		this.action = action;
	}
	
	public int getSynchronizationActions(){
		return this.action;
	}
	
	public boolean equals(Object o){
		boolean result = false;
		if (o instanceof SynchronizationActions){
			SynchronizationActions other = (SynchronizationActions)o;
			if( other.getSynchronizationActions() == this.action ) {
				result = true;
			}
		}
		return result;
	}
	
	public String toString(){
		return action +"";
	}
}

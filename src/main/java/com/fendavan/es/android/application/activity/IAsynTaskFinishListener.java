/*
 * Callback with a single method, called to report that a task has finished.
 */
package com.fendavan.es.android.application.activity;

public interface IAsynTaskFinishListener {

	public abstract void onTaskFinish();

}

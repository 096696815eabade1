package com.fendavan.es.android.application;

import android.content.Context;

/**
 * 
 * Represents a particular view in the app that has the capacity of process
 * elements on click, reload the element in edit mode, if needed and notify when
 * the element was saved/deleted etc etc.
 * 
 */
public interface IOnClickProcessable {
	/**
	 * 
	 * Reloads the data of the view. Depending by the state, the element which
	 * will be reloaded could be in reading/edit/editmode etc.
	 */
	public void reLoad();

	/**
	 * 
	 * Notifies the view that its data has changed.
	 */
	public abstract void notifyDataSetChanged();

	/**
	 * 
	 * @return returns the "context" in which the view is "living" at least the
	 *         one that account in particular for the given object.
	 */
	public abstract Context getContext();
}

package com.fendavan.es.android.application;

/**
 *
 * Interface through which code can optionally substitute the imei of the
 * current device for another one, so that a transaction is seen as if it was
 * created by a user on a particular device.
 *
 */
public interface IImeiSubstitution {
	/**
	 *
	 * @return the code of the imei substitute depending the current user.
	 */
	public String getImeiSubstitute();
}

/*
 * Handles one user record given as field-name to value pairs.
 */
package com.fendavan.es.android.db;

import java.util.Hashtable;

public interface IUploadUserAdapter
{
	public boolean processUserInsertOrUpdate(Hashtable<String, String> data);
}

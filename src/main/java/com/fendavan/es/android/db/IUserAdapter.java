/*
 * Stores user records, checks a user name and password, and updates the logged user.
 */
package com.fendavan.es.android.db;

import java.util.Hashtable;

public interface IUserAdapter
{
	public boolean processUserInsertOrUpdate(Hashtable<String, String> data);
	
	public boolean isValidUser(String userName, String password);

	public void updateLoggedUser(String deviceUserLoginOk, String deviceUserPass);
}

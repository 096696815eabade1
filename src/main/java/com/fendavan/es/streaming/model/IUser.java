/*
 * Contract exposing a user's name and password through two string getters.
 */
package com.fendavan.es.streaming.model;

public interface IUser
{
	String getName ();
	String getPassword ();
}

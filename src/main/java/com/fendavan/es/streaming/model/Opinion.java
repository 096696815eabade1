/*
 * Builds a timed entry from a JSON string, taking its display duration in seconds, a phone number
 * and a nick.
 */
package com.fendavan.es.streaming.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Opinion extends TimedObject {

	private String phone = "";
	private String nick = "";
	
	private static final String JSON_NUMBER = "number";
	private static final String JSON_NICK = "nick";
	private static final String JSON_TIME = "time";
			

	/**
	 * Keys are read in the order time, number, nick. A missing or mistyped key stops parsing, so
	 * the later fields keep their defaults of empty strings and a 10 second duration.
	 */
	public Opinion (String json)
	{
		try {
			JSONObject obj = new JSONObject(json);

			this.visibilityDuration = obj.getInt(JSON_TIME);			
			this.phone = obj.getString(JSON_NUMBER);
			this.nick = obj.getString(JSON_NICK);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	public String getPhone() {
		return phone;
	}
	
	public String getNick() {
		return nick;
	}
	
}

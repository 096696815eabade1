/*
 * Parses a JSON object into a timed group of exactly eight buttons. It reads "time" and a
 * "buttons" array, and each element needs text, color_top, nick and number, with color_bot
 * optional. It keeps at most the first eight parsed buttons and pads the rest with invisible
 * placeholders, on both the success and the failure path. Callers then index the buttons with
 * getButton(0..7) and size their layout with getVisibleLines.
 */
package com.fendavan.es.streaming.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoButtonGroup extends TimedObject {
	
	private ArrayList<VideoButton> buttons = new ArrayList<VideoButton> ();
	private static final String JSON_COLOR_TOP = "color_top";
	private static final String JSON_COLOR_BOT = "color_bot";
	private static final String JSON_NUMBER = "number";
	private static final String JSON_BUTTONS = "buttons";
	private static final String JSON_NICK = "nick";
	private static final String JSON_TIME = "time";
			
	private static final String TEXT = "text";
	private static final int MAX_BUTTON_NUMBER = 8; 

	public VideoButtonGroup (String json)
	{
		try {
			JSONObject obj = new JSONObject(json);

			this.visibilityDuration = obj.getInt(JSON_TIME);			
			JSONArray array = obj.getJSONArray(JSON_BUTTONS);

			for (int i = 0; i < array.length(); i++) {
	
				JSONObject jbt = array.getJSONObject(i);
				
				String text = jbt.getString(TEXT);
				String colorTop = jbt.getString(JSON_COLOR_TOP);	
				String colorBot = null;
				// The bottom colour is optional
				try {
					// Any exception counts as the key being absent. A null colorBot then selects
					// the three-argument constructor, which leaves the bottom colour empty, and
					// the nick is set separately.
					colorBot = jbt.getString(JSON_COLOR_BOT);	
				}catch (Exception e) {
				}
				// A missing nick or number throws JSONException and stops parsing. Buttons added
				// so far remain, and placeholders fill the rest.
				String nick = jbt.getString(JSON_NICK);
				String number = jbt.getString(JSON_NUMBER);
				
				// Elements past the eighth are still parsed, so a missing nick or number in them
				// still aborts parsing, but they are never added.
				if (buttons.size() < MAX_BUTTON_NUMBER) 
				{					
					if (colorBot != null) {
					
						buttons.add(new VideoButton(text, colorTop, colorBot, number, nick));
					}else{
						VideoButton button = new VideoButton(text, colorTop, number);
						button.setNick(nick);
						buttons.add(button);
					}
				}
			}
			
			if (buttons.size() < MAX_BUTTON_NUMBER)
			{
				completeWithEmptyButtons();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Padding here too keeps getButton valid for positions 0 to 7 even when the JSON was
			// malformed.
			completeWithEmptyButtons();
		}
	}

	private void completeWithEmptyButtons() {
		
		int buttonsToFill = MAX_BUTTON_NUMBER - buttons.size();
		for (int i = 0; i < buttonsToFill; i++)
		{
			buttons.add(new VideoButton ());
		}
	}
	
	public VideoButton getButton (int position)
	{
		return buttons.get(position);
	}
	
	public int getVisibleLines()
	{
		int nLines = 0;
		
		for (VideoButton videoButton : buttons) {
			
			if (videoButton.isVisible())
			{
				nLines++;
			}
		}
		
		
		// Maps the visible count to a line count. Four or more gives 4, three gives 3 and two
		// gives 2, while zero or one gives 0. For example, 5 visible buttons give 4, and 1 gives
		// 0.
		if (nLines >= 4)
		{
			nLines = 4;
		}else if (nLines >= 3)
		{
			nLines = 3;
		}else if (nLines >= 2)
		{
			nLines = 2;
		}else
		{
			nLines = 0;
		}
		
		return nLines;
	}

}

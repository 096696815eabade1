/*
 * A single button's display data, which is text, top and bottom colours, a phone and a nick, plus
 * a visibility flag. The no-argument constructor leaves every string empty and the button
 * invisible, and it is used for placeholders. The other two constructors mark the button visible.
 */
package com.fendavan.es.streaming.model;

public class VideoButton {

	private String text = "";
	private String colorTop = "";
	private String colorBottom = "";
	private String phone = "";
	private String nick = "";
	private boolean visible = false;
	
	public VideoButton ()
	{
		
	}
	
	public VideoButton (String text, String color, String phone)
	{
		this.text = text;
		// Colours are normalised to start with "#", so "FF0000" is stored as "#FF0000". A null
		// colour throws NullPointerException here.
		if (!color.startsWith("#"))
		{
			this.colorTop = "#"+color;
		}
		else
		{
			this.colorTop = color;
		}
		this.phone = phone;	
		this.visible = true;
	}
	
	public VideoButton (String text, String color, String colorE, String phone, String nick)
	{
		this.text = text;
		if (!color.startsWith("#"))
		{
			this.colorTop = "#"+color;
		}
		else
		{
			this.colorTop = color;
		}
		if (!colorE.startsWith("#"))
		{
			this.colorBottom = "#"+colorE;
		}
		else
		{
			this.colorBottom = colorE;
		}
		this.phone = phone;	
		this.nick = nick;
		this.visible = true;
	}

	public String getText() {
		return text;
	}

	public String getColorTop() {
		return colorTop;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Unlike the constructors, this setter and setColorBottom store the value as given, without
	 * adding "#".
	 */
	public void setColor(String color) {
		this.colorTop = color;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getColorBotton() {
		return colorBottom;
	}

	public void setColorBottom(String colorBottom) {
		this.colorBottom = colorBottom;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}

/*
 * Holds one literal substring substitution and applies it to every occurrence in a given string.
 * When the old substring is absent, the input is returned unchanged.
 */
package com.fendavan.es.common.util;

public class StringReplacement {

	private String oldString;
	private String newString;

	public StringReplacement(String oldString, String newString) {
		this.oldString = oldString;
		this.newString = newString;
	}
	
	
	public String replace(String str){
		
		if(str.contains(oldString)){
			 str = str.replace(oldString, newString);
		}
		
		return str;
	}
}

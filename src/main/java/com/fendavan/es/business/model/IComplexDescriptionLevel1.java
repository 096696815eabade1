/*
 * Contract for items exposing an identifier and a description text.
 */
package com.fendavan.es.business.model;

public interface IComplexDescriptionLevel1 {
	public String getIdentificator();
	public String getDescription();	
}

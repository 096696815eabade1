/*
 * Adds one further detail string to the identifier-and-description contract.
 */
package com.fendavan.es.business.model;

public interface IComplexDescriptionLevel2 extends IComplexDescriptionLevel1 {
	public String getDetail1();
}

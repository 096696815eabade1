/*
 * Single-method text transform; Column applies it to convert content strings.
 */
package com.fendavan.es.common.db;

public interface IDescriptionCustomizer {
	String customize(final String input);
}

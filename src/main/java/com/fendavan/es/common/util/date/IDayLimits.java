/*
 * The start and end of one day as epoch milliseconds, in the form built by
 * BaseDateTools.getLimits.
 */
package com.fendavan.es.common.util.date;

public interface IDayLimits {

	public long getStartLimit();
	public long getEndLimit();
}

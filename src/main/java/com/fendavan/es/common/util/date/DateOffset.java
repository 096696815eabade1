/*
 * Names three days relative to today: yesterday, today and tomorrow.
 */
package com.fendavan.es.common.util.date;

public enum DateOffset {
	YESTERDAY,
	TODAY,
	TOMORROW
}

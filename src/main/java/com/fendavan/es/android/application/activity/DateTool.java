package com.fendavan.es.android.application.activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utilerias para manejo de fechas para la aplicacion. 
 *
 */
class DateTool {

	/**
	 * These formatters are shared static objects holding mutable state, so the helpers expect
	 * calls from a single thread.
	 */
	private static final SimpleDateFormat LOTE_FORMAT = new SimpleDateFormat("MMddyyyy");
	private static final SimpleDateFormat CURRENT_DAY = new SimpleDateFormat("dd-MM-yyyy");
	private static final SimpleDateFormat CURRENT_DAY_FOR_PAYMENT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH-mm-ss");
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");

	/**
	 * Para obtener la fecha y hora actual.
	 * 
	 * @return
	 */
	public static Date getCurrentDateTime() {
		Date date = null;
		try {
			// Formatting and parsing back drops the milliseconds. If the parse fails, null is
			// returned.
			date = DATE_TIME_FORMAT.parse(DATE_TIME_FORMAT.format(new Date()));
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Obtener el dia actual quitando la porcion de hora.
	 * 
	 * @return
	 */
	public static Date getCurrentDate() {
		Date date = null;
		try {
			date = CURRENT_DAY.parse(CURRENT_DAY.format(new Date()));
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Obtener la hora actual.
	 * 
	 * @return
	 */
	public static Date getCurrentTime() {
		Date date = null;
		try {
			// A time-only pattern parses to that time on 1 January 1970 in the default time zone.
			date = TIME_FORMAT.parse(TIME_FORMAT.format(new Date()));
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Quitar la parte de fecha, conservando solo la hora.
	 * 
	 * @param d
	 * @return
	 */
	public static Date cleanDate(Date d) {
		Date date = null;
		try {
			date = TIME_FORMAT.parse(TIME_FORMAT.format(d));
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Quitar la porcion de tiempo de una fecha.
	 * 
	 * @param d
	 * @return
	 */
	public static Date cleanTime(Date d) {
		Date date = null;
		try {
			date = CURRENT_DAY.parse(CURRENT_DAY.format(d));
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Devolver el dia actual en formato para el usuario.
	 * 
	 * @return
	 */
	public static String getCurrentDateForUserView() {
		return CURRENT_DAY.format(getCurrentDate());
	}

	/**
	 * Dia actual para pago.
	 * 
	 * @return
	 */
	public static String getCurrentDateForPayment() {
		// Only the day comes from the clock. The time text is always the fixed midnight string
		// after yyyy-MM-dd.
		return CURRENT_DAY_FOR_PAYMENT.format(getCurrentDate()) + " 00:00:00.0";
	}

	/**
	 * Hora actual para el usuario.
	 * 
	 * @return
	 */
	public static String getCurrentTimeForUserView() {
		return TIME_FORMAT.format(getCurrentTime());
	}

	/**
	 * Convertir una fecha para el usuario.
	 * 
	 * @param d
	 * @return
	 */
	public static String getDateForUserView(Date d) {
		return CURRENT_DAY.format(d);
	}

	/**
	 * Month first, then day, then the four-digit year, with no separators.
	 */
	public static String getDateForLote(Date d) {
		return LOTE_FORMAT.format(d);
	}

	/**
	 * Formatear el tiempo para usuario.
	 * 
	 * @param d
	 * @return
	 */
	public static String getTimeForUserView(Date d) {
		return TIME_FORMAT.format(d);
	}

	/**
	 * Crear una fecha.
	 * 
	 * @param mYear
	 * @param mMonth
	 * @param mDay
	 * @return
	 */
	public static Date getDate(int mYear, int mMonth, int mDay) {
		Calendar cal = Calendar.getInstance();
		// mMonth is 1-based and Calendar months are 0-based, so 3 means March. Hour, minute and
		// second keep the current time.
		cal.set(mYear, mMonth - 1, mDay);
		return cal.getTime();

	}

}

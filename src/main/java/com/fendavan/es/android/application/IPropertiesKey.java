/*
 * Property names that FendavanApplication looks up in its Properties object; it implements this
 * interface, so it uses them without qualification.
 */
package com.fendavan.es.android.application;

/***
 * 
 * Keys of the application properties.
 * 
 */
public interface IPropertiesKey {
	public static final String TARGET_DB_VERSION = "target.db.version";
	public static final String APPLICATION_NAME = "application.name";
	/**
	 * Read as an int with a default of 3 when absent.
	 */
	public static final String MAX_INTENT_FOR_LOGGIN = "max.intent.for.loggin";
	/**
	 * Must parse to an integer of at least 1, or getHistorySizeInDays throws
	 * NoHistoryCleanupException.
	 */
	public static final String HISTORY_SIZE_IN_DAYS = "history.size.in.days";
	public static final String PACKAGING_TYPE = "packaging.type";
	public static final String SYNCHRONIZATION_URL_FOR_DEVLOPMENT = "sync.dev.url";
	public static final String SYNCHRONIZATION_URL_FOR_PRODUCTION = "sync.prod.url";
	public static final String ID_API_GMC = "idApiGcm";
	public static final String IVA = "iva";
}

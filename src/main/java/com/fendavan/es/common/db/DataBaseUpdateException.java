package com.fendavan.es.common.db;

/**
 * The data base could not be updated; the code tells why.
 */
public class DataBaseUpdateException extends Exception {
	private static final long serialVersionUID = 3316904712216734410L;

	/**
	 * Records wait for upload, so the data base can't be replaced yet.
	 */
	public static final int HAS_PENDING_RECORDS_TO_UPDATE = 1;

	private int code;

	public DataBaseUpdateException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

package com.fendavan.es.android.communication;

/**
 * An error answered by the web service, with the service's message and error code.
 */
public class CommunicationProcessException extends Exception {
	private static final long serialVersionUID = -2120386265405915047L;

	private String errorCode;

	public CommunicationProcessException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}

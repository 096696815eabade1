/*
 * Process-wide holder for one IFileAdapter. getFileAdaptor returns null until setFileAdaptor is
 * called, and a later set replaces the adapter for all callers.
 */
package com.fendavan.es.common.file;

public class FileAdapterBrocker {
	private static IFileAdapter fileAdaptor = null;
	public static IFileAdapter getFileAdaptor() {
		return fileAdaptor;
	}
	public static void setFileAdaptor(IFileAdapter fileAdaptor) {
		FileAdapterBrocker.fileAdaptor = fileAdaptor;
	}
	
}

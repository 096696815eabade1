/*
 * Getter and setter pairs for a web-service URL and a partial-sync flag.
 */
package com.fendavan.es.common.db;

public interface ISavableSyncConfig {
	void setWsUrl(String url);

	String getWsUrl();

	void setPartialSync(boolean state);

	boolean isPartialSync();
}

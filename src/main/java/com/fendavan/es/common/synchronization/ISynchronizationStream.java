/*
 * Per-table data stream; the sequencer creates it and calls submitAndCloseStream when the
 * synchronization completes.
 */
package com.fendavan.es.common.synchronization;

import java.io.InputStream;

public interface ISynchronizationStream {
	public void loadData(InputStream input) throws SynchronizationException;
	public void submitAndCloseStream() throws SynchronizationException;
	public String getTargetTableName();
}

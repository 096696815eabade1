/*
 * Stream for delete synchronizations; both loadData and submitAndCloseStream return at once
 * without reading or sending anything.
 */
package com.fendavan.es.common.synchronization;

import java.io.InputStream;

public class DeleteSynchronizationStream extends BaseSynchronizationStream {
	
	protected DeleteSynchronizationStream(SynchronizationSequencer sequencer, String tableName){
		super(sequencer, tableName);
	}
	
	public void loadData(InputStream input){
	}

	public void submitAndCloseStream() {
	}

}

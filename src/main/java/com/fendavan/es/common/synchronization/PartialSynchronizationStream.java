/*
 * Partial-sync stream that parses and submits its input batch by batch while loadData reads it, so
 * nothing is left for submitAndCloseStream to send.
 */
package com.fendavan.es.common.synchronization;

import java.io.InputStream;

public class PartialSynchronizationStream  extends BaseSynchronizationStream  {
	
	protected PartialSynchronizationStream(SynchronizationSequencer sequencer, String tableName){
		super(sequencer, tableName);
	}
	
	public void loadData(InputStream input) throws SynchronizationException{
		this.getSequencer().nofifyReadingStart();
		this.readMe(input, SynchronizationType.PARTIAL_SYNC);
	}

	public void submitAndCloseStream() {
		//It is already submited; Nothing here
	}
	
}

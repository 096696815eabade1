/*
 * Progress callbacks that the sequencer relays to each registered listener, in registration order.
 */
package com.fendavan.es.common.synchronization;

public interface ISyncProcessListener {
	void onReadingStart();
	void onProcessingStart(int sizeProcessingBatch);
	void onInsertionStart();
	void onFinish();
}

/*
 * Supplies the database provider, parser, notifier and batch size used by blocks and the
 * sequencer; a size of zero or less means 20.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.communication.ISynchronizationResultNotifier;
import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.parser.IParser;

public interface ISyncHelperSetter {
	public IDatabaseProvider getClientDBProvider();
	public IParser getClientParser();
	public ISynchronizationResultNotifier getNotifier();
	public int getDataBatchPreferedSize();
}

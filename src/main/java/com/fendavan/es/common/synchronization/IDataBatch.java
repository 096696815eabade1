/*
 * Contract for one bounded batch of text lines bound for a table. Callers add lines while
 * hasFreeSpace is true, then processBlock hands the batch to the processor, which reads its lines,
 * type, parser, provider and sequencer.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.parser.IParser;

import java.util.Enumeration;

public interface IDataBatch {

	void addNewLine(String line) throws Exception;
	void setTableName(String tableName);
	String getTableName();
	void processBlock() throws SynchronizationException;
	boolean hasFreeSpace();
	SynchronizationType getSynchronizationType();
	Enumeration<String> getLines();
	boolean hasBeenProcessed();
	IDatabaseProvider getDbProvider();
	void setDbProvider(IDatabaseProvider dbProvider);
	IParser getParser();
	void setParser(IParser parser);
	public SynchronizationSequencer getSequencer();
	public int getBatchSize();
}

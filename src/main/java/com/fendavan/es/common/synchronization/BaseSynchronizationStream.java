/*
 * Shared base for per-table synchronization streams, holding the target table name and the
 * sequencer that created the stream. readMe turns a text stream into batches. Each line goes into
 * a block obtained from DataBatchesBroker for the given type. When a block is full, its
 * processBlock runs before a fresh block takes the next line.
 */
package com.fendavan.es.common.synchronization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class BaseSynchronizationStream implements
		ISynchronizationStream {
	private String tableName;
	private SynchronizationSequencer sequencer;

	public String getTargetTableName() {
		return this.tableName;
	}

	public SynchronizationSequencer getSequencer() {
		return sequencer;
	}

	protected BaseSynchronizationStream(SynchronizationSequencer sequencer,
			String tableName) {
		this.tableName = tableName;
		this.sequencer = sequencer;
	}

	protected void readMe(InputStream input, SynchronizationType type)
			throws SynchronizationException {

		// Bytes are decoded with the platform default charset and split on line terminators, and
		// each line becomes one batch entry.
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));

		IDataBatch insertionBlock = DataBatchesBroker.getInstance()
				.getInsertionBlock(sequencer, type);
		insertionBlock.setTableName(tableName);

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				if (insertionBlock.hasFreeSpace()) {
					try {
						insertionBlock.addNewLine(line);
					} catch (Exception e) {
						throw new SynchronizationException(
								"Error adding a line for the table :" + tableName, e);
					}
				} else {
					// The current block is full: submit it and start a new one
					insertionBlock.processBlock();
					insertionBlock = DataBatchesBroker.getInstance()
							.getInsertionBlock(sequencer, type);
					insertionBlock.setTableName(tableName);
					try {
						insertionBlock.addNewLine(line);
					} catch (Exception e) {
						throw new SynchronizationException(
								"Error adding a line for the table :" + tableName, e);
					}
				}
			}

			// Sends the last, partly filled block: with a batch size of 20 and 45 lines, the loop
			// sent blocks of 20 and 20 and this sends the last 5. Empty input still sends one
			// block with no lines.
			if (!insertionBlock.hasBeenProcessed()) {
				insertionBlock.processBlock();
			}
		} catch (IOException ioe) {
			throw new SynchronizationException(
					"Error reading the data for the table :" + tableName, ioe);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

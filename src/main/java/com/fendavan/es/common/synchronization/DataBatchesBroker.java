/*
 * Lazily created singleton that builds data batches. Each getInsertionBlock call returns a fresh
 * block for the given type, bounded by the helper setter's preferred size. The client database
 * provider and parser are copied from the helper setter when the block is created, and
 * DataBatchProcessor reads them back when the block's processBlock runs.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.parser.IParser;

import java.util.Enumeration;
import java.util.Vector;

public class DataBatchesBroker {
	private static DataBatchesBroker instance = null;

	private DataBatchesBroker() {
	}

	public static DataBatchesBroker getInstance() {
		if (instance == null) {
			instance = new DataBatchesBroker();
		}

		return instance;
	}

	public IDataBatch getInsertionBlock(SynchronizationSequencer sequencer,
			SynchronizationType type) {
		if (type.equals(SynchronizationType.COMPLETE_SYNC)) {
			return new CompleteSyncBlock(sequencer);
		} else if (type.equals(SynchronizationType.PARTIAL_SYNC)) {
			return new PartialSyncBlock(sequencer);
		} else if (type.equals(SynchronizationType.DELETE)) {
			return new DeleteBlock(sequencer);
		}
		// Any type other than the three handled ones yields null.
		return null;
	}

	abstract class Block implements IDataBatch {
		String tableName;
		boolean hasBeenProcessed = false;
		/**
		 * Default capacity, used when the helper setter returns zero or less: a setting of 50
		 * replaces it, while 0 or -5 keeps 20.
		 */
		int preferedSize = 20;
		SynchronizationType action;
		Vector<String> lines;
		IDatabaseProvider dbProvider;
		IParser parser;
		SynchronizationSequencer sequencer;

		Block(SynchronizationSequencer sequencer, SynchronizationType action) {
			this.action = action;
			ISyncHelperSetter sHs = sequencer.getHelperSetter();
			int size = sHs.getDataBatchPreferedSize();

			if (size > 0) {
				preferedSize = size;
			}
			lines = new Vector<String>(preferedSize);

			this.dbProvider = sHs.getClientDBProvider();
			this.parser = sHs.getClientParser();

			this.sequencer = sequencer;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}

		public void processBlock() throws SynchronizationException {
			// Set before processing, so a block whose processing throws still reports itself as
			// processed and is not sent again by readMe's final check.
			hasBeenProcessed = true;
			DataBatchProcessor.getInstance().process(this);
		}

		public boolean hasFreeSpace() {
			return lines.size() < preferedSize;
		}

		public void addNewLine(String line2Add) throws Exception {
			if (this.hasFreeSpace()) {
				lines.add(line2Add);
			} else {
				// A full block refuses the line instead of growing, so callers check hasFreeSpace
				// first and start a new block when it is false.
				throw new Exception("Maximum size reached");
			}
		}

		public SynchronizationType getSynchronizationType() {
			return action;
		}

		public Enumeration<String> getLines() {
			return lines.elements();
		}

		public boolean hasBeenProcessed() {
			return hasBeenProcessed;
		}

		public IDatabaseProvider getDbProvider() {
			return dbProvider;
		}

		public void setDbProvider(IDatabaseProvider dbProvider) {
			this.dbProvider = dbProvider;
		}

		public IParser getParser() {
			return parser;
		}

		public void setParser(IParser parser) {
			this.parser = parser;
		}

		public String toString() {
			StringBuffer strb = new StringBuffer().append("TableName :")
					.append(tableName).append("\n");
			Enumeration<String> iterator = this.getLines();
			while (iterator.hasMoreElements()) {
				strb.append("   line : ").append(iterator.nextElement())
						.append("\n");
			}
			return strb.toString();
		}

		public SynchronizationSequencer getSequencer() {
			return sequencer;
		}

		public int getBatchSize() {
			// The number of stored lines, which the processor passes to listeners as the batch
			// size.
			return lines.size();
		}
	}

	/**
	 * The three block classes differ only in the synchronization type they pass to Block.
	 */
	class DeleteBlock extends Block implements IDataBatch {
		DeleteBlock(SynchronizationSequencer sequencer) {
			super(sequencer, SynchronizationType.DELETE);
		}
	}

	class CompleteSyncBlock extends Block implements IDataBatch {
		CompleteSyncBlock(SynchronizationSequencer sequencer) {
			super(sequencer, SynchronizationType.COMPLETE_SYNC);
		}
	}

	class PartialSyncBlock extends Block implements IDataBatch {
		PartialSyncBlock(SynchronizationSequencer sequencer) {
			super(sequencer, SynchronizationType.PARTIAL_SYNC);
		}
	}
}

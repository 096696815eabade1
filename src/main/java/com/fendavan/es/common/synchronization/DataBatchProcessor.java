/*
 * Turns each data batch into SQL through the batch's parser and runs it on the batch's database.
 * Partial-sync batches go straight into the real table, one transaction per batch. Complete-sync
 * batches go into a temporary table that the first batch drops and recreates from the real table.
 * The processor keeps that table's names and provider until processTemporaryTables replaces the
 * real table's rows with the temporary ones and drops it. The instance is a lazily created
 * singleton, so this state is shared by every caller of getInstance.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.db.ISynchronizationDB;
import com.fendavan.es.common.parser.IParser;
import com.fendavan.es.common.parser.IParserResponse;

public class DataBatchProcessor {

	private static DataBatchProcessor instance;

	/**
	 * Records the temporary and real table names and the provider from the first complete-sync
	 * batch. processTemporaryTables later uses only these, never the names from later batches.
	 */
	class UsedTemporaryTable {
		String tempTable;
		String realTable;
		IDatabaseProvider dBProv;

		protected String getTemporaryTableName() {
			return tempTable;
		}

		protected String getRealTableName() {
			return realTable;
		}

		protected IDatabaseProvider getMyDBProvider() {
			return dBProv;
		}

		UsedTemporaryTable(IParserResponse parserResponse,
				IDatabaseProvider myDBprovider) {
			tempTable = parserResponse.getTemporaryTableName();
			realTable = parserResponse.getRealTableName();
			dBProv = myDBprovider;
		}
	}

	private UsedTemporaryTable usedTemp;

	private DataBatchProcessor() {
		instance = this;
	}

	public static DataBatchProcessor getInstance() {
		// The constructor stores itself in instance, so the first call creates the object and
		// later calls return that same object.
		return (instance != null) ? instance : new DataBatchProcessor();
	}

	public void process(IDataBatch batch) throws SynchronizationException {
		IParser myParser = batch.getParser();
		IParserResponse parserResponse = myParser.parse(batch);

		this.processSQL(parserResponse, batch);
	}

	private void processSQL(IParserResponse parserResponse, IDataBatch batch)
			throws SynchronizationException {

		// Listeners get the batch's line count before any SQL runs. A batch whose type is neither
		// complete nor partial stops after this notification.
		batch.getSequencer().nofifyProcessStart(batch.getBatchSize());
		if (batch.getSynchronizationType().equals(
				SynchronizationType.COMPLETE_SYNC)) {
			this.processSQLForCompleteSync(parserResponse, batch);
		} else if (batch.getSynchronizationType().equals(
				SynchronizationType.PARTIAL_SYNC)) {
			this.processSQLForPartialSync(parserResponse, batch);
		} 
	}

	private void processSQLForPartialSync(IParserResponse parserResponse,
			IDataBatch batch) throws SynchronizationException {

		batch.getSequencer().nofifyInsertionStart();
		ISynchronizationDB myDB = batch.getDbProvider().getOpenedDB();

		try {
			// Commit and rollback happen per batch, so earlier batches of the same partial sync
			// stay committed if this one fails.
			myDB.beginTransaction();
			myDB.exececute(parserResponse.getSQL4RealTable());
			myDB.commit();
		} catch (Exception e) {
			myDB.rollback();
			throw new SynchronizationException("Error excecuting SQL Code", e,
					parserResponse.getSQL4RealTable());
		} finally {
			if (myDB != null)
				myDB.close();
		}
	}

	private void processSQLForCompleteSync(IParserResponse parserResponse,
			IDataBatch batch) throws SynchronizationException {

		ISynchronizationDB myDB = batch.getDbProvider().getOpenedDB();
		myDB.beginTransaction();

		try {
			// The temporary table is (re)created only for the first batch
			if (usedTemp == null) {
				usedTemp = new UsedTemporaryTable(parserResponse,
						batch.getDbProvider());

				try {
					myDB
							.exececute(myDB.getDropSQL(parserResponse
									.getTemporaryTableName()));
				} catch (Throwable e) {
					e.printStackTrace();
					myDB.rollback();
					throw new SynchronizationException(
							"Error dropping the temporary table", e);
				}

				try {
					myDB.exececute(myDB.getSQL2CreateATempTableFromAnExisting(
							parserResponse.getTemporaryTableName(), parserResponse
									.getRealTableName()));
				} catch (Throwable e) {
					e.printStackTrace();
					myDB.rollback();
					throw new SynchronizationException(
							"Error creating the temporary table", e);
				}
			}

			try {
				// Each batch commits on its own. For the first batch, the drop and create run in
				// this same transaction before the commit.
				myDB.exececute(parserResponse.getSQL4TemporaryTable());
				myDB.commit();
			} catch (Exception e) {
				e.printStackTrace();
				myDB.rollback();
				// The temporary table name, a String, selects the Object overload and is stored as
				// the exception's target.
				throw new SynchronizationException("Error excecuting SQL Code",
						e, parserResponse.getTemporaryTableName());
			}
		} catch (SynchronizationException e) {
			e.printStackTrace();
			// The next batch starts the temporary table again.
			usedTemp = null;
			throw e;
		} finally {
			if (myDB != null)
				myDB.close();
		}
	}

	/**
	 * Forgets the temporary table of a complete sync that ended without processTemporaryTables, so
	 * the next complete sync creates it again.
	 */
	void forgetTemporaryTable() {
		usedTemp = null;
	}

	public void processTemporaryTables() throws SynchronizationException {
		if (usedTemp != null) {
			ISynchronizationDB myDB = usedTemp.getMyDBProvider().getOpenedDB();
			myDB.beginTransaction();
			try {
				try {
					// Delete, copy and drop run in one transaction that is committed only after
					// the drop and rolled back when any step fails.
					myDB.exececute(myDB.getDeleteAllSQL(usedTemp
							.getRealTableName()));
				} catch (Throwable e) {
					e.printStackTrace();
					myDB.rollback();
					throw new SynchronizationException(
							"Error deleting rows for the original table", e);
				}

				try {
					myDB
							.exececute(myDB.getCopyAllSQL(usedTemp
									.getTemporaryTableName(), usedTemp
									.getRealTableName()));
				} catch (Throwable e) {
					e.printStackTrace();
					myDB.rollback();
					throw new SynchronizationException(
							"Error copying from the temporary table to the real one",
							e);
				}

				try {
					myDB.exececute(myDB.getDropSQL(usedTemp
							.getTemporaryTableName()));
					myDB.commit();
				} catch (Throwable e) {
					e.printStackTrace();
					myDB.rollback();
					throw new SynchronizationException(
							"Error dropping the temporary table", e);
				}

			} catch (SynchronizationException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Cleared on success and failure alike, so the next complete sync always starts a
				// new temporary table.
				usedTemp = null;
				if (myDB != null)
					myDB.close();
			}
		}
	}
}

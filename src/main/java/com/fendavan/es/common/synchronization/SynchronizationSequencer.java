/*
 * Coordinates the current synchronization. startSynchronization records the type, and
 * getSynchronizationStream then creates the matching stream for a table and remembers it as
 * current. completedSynchronization, processFailure or processCancel ends the run by telling the
 * helper's notifier about that table and clearing the current stream. Streams, blocks and the
 * processor call back into it to pass progress events on to registered listeners.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.file.FileAdapterBrocker;

import java.util.Enumeration;
import java.util.Vector;

public class SynchronizationSequencer {

	private static SynchronizationSequencer instance;

	private ISynchronizationStream currentStream;
	private SynchronizationType currentType;
	private Vector<ISyncProcessListener> syncListeners;
	private ISyncHelperSetter helperSetter;

	private SynchronizationSequencer(ISyncHelperSetter helperSetter) {
		// The constructor stores itself in instance, so once it exists, later getInstance calls
		// return it and ignore their helperSetter argument.
		instance = this;
		this.helperSetter = helperSetter;
	}

	public static SynchronizationSequencer getInstance(
			ISyncHelperSetter helperSetter) {
		return (instance != null) ? instance : new SynchronizationSequencer(
				helperSetter);
	}

	/**
	 * Must be called before getSynchronizationStream, which calls equals on the recorded type.
	 */
	public void startSynchronization(SynchronizationType type) {
		this.currentType = type;
	}

	/**
	 * Data files and the temporary table are forgotten only after a complete sync, because only
	 * complete-sync streams store their input as files.
	 */
	private void cleanRessources() {
		currentStream = null;
		if (SynchronizationType.COMPLETE_SYNC.equals(currentType)) {
			DataBatchProcessor.getInstance().forgetTemporaryTable();
			FileAdapterBrocker.getFileAdaptor().cleanDataFilesDirectory();
		}
	}

	public void completedSynchronization() throws SynchronizationException {
		// Runs first, so if submission throws, no success is sent and cleanup is skipped; the
		// stream stays current and processFailure can still report its table.
		this.currentStream.submitAndCloseStream();
		try {
			this.helperSetter.getNotifier().notifySucess(
					SynchronizationActions.DOWNLOAD_DATA_ACTION,
					this.currentStream.getTargetTableName(), -1);
		} catch (Exception e) {
			throw new SynchronizationException(
					"Sequencer :Unable to notify success to the server", e);
		}
		cleanRessources();
	}

	public void processFailure(SynchronizationException se)
			throws SynchronizationException {
		try {
			this.helperSetter.getNotifier().notifyException(
					SynchronizationActions.DOWNLOAD_DATA_ACTION,
					this.currentStream.getTargetTableName(), se);
		} catch (Exception e) {
			throw new SynchronizationException(
					"Sequencer :Unable to notify failure to the server", e);
		}
		// Cleanup runs only after the notifier succeeds; a notifier error leaves the current
		// stream and, after a complete sync, the data files in place.
		cleanRessources();
	}

	public void processCancel() throws SynchronizationException {
		try {
			this.helperSetter.getNotifier().notifyCancel(
					SynchronizationActions.DOWNLOAD_DATA_ACTION,
					this.currentStream.getTargetTableName());
		} catch (Exception e) {
			throw new SynchronizationException(
					"Sequencer :Unable to notify cancel to the server", e);
		}
		cleanRessources();
	}

	public ISynchronizationStream getSynchronizationStream(String tableName) {
		// A DELETE type yields a delete stream; any other type returns null and leaves the current
		// stream unchanged.
		return currentType.equals(SynchronizationType.COMPLETE_SYNC) ? this
				.getStreamForCompleteSync(tableName) : currentType
				.equals(SynchronizationType.PARTIAL_SYNC) ? this
				.getStreamForPartialSync(tableName) : currentType
				.equals(SynchronizationType.DELETE) ? this
				.getStreamforDelete(tableName) : null;
	}

	private ISynchronizationStream getStreamForCompleteSync(String tableName) {
		currentStream = new CompleteSynchronizationStream(this, tableName);
		return currentStream;
	}

	private ISynchronizationStream getStreamForPartialSync(String tableName) {
		currentStream = new PartialSynchronizationStream(this, tableName);
		return currentStream;
	}

	private ISynchronizationStream getStreamforDelete(String tableName) {
		currentStream = new DeleteSynchronizationStream(this, tableName);
		return currentStream;
	}

	public ISyncHelperSetter getHelperSetter() {
		return this.helperSetter;
	}

	/**
	 * The list is created on first use; adding the same listener twice makes it receive every
	 * event twice.
	 */
	public void addSyncListener(ISyncProcessListener l) {
		if (syncListeners == null) {
			syncListeners = new Vector<ISyncProcessListener>();
		}

		syncListeners.add(l);
	}

	public void nofifyReadingStart() {
		if (syncListeners != null && !syncListeners.isEmpty()) {
			Enumeration<ISyncProcessListener> it = syncListeners.elements();
			while (it.hasMoreElements()) {
				ISyncProcessListener l = it.nextElement();
				l.onReadingStart();
			}
		}
	}

	/**
	 * count is the line count of the batch about to be processed, taken from
	 * IDataBatch.getBatchSize.
	 */
	public void nofifyProcessStart(int count) {
		if (syncListeners != null && !syncListeners.isEmpty()) {
			Enumeration<ISyncProcessListener> it = syncListeners.elements();
			while (it.hasMoreElements()) {
				ISyncProcessListener l = it.nextElement();
				l.onProcessingStart(count);
			}
		}
	}

	public void nofifyInsertionStart() {
		if (syncListeners != null && !syncListeners.isEmpty()) {
			Enumeration<ISyncProcessListener> it = syncListeners.elements();
			while (it.hasMoreElements()) {
				ISyncProcessListener l = it.nextElement();
				l.onInsertionStart();
			}
		}
	}

	public void nofifyFinishingStart() {
		if (syncListeners != null && !syncListeners.isEmpty()) {
			Enumeration<ISyncProcessListener> it = syncListeners.elements();
			while (it.hasMoreElements()) {
				ISyncProcessListener l = it.nextElement();
				l.onFinish();
			}
		}
	}
}

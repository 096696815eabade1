/*
 * Complete-sync stream that does not parse data while loading: each loadData call copies the raw
 * input into an output stream from the file adaptor, built from the prefix "sync_complete_", the
 * table name plus "_", a counter and ".txt". On submitAndCloseStream the matching downloaded files
 * are read back through readMe as complete-sync batches, which fill the temporary table. Only then
 * does DataBatchProcessor move that table's rows into the real one.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.file.FileAdapterBrocker;
import com.fendavan.es.common.file.IDownloadedFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompleteSynchronizationStream extends BaseSynchronizationStream {

	private static final String SPACER = "_";
	private static final String TXT = ".txt";
	private static final String TYPE_COMPLETE = "sync_complete_";
	private OutputStream fos;
	/**
	 * Incremented after each loadData call on this stream, so successive loads pass 0, 1, 2 and so
	 * on to the file adaptor.
	 */
	private int submitCounter = 0;

	protected CompleteSynchronizationStream(
			SynchronizationSequencer sequencer, String tableName) {
		super(sequencer, tableName);
	}

	@Override
	public void loadData(InputStream input) throws SynchronizationException {
		this.getSequencer().nofifyReadingStart();
		try {
			fos = FileAdapterBrocker
					.getFileAdaptor()
					.getSynchronizationOutputStream(
							TYPE_COMPLETE,
							new StringBuilder(String.valueOf(this.getTargetTableName()))
									.append(SPACER).toString(),
							submitCounter++, TXT);

			CompleteSynchronizationStream.copyStream(input, fos);
			fos.close();
		} catch (IOException e) {
			throw new SynchronizationException(
					"Error writing data on the file system", e);
		} catch (SecurityException se) {
			throw new SynchronizationException("Not allowed to write the file",
					se);
		} catch (IndexOutOfBoundsException iobe) {
			throw new SynchronizationException(
					"Error writing data on the file system", iobe);
		} catch (Exception e) {
			throw new SynchronizationException(
					"Error writing data on the file system", e);
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				// Rien faire
			}
		}

	}

	@Override
	public void submitAndCloseStream() throws SynchronizationException {
		// Must run first: the batches read here fill the temporary table, and
		// processTemporaryTables then copies it into the real table and drops it.
		this.processDownloadedFiles();

		DataBatchProcessor.getInstance().processTemporaryTables();
	}

	private final static void copyStream(InputStream input, OutputStream output)
			throws IOException, IndexOutOfBoundsException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		// Only bytesRead bytes are written, so a short final read does not repeat stale buffer
		// contents.
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Reads only files whose name starts with "sync_complete_" followed by this table name and "_". Each
	 * matched file is deleted in the finally, whether or not reading succeeds.
	 */
	private void processDownloadedFiles() throws SynchronizationException {
		InputStream is;
		this.getSequencer().nofifyReadingStart();

		IDownloadedFile[] files = FileAdapterBrocker.getFileAdaptor()
				.getDownloadedFiles();

		for (int i = 0; i < files.length; i++) {
			IDownloadedFile f = files[i];
			
			String fileName = f.getFileName();

			if (fileName.startsWith(TYPE_COMPLETE + this.getTargetTableName() + SPACER)) {
				try {
					is = f.getInputStream();

					// A file without a stream is turned into an IOException, so it is reported as
					// not found and is still deleted by the finally.
					if(is == null){
						throw new IOException();
					}

					this.readMe(is, SynchronizationType.COMPLETE_SYNC);
				} catch (IOException fnfe) {
					throw new SynchronizationException("File :" + fileName
							+ " cannot be found", fnfe);
				} catch (SecurityException se) {
					throw new SynchronizationException(
							"Not allowed to read the ile :" + fileName, se);
				} finally {
					try {
						f.delete();
					} catch (Exception e) {
					}
				}
			}
		}
	}

}

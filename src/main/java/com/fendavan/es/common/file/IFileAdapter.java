/*
 * Storage for synchronization data files: it opens an output stream for a named file with a hash,
 * type and table, lists downloaded files and clears the data directory.
 */
package com.fendavan.es.common.file;

import java.io.OutputStream;

public interface IFileAdapter {
	public OutputStream getSynchronizationOutputStream(String fileName, String hash, int type, String tableName) throws Exception;
	public IDownloadedFile[] getDownloadedFiles();
	public void cleanDataFilesDirectory();
}

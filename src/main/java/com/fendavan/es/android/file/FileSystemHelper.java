package com.fendavan.es.android.file;

import com.fendavan.es.common.file.FileAdapterBrocker;
import com.fendavan.es.common.file.IDownloadedFile;
import com.fendavan.es.common.file.IFileAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The FileSystemHelper has the responsibility of managing the file system.<br>
 * The application name supplied at creation time is used to construct the
 * main folders of all the application data. This class does not depend on the
 * Android Context of the application.<br>
 * <br>
 * <b>Notes:</b>
 * <ul>
 * <li>The singleton pattern is used in this class.
 * </ul>
 */
public class FileSystemHelper implements IFileAdapter {

	/**
	 * The name is appended straight after the application name with no separator. For example,
	 * appName "Foo" gives "<storage>/FooDataBlock/". File ignores the trailing slash.
	 */
	private static String DATA_FILES_NAME = "DataBlock/";
	private static String LOG_FILES_NAME = "Log/";
	private static final String LOG_EXTENSION = ".log";

	/**
	 * Set only by the constructor. Every createInstance call after the first returns this object
	 * and ignores its arguments.
	 */
	private static FileSystemHelper instance = null;

	private String appName;
	private File dataFileDirectory;
	private File logDirectory;

	/**
	 * Constructor for the main Object of File System Access.
	 * 
	 * @param applicationName
	 *            name of the application used as pre-pend in the root folder
	 *            structure
	 * @param externalStorageDirectory
	 *            directory under which the folders are created
	 */
	private FileSystemHelper(String applicationName, File externalStorageDirectory) {

		// first of all, instantiate the root folder name based on the name of
		// the application
		this.appName = applicationName;

		// construct the main JSE file object at instantiation time
		this.dataFileDirectory = new File(externalStorageDirectory.getAbsolutePath().toString() + "/" + appName + DATA_FILES_NAME);

		// construct the log file object for storing log purposes
		this.logDirectory = new File(externalStorageDirectory.getAbsolutePath().toString() + "/" + appName + LOG_FILES_NAME);

		// The instance is registered here, not in createInstance, so any construction replaces the
		// shared one.
		instance = this;

		// Each construction also makes this object the file adapter seen through
		// FileAdapterBrocker.
		FileAdapterBrocker.setFileAdaptor(this);
	}

	/**
	 * This method returns the name used for the log files when is stored in the
	 * system.
	 * 
	 * @return the file name used for log purposes
	 */
	public String getLogFileName() {
		// Only a name, not a path. For example, "Foo" gives "Foo.log"; callers join it to
		// getLogDirectory themselves.
		return appName + LOG_EXTENSION;
	}

	/**
	 * Create an instance of this object
	 * 
	 * @param applicationName
	 *            the application name
	 * @param externalStorageDirectory
	 *            directory under which the folders are created
	 * @return the instance of FileSystemHelper
	 */
	public static FileSystemHelper createInstance(String applicationName, File externalStorageDirectory) {

		// Later arguments are ignored, including a different storage directory.
		if (instance != null) {

			return instance;

		} else {

			return new FileSystemHelper(applicationName, externalStorageDirectory);

		}

	}

	/**
	 * Returns the instance of this object
	 * 
	 * @return
	 */
	public static FileSystemHelper getInstance() {

		// Null until createInstance has run once.
		return instance;

	}

	/**
	 * This method is to get the JSE in charge of managing the data files
	 * folder of the solution, creating it if it does not exist.
	 * 
	 * @return the data files directory; a security exception is rethrown
	 */
	public synchronized File getDataFilesDirectory() {

		try {

			if (!this.dataFileDirectory.exists()) {

				// mkdir creates only the last folder, so the storage directory must already exist.
				// Its boolean result is not checked, so the returned directory may still be
				// missing.
				this.dataFileDirectory.mkdir();

			}

		} catch (SecurityException se) {

			// SecurityException reaches the caller unchanged.
			throw se;

		}

		return this.dataFileDirectory;

	}

	/**
	 * Returns the log directory
	 * 
	 * @return
	 */
	public synchronized File getLogDirectory() {

		try {

			if (!this.logDirectory.exists()) {

				this.logDirectory.mkdir();

			}

		} catch (SecurityException se) {

			throw se;

		}

		return this.logDirectory;

	}

	/**
	 * This method cleans up the data files directory, and returns the root
	 * folder.
	 * 
	 * @return the newly created data files directory
	 */
	public synchronized File getCleanedDataFilesDirectory() {

		// First pass, clean the directory
		this.cleanDataFilesDirectory();

		// After clean up, return the root folder
		return this.getDataFilesDirectory();

	}

	/**
	 * This method will delete the files directly under the Data Files
	 * Directory and then the directory itself
	 */
	@Override
	public synchronized void cleanDataFilesDirectory() {

		// Delete all files under the root directory
		try {

			// If this exists, proceed to remove all files under it
			if (this.dataFileDirectory.exists()) {

				// Only direct children are removed. File.delete removes a directory only when it
				// is empty, so a non-empty subfolder stays, and then the root delete also fails
				// silently.
				File[] allFiles = dataFileDirectory.listFiles();

				for (int i = 0; i < allFiles.length; i++) {

					allFiles[i].delete();

				}

				// finally we delete the root directory
				this.dataFileDirectory.delete();

			}

		} catch (SecurityException se) {

			throw se;

		}
	}

	/**
	 * This method will delete the files directly under the Log Files
	 * Directory and then the directory itself
	 */
	public synchronized void cleanLogDirectory() {

		// Delete all files under the root directory
		try {

			// If this exists, proceed to remove all files under it
			if (this.logDirectory.exists()) {

				// Same rule as the data folder: only direct children are removed, and delete
				// results are not checked.
				File[] allFiles = this.logDirectory.listFiles();

				for (int i = 0; i < allFiles.length; i++) {

					allFiles[i].delete();

				}

				// finally we delete the root directory
				this.logDirectory.delete();

			}

		} catch (SecurityException se) {

			throw se;

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fendavan.es.common.file.IFileAdapter#
	 * getSynchronizationOutputStream(java.lang.String, java.lang.String, int,
	 * java.lang.String)
	 */
	@Override
	public OutputStream getSynchronizationOutputStream(String dataStatsPrefix, String tableName, int syncTotal, String extension)
			throws Exception {

		// construct the name of the file
		String fileName = dataStatsPrefix + tableName + (syncTotal++) + extension;

		// construct the new file on the system
		File newFile = new File(this.getDataFilesDirectory(), fileName);

		// return the output stream for this new file
		return new FileOutputStream(newFile);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fendavan.es.common.file.IFileAdapter#getDownloadedFiles
	 * ()
	 */
	@Override
	public IDownloadedFile[] getDownloadedFiles() {

		// Creates the folder when absent, so an existing but empty folder yields a zero-length
		// result, and so does a folder that could not be created.
		final File f = getDataFilesDirectory();

		File[] files = f.listFiles();
		if (files == null) {
			files = new File[0];
		}

		IDownloadedFile[] result = new IDownloadedFile[files.length];

		for (int i = 0; i < files.length; i++) {

			final File file = files[i];

			// Each entry refers to the file found at listing time. Opening and deleting happen
			// later, when the caller asks.
			result[i] = new IDownloadedFile() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.fendavan.es.common.file.IDownloadedFile#getInputStream()
				 */
				@Override
				public InputStream getInputStream() {

					FileInputStream fis = null;

					try {

						// A file removed or unreadable since listing gives null, not an exception,
						// so callers must check for null.
						fis = new FileInputStream(file);

					} catch (FileNotFoundException e) {
					}

					return fis;

				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.fendavan.es.common.file.IDownloadedFile#getFileName()
				 */
				@Override
				public String getFileName() {

					return file.getName();

				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.fendavan.es.common.file.IDownloadedFile#delete()
				 */
				@Override
				public void delete() throws Exception {

					// The boolean result is ignored, so a failed delete raises nothing despite the
					// throws clause.
					file.delete();

				}

			};

		}

		return result;

	}

	/**
	 * Writes the given content into a ".txt" file in the log directory.
	 * 
	 * @param content
	 * @param fileName
	 */
	public void dumpContent(String content, String fileName) {

		// construct the name of the file
		File fOut = new File(getLogDirectory(), fileName + ".txt");
		FileWriter fstream;

		try {

			// Replaces any existing file of the same name, written in the platform default
			// charset.
			fstream = new FileWriter(fOut);

			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(content);
			} finally {
				// Close the output stream
				out.close();
			}

		} catch (IOException e) {

			// Write errors are only printed; the caller gets no signal.
			e.printStackTrace();

		}

	}

}

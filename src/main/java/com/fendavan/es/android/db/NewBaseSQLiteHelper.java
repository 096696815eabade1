/*
 * Owns an SQLite database kept as a file under external storage and brings its schema up to the
 * versioner's last version. checkDB creates the file from each object's creation and basic-data
 * SQL when it cannot be opened. It then runs the updates newer than the version stored in the
 * application's working configuration and stores the target version. That configuration is the
 * shared state, and it also holds the web-service URLs and last synchronization date that the
 * remaining methods read and save. The SQLiteOpenHelper callbacks are empty, so schema work
 * happens only through checkDB.
 */
package com.fendavan.es.android.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.fendavan.es.android.application.BaseWorkingConfig;
import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.common.db.DataBaseVersioner;
import com.fendavan.es.common.db.IDBUpdateProcessor;
import com.fendavan.es.common.db.IDBVersion;
import com.fendavan.es.common.db.IDataBaseObject;
import com.fendavan.es.common.db.IDataBaseUpdate;
import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.db.ISavableSyncConfig;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public abstract class NewBaseSQLiteHelper extends SQLiteOpenHelper implements IDatabaseProvider, IDBOpener
{
	private FendavanApplication app;

	/**
	 * Must contain a dot, because the text before the last dot names the storage folder.
	 */
	private String dbName;

	protected static final String AS_SELECT_FROM = " AS SELECT * FROM ";

	protected static final String INSERT_INTO = "INSERT INTO ";

	protected static final String DELETE_FROM = "DELETE FROM ";

	protected static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";

	protected static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

	protected static final String SELECT_FROM = " SELECT * FROM ";

	protected static final String END_OF_SQL_LINE = ";";

	protected static final String WHERE = " WHERE ";

	/**
	 * Appended to a SELECT it matches no rows, since 1=2 is never true.
	 */
	protected static final String WHERE_ALWAYS_FALSE = WHERE + "1=2" + END_OF_SQL_LINE;

	protected NewBaseSQLiteHelper(FendavanApplication app, String dbName) throws Exception
	{
		// The helper version is fixed at 1, and schema versions are tracked in the working
		// configuration instead.
		super(app.getApplicationContext(), dbName, null, 1);
		this.dbName = dbName;
		this.app = app;
	}

	public synchronized void checkDB(FendavanApplication app, DataBaseVersioner versioner) throws Exception
	{
		boolean dbExist = checkDBExist();
		if (dbExist)
		{
			checkForUpdate(versioner, app);
		} else
		{
			createInitialDB(versioner);
			checkForUpdate(versioner, app);
			// Only the creation path calls setDbUpdateDone(true), and it does so on the passed app
			// rather than on the field.
			app.setDbUpdateDone(true);
		}
	}

	private void checkForUpdate(DataBaseVersioner versioner, FendavanApplication app) throws Exception
	{
		// A null, blank or zero version comes back as "0". A non-numeric one throws from
		// getCurrentDBVersion before the parse below.
		String currentVersion = getCurrentDBVersion();

		int actualVersion = -1;

		try
		{
			actualVersion = Integer.parseInt(currentVersion);
		} catch (Exception e)
		{
			// Do nothing. If the number is invalid it remains -1, so every
			// update is applied.
		}

		int targetVersion = versioner.getLastVersion().getVersionNumber();

		// A stored version of 3 with last version 5 leads to processDBUpdate(3, 5), while an equal
		// or higher stored version does nothing.
		if (targetVersion > actualVersion)
		{
			processDBUpdate(versioner, actualVersion, targetVersion, app);
		}
	}

	private void processDBUpdate(DataBaseVersioner versioner, int actualVersion, int targetVersion, FendavanApplication app)
			throws Exception
	{
		String[] sqls;
		SQLiteDatabase myDB = openDataBase();
		try
		{
			// When the versioner reports data impact, nothing runs and the stored version stays
			// unchanged, but the finally block still closes the database.
			if (versioner.hasDataImpact(actualVersion))
				return;

			// Updates run object by object in the versioner's order, and within each object in its
			// own order, not sorted by version.
			Iterator<IDataBaseObject> dbObs = versioner.getBDObjects();
			while (dbObs.hasNext())
			{

				IDataBaseObject idbo = dbObs.next();

				Iterator<IDataBaseUpdate> updates = idbo.getSQLForUpdate();

				while (updates.hasNext())
				{
					IDataBaseUpdate update = updates.next();
					IDBVersion updateVersion = update.getVersion();
					// Only updates newer than the stored version run: with stored 3, versions 4
					// and 5 run and 3 is skipped.
					if (updateVersion.getVersionNumber() > actualVersion)
					{
						IDBUpdateProcessor processor = update.getProcessor();
						if (processor != null)
						{
							boolean rPre = processor.preProcess();
							// A false preProcess skips this update's SQL and postProcess, yet the
							// loop continues and the target version is still saved.
							if (rPre)
							{
								sqls = update.getSQLForUpdate();
								for (int i = 0; i < sqls.length; i++)
								{
									try
									{
										myDB.execSQL(sqls[i]);
									} catch (Exception e)
									{
										e.printStackTrace();
										// Rethrowing stops all later statements and leaves the
										// stored version unchanged. No transaction is open, so
										// statements that already ran stay applied.
										throw e;
									}
								}
								processor.postProcess();
							}
						} else
						{
							sqls = update.getSQLForUpdate();
							for (int i = 0; i < sqls.length; i++)
							{
								try
								{
									myDB.execSQL(sqls[i]);
								} catch (Exception e)
								{
									e.printStackTrace();
									throw e;
								}
							}
						}
					}
				}
			}

			BaseWorkingConfig bConfig = app.getWorkingConfiguration();
			bConfig.setDBversion("" + targetVersion);
			bConfig.save();
		} finally
		{
			if (myDB != null)
			{
				myDB.close();
			}
		}
	}

	private void createInitialDB(DataBaseVersioner versioner) throws Exception
	{
		Iterator<IDataBaseObject> dbOs = versioner.getBDObjects();

		SQLiteDatabase myDB = this.createEmptyDataBase();
		try
		{
			while (dbOs.hasNext())
			{
				IDataBaseObject dbO = dbOs.next();

				String initialSql = dbO.getSQLForCreation();

				// Objects with null or blank creation SQL are skipped together with their basic
				// data.
				if (initialSql != null && initialSql.trim().length() > 0)
				{
					myDB.execSQL(initialSql);
					Iterator<String> initialDatas = dbO.getSQLForBasicData();
					while (initialDatas.hasNext())
					{
						String d = initialDatas.next();
						myDB.execSQL(d);
					}
				}
			}
		} finally
		{
			if (myDB != null)
			{
				myDB.close();
			}
		}
	}

	private SQLiteDatabase createEmptyDataBase() throws SQLException
	{
		SQLiteDatabase myDataBase = SQLiteDatabase.openOrCreateDatabase(this.getDBFile().getAbsolutePath(), null);
		Locale loc = new Locale("es", "ES");
		// Sets the process-wide default locale as well as the database locale used for localized
		// collation.
		Locale.setDefault(loc);
		myDataBase.setLocale(loc);
		return myDataBase;
	}

	/**
	 * Checks whether the database file already exists and can be opened.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private final boolean checkDBExist()
	{
		SQLiteDatabase checkDB = null;

		boolean result = false;

		try
		{
			// Any SQLiteException, such as one from a missing file, counts as absent and other
			// throwables propagate. The finally block closes a handle that did open.
			checkDB = SQLiteDatabase.openDatabase(this.getDBFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			if (checkDB != null)
			{
				result = true;
			} else
			{
				result = false;
			}
		} catch (SQLiteException e)
		{
			// database does't exist yet.
			return result;
		} catch (Throwable e)
		{
			throw e;
		} finally
		{
			if (checkDB != null)
			{
				checkDB.close();
			}
		}
		return result;
	}

	public String getCurrentDBVersion()
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		String dbVersion = bConfig.getDBversion();

		// Null, blank and "0" are normalized to "0" in the configuration without saving it.
		// Integer.parseInt does not trim, so " 7" throws NumberFormatException.
		if (dbVersion == null || dbVersion.trim().length() == 0 || Integer.parseInt(dbVersion) == 0)
		{
			bConfig.setDBversion("0");
			dbVersion = "0";
		}
		return dbVersion;
	}

	@Override
	public SQLiteDatabase openDataBase() throws SQLException
	{
		// Opens the existing file read-write without creating it, and the caller must close the
		// returned handle.
		SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(this.getDBFile().getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		Locale loc = new Locale("es", "ES");
		Locale.setDefault(loc);
		myDataBase.setLocale(loc);
		return myDataBase;
	}

	public File getDBFolder()
	{
		String dirName = dbName;
		// For dbName "stock.db" the folder is <external storage>/stock/, and a name without a dot
		// makes substring throw.
		dirName = dirName.substring(0, dirName.lastIndexOf("."));
		return this.createDir(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + dirName + "/");
	}

	public File getDBFile()
	{
		String dirName = dbName;
		dirName = dirName.substring(0, dirName.lastIndexOf("."));
		// The folder is created if missing, so even a plain path lookup touches storage.
		return new File(
				this.createDir(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + dirName + "/"),
				dbName);
	}

	private final File createDir(String path)
	{
		File f = new File(path);
		if (!f.exists())
		{
			f.mkdirs();
		}
		return f;
	}

	public boolean hasExternalWebServiceConfigured()
	{
		String ws = getExternalWebServiceUrl();
		// Returns false for null, for blank, or for the literal text "null" in any case, such as
		// "NULL".
		return ws != null && !"null".equalsIgnoreCase(ws) && ws.trim().length() != 0;
	}

	public boolean hasInternalWebServiceConfigured()
	{
		String ws = getInternalWebServiceLocalUrl();
		return ws != null && !"null".equalsIgnoreCase(ws) && ws.trim().length() != 0;
	}

	public String getExternalWebServiceUrl()
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		return bConfig.getExternalWSUrl();
	}

	public String getInternalWebServiceLocalUrl()
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		return bConfig.getInternalWSUrl();
	}

	public void saveExternalWebService(ISavableSyncConfig config)
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		bConfig.setExternalWSUrl(config.getWsUrl());
		// Each save method writes the configuration right away.
		bConfig.save();
	}

	public void saveInternalWebService(ISavableSyncConfig config)
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		bConfig.setInternalWSUrl(config.getWsUrl());
		bConfig.save();
	}

	public void saveExternalWebService(String externalWebServiceUrl)
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		bConfig.setExternalWSUrl(externalWebServiceUrl);
		bConfig.save();
	}

	public void saveInternalWebService(String internalWebServiceUrl)
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		bConfig.setInternalWSUrl(internalWebServiceUrl);
		bConfig.save();
	}

	public Date getLastSynchronizationDate()
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		return bConfig.getLastSyncDate();
	}

	public void saveNewSynchronizationDate(Date newLastSyncDate)
	{
		BaseWorkingConfig bConfig = app.getWorkingConfiguration();
		bConfig.setLastSyncDate(newLastSyncDate);
		bConfig.save();
	}

	/**
	 * Left empty, since schema creation and upgrades go through checkDB.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	protected abstract String getDeviceUserTableName();

}

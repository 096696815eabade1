package com.fendavan.es.android.db;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.common.communication.IUploadAnswer;
import com.fendavan.es.common.communication.UploadElement;
import com.fendavan.es.common.communication.UploadSequence;
import com.fendavan.es.common.db.DataBaseUpdateException;
import com.fendavan.es.common.db.DataBaseVersioner;
import com.fendavan.es.common.db.IDBUpdateProcessor;
import com.fendavan.es.common.db.IDBVersion;
import com.fendavan.es.common.db.IDataBaseObject;
import com.fendavan.es.common.db.IDataBaseUpdate;
import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.db.ISavableSyncConfig;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.util.KeyValue;
import com.fendavan.es.common.util.KeyValueList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Every operation opens its own connection on getDBFile() and closes it in finally. No connection
 * is kept between calls.
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper implements
        IDatabaseProvider, IDBOpener {

    private static final String BKP_EXTENSION = ".bkp";

    /**
     * 1=2 is never true, so a statement ending in it affects no rows. After AS_SELECT_FROM it
     * copies a table's columns without its rows.
     */
    protected static final String WHERE_ALWAYS_FALSE = " WHERE 1=2;";

    protected static final String SELECT_FROM = " SELECT * FROM ";

    protected static final String INSERT_INTO = "INSERT INTO ";

    protected static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

    protected static final String AS_SELECT_FROM = " AS SELECT * FROM ";

    private static final String UPDATE = "UPDATE  ";

    protected static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";

    protected static final String DELETE_FROM = "DELETE FROM ";

    private static final String SET = " SET ";

    private static final String AND = " AND ";

    private static final String BACKUP_NAME_DATE_FORMAT = "_yyyy_MM_dd_HH_mm_ss";

    public final static boolean usedSDCardDB = true;

    // La columna que identifica la versión de la base de datos
    public static final String COLUMN_DB_VERSION = "DBver";

    // La columna que identifica la versión de la app que últimamente modificó
    // la BD
    public static final String COLUMN_APP_VERSION = "APver";

    protected static final String WHERE = " WHERE ";

    private static final String EQUALS = " = ";

    /**
     * Yields "<column> = 1 WHERE ", used to mark uploaded rows as synchronized.
     */
    private static final String BOOLEAN_AND_WHERE = " = 1" + WHERE;

    private static final String EQUALS_QUOTE = " = '";

    protected static final String END_OF_SQL_LINE = ";";

    private static final String QUOTE = "'";

    private FendavanApplication app;

    protected BaseSQLiteHelper(FendavanApplication app, String dbName)
            throws Exception {
        // Version 1 is fixed here. Schema versions are kept in getDBConfigTable and handled by
        // checkDB instead.
        super(app.getApplicationContext(), dbName, null, 1);
        this.app = app;
    }

    /**
     * Verifica si existe la base de datos; si existe comprueba su versión y
     * si no existe la copia desde los assets.
     */
    public final void checkDB(String DBVersion) throws Exception {
        boolean dbExist = checkDBExist();
        if (dbExist) {
            checkForUpdate(DBVersion);
        } else {
            copyDB();
            // The database-updated flag is set only when a new database file was produced, not on
            // the update path.
            app.setDbUpdateDone(true);
        }
    }

    /**
     * Verifica si existe la base de datos; si no existe la crea desde cero y
     * después aplica las actualizaciones pendientes.
     */
    public synchronized void checkDB(DataBaseVersioner versioner) throws Exception {
        boolean dbExist = checkDBExist();
        if (dbExist) {
            checkForUpdate(versioner);
        } else {
            // A freshly created database is then passed through checkForUpdate. If no stored
            // version parses, it counts as -1, so every update whose number is 0 or higher runs on
            // top of the creation SQL.
            createInitialDB(versioner);
            checkForUpdate(versioner);
            app.setDbUpdateDone(true);
        }
    }

    private void checkForUpdate(DataBaseVersioner versioner) throws Exception {

        String currentVersion = getCurrentDBVersion();

        // -1 stands for "no version recorded". Any value that is missing or not an integer ends up
        // here, so the update logic treats it as older than every real version.
        int actualVersion = -1;
        try {
            actualVersion = Integer.parseInt(currentVersion);
        } catch (Exception e) {
            //cualquier problema aqui lo suponemos como que no se encontro ninguna version de la BD
            //estonces se usa el valor -1 como que no se ha configurado
        }

        int targetVersion = versioner.getLastVersion().getVersionNumber();

        // A target equal to or below the stored version leaves the database untouched.
        if (targetVersion > actualVersion) {
            processDBUpdate(versioner, actualVersion, targetVersion);
        } else {
            return;
        }
    }

    private void processDBUpdate(DataBaseVersioner versioner, int actualVersion,
                                 int targetVersion) throws Exception {

        SQLiteDatabase myDB = openDataBase();
        try {

            // With data impact, nothing is executed and the stored version stays unchanged, so the
            // same check repeats on the next call.
            boolean hasDataImpact = versioner.hasDataImpact(actualVersion);

            //si la actualizacion supone algun cambio en la informacion ya existente entonces
            //no se actualiza nada
            if (hasDataImpact) {
                //por ahora no se puede soportar actualizar la base de datos porque tenga un impacto
                //en la información de esta
                return;
            }

            //si el cambio no supone ningún impacto en la información ya existente entonces
            //irse por cada objeto
            Iterator<IDataBaseObject> dbObs = versioner.getBDObjects();

            //para cada objeto de la B.D.
            while (dbObs.hasNext()) {
                IDataBaseObject dbO = dbObs.next();

                //obtener todas las actualizaciones pertenecientes a dicho objeto
                Iterator<IDataBaseUpdate> updates = dbO.getSQLForUpdate();

                //recorrer las actualizaciones
                while (updates.hasNext()) {
                    IDataBaseUpdate update = updates.next();

                    //preguntar si la version de la actualizacion esta por encima
                    //de la version actual de la base de datos
                    IDBVersion updateVersion = update.getVersion();

                    // Updates are filtered per database object, not sorted globally: objects run
                    // in the versioner's order, and each object's updates run in its own iterator
                    // order. For example, with a stored version of 3, every update numbered 4 or
                    // higher runs, and an object's v5 update can run before a later object's v4.
                    if (updateVersion.getVersionNumber() > actualVersion) {
                        //si no hay procesador entonces simplemente ejecutar las actualizaciones en la base de datos
                        IDBUpdateProcessor processor = update.getProcessor();
                        if (processor != null) {
                            //si hay un procesador entonces solicitar procesamiento previo
                            //si pre-procesar retorna verdadero entonces ejecutar actualizacion/es
                            boolean rPre = processor.preProcess();
                            // If preProcess returns false, both the SQL and postProcess are
                            // skipped for this update only. The other updates still run and the
                            // target version is still stored at the end.
                            if (rPre) {
                                //ejecutar la/s actualizacion/es.
                                String[] sqls = update.getSQLForUpdate();
                                // Each statement is tried on its own. One that throws is printed
                                // and the following statements still run.
                                for (int i = 0; i < sqls.length; i++) {
                                    try {
                                        myDB.execSQL(sqls[i]);
                                    } catch (Exception exd) {
                                        exd.printStackTrace();
                                    }
                                }

                                //solicitar post-procesamiento
                                processor.postProcess();
                            }
                        } else {
                            String[] sqls = update.getSQLForUpdate();
                            for (int i = 0; i < sqls.length; i++) {
                                try {
                                    myDB.execSQL(sqls[i]);
                                } catch (Exception exd) {
                                    exd.printStackTrace();
                                }
                            }

                        }
                    }

                }

            }//hasta aqui se ejecuta el update para cada objeto de BD

            //guardar la nueva versión en la base de datos
            myDB.execSQL("UPDATE " + getDBConfigTable() + " set " + COLUMN_DB_VERSION + " = '" + targetVersion + "'");
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * permite crear la base de datos desde cero en caso que no exista,
     * generando la estructura y los datos iniciales de cada objeto de BD.
     *
     * @throws Exception
     */
    private void createInitialDB(DataBaseVersioner versioner) throws Exception {
        Iterator<IDataBaseObject> dbOs = versioner.getBDObjects();

        SQLiteDatabase myDB = createEmptyDataBase();
        try {
            //para cada objeto de BD
            while (dbOs.hasNext()) {
                IDataBaseObject dbO = dbOs.next();

                //obtener sql para su creacion y ejecutarla
                String initialSql = dbO.getSQLForCreation();

                //verificar que hay un SQL para la creacion
                //de la estructura de la tabla y si lo hay ejecutarla
                if (initialSql != null && initialSql.trim().length() > 0) {
                    myDB.execSQL(initialSql);

                    //obtener sql para su carga inicial de datos y ejecutarla
                    Iterator<String> initialDatas = dbO.getSQLForBasicData();

                    //recorrer los SQL para la carga inicial de datos en la tabla actual
                    while (initialDatas.hasNext()) {
                        String d = initialDatas.next();
                        //ejecutar la instrucción SQL para la carga de datos
                        myDB.execSQL(d);
                    }
                }

            }//hasta aqui el bloque para recorrer los objetos de BD de la aplicacion
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }

    }

    /**
     * Crea o abre el archivo de la base de datos con la configuración regional española.
     *
     * @throws SQLException
     */
    private SQLiteDatabase createEmptyDataBase() throws SQLException {
        SQLiteDatabase myDataBase = SQLiteDatabase.openOrCreateDatabase(
                getDBFile().getAbsolutePath(), null);

        // Locale.setDefault changes the default locale for the whole process, not just this
        // connection, and it is reset every time a database is opened.
        Locale loc = new Locale("es", "ES");
        Locale.setDefault(loc);
        myDataBase.setLocale(loc);
        return myDataBase;
    }

    /**
     * Comprueba si existe la base de datos en el dispositivo
     *
     * @return true si existe, false sino existe
     */
    private final boolean checkDBExist() {
        SQLiteDatabase checkDB = null;
        try {

            // Opening read-only is the existence test: a missing or unopenable file raises
            // SQLiteException and yields false. getDBFile also creates the directory as a side
            // effect.
            checkDB = SQLiteDatabase.openDatabase(getDBFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

            return checkDB != null;
        } catch (SQLiteException e) {
            return false;
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }
    }

    /**
     * Comprueba la versión de la base de datos y la actualiza si hace falta.
     */
    private void checkForUpdate(String DBVersion) throws Exception {
        // Both checks always run. A version mismatch with no pending rows triggers updateDB, a
        // mismatch with pending rows throws, and a matching version does nothing, even when rows
        // are pending.
        boolean versionOk = checkDataBaseVer(DBVersion);
        boolean pendingRecords = hasPendigRecords(getApplicationUpload());

        //si la versión de base de datos no es correcta y no hay registros pendientes
        if (!versionOk && !pendingRecords) {
            //entonces actualizar la base de datos.
            updateDB();
        } else if (!versionOk && pendingRecords) {
            //entonces indicar el error de que hay que enviar primero los pendientes
            throw new DataBaseUpdateException(
                    "The data base cannot be updated because of pending records",
                    DataBaseUpdateException.HAS_PENDING_RECORDS_TO_UPDATE);
        }
    }

    /**
     * Crea la tabla de configuración si no existe y compara la versión guardada.
     */
    private boolean checkDataBaseVer(String DBVersion) {
        SQLiteDatabase myDataBase = openDataBase();
        try {
            // Creating the config table first lets getCurrentDBVersion query it on a database that
            // never had one. New rows default to version 0.
            myDataBase.execSQL("CREATE TABLE IF NOT EXISTS "
                    + getDBConfigTable() + " ('" + COLUMN_DB_VERSION
                    + "' TEXT NOT NULL DEFAULT (0));");

            // The comparison is string-based and ignores case, so "2" and "02" count as different
            // versions.
            return (DBVersion.equalsIgnoreCase(getCurrentDBVersion()));
        } finally {
            if (myDataBase != null) {
                myDataBase.close();
            }
        }
    }

    /**
     * @return la versión guardada en la tabla de configuración, o null si no hay
     */
    public String getCurrentDBVersion() {
        String result = null;
        SQLiteDatabase myDataBase = openDataBase();
        Cursor c = null;
        try {
            c = myDataBase.rawQuery("SELECT " + COLUMN_DB_VERSION + " FROM "
                    + getDBConfigTable(), null);
            if (c != null) {
                // Only the first row is read. An empty table leaves the result null.
                while (c.moveToNext()) {
                    result = c.getString(c.getColumnIndexOrThrow(COLUMN_DB_VERSION));
                    break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (myDataBase != null) {
                myDataBase.close();
            }

        }

        return result;
    }

    /**
     * Abre la base de datos
     *
     * @return SQLiteDatabase especifica
     * @throws SQLException
     */
    @Override
    public SQLiteDatabase openDataBase() throws SQLException {
        SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(getDBFile()
                .getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

        // Same process-wide default-locale change as in createEmptyDataBase, repeated on every
        // open.
        Locale loc = new Locale("es", "ES");
        Locale.setDefault(loc);
        myDataBase.setLocale(loc);

        return myDataBase;
    }

    /**
     * Metodo de copiado de la base de datos desde el asset hacia el directorio
     * de la base de datos
     *
     * @throws Exception si falla la copia
     */
    @Deprecated
    protected void copyDB() throws Exception {
        try (InputStream myInput = app.getAssets().open(getDBName(), AssetManager.ACCESS_BUFFER);
             OutputStream myOutput = new FileOutputStream(getDBFile())) {

            byte[] buffer = new byte[1024];
            int length;
            // The copy ends when read returns 0 or -1.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Log.e("Error copying database:", e.getMessage().toString());
            throw new Exception("Error copying database on :" + getDBFile().getAbsolutePath(), e);
        }

    }

    /**
     * permite obtener el archivo que contiene la base de datos utilizada por
     * este helper
     *
     * @return un archivo especifico con la base de datos
     */
    protected File getDBFile() {

        // Every call creates the database directory if it is missing, so callers never see a
        // missing parent directory.
        return new File(createDir(getSDCardDBPath()), getDBName());
    }

    /**
     * Realiza el backup de la base de datos.
     *
     * @return true si se realizó el backup
     * @throws IOException
     * @throws SecurityException
     */
    public boolean backupDataBase() throws IOException, SecurityException {
        boolean backedUp = false;
        // Abrimos los ficheros de bd y el archivo como streams de
        // lectura/escritura
        if (ckeckBackupInfrastructure()) {

            try (InputStream myInput = new FileInputStream(getDBFile())) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        BACKUP_NAME_DATE_FORMAT);
                String date = dateFormat.format(new Date());

                // The path is built by plain concatenation, so getSDCardDBPath must end with a
                // separator for the file to land inside that directory. The name is backup name +
                // "_yyyy_MM_dd_HH_mm_ss" + ".bkp", so two backups within the same second share a name,
                // and the later one overwrites the earlier.
                try (OutputStream myOutput = new FileOutputStream(getSDCardDBPath()
                        + getBackupName() + date + BKP_EXTENSION)) {

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myOutput.close();
                }
                myInput.close();
                backedUp = true;
            }
        }
        return backedUp;

    }

    /**
     * Comprueba que el almacenamiento externo está montado y se puede escribir.
     *
     * @return true si se puede realizar el backup
     */
    private boolean ckeckBackupInfrastructure() {
        // Returns false, without throwing, when external storage is not mounted or its root is not
        // writable.
        boolean ready = false;

        // Si hay disponible para escritura en el dispositivo
        if (Environment.getExternalStorageState().equals(
                (Environment.MEDIA_MOUNTED))) {

            // creando el directorio
            File outputDir = createDir(getSDCardDBPath());

            // Si se tienen permisos de escritura en sdcard.
            if ((Environment.getExternalStorageDirectory().canWrite())) {
                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }
                ready = true;
            }
        }
        return ready;
    }

    /**
     * Carga la configuración desde la base de datos
     *
     * @param config
     */
    public void loadConfigFromDB(ISavableSyncConfig config) {
        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;
        try {
            StringBuilder sqlQuery = new StringBuilder();
            sqlQuery.append("SELECT syncCommand, syncPartialMode, lastSyncDateTime ");
            // LIKE with no wildcards acts here as an equality test that ignores ASCII case.
            sqlQuery.append("FROM " + getSynchroConfigTable() + " WHERE synctype LIKE 'syncInfo'");

            c = myDB.rawQuery(sqlQuery.toString(), null);
            if (c != null) {
                // This expects a 'syncInfo' row to exist, and only the first row is read.
                c.moveToFirst();
                // String.valueOf turns a NULL column into the text "null". That is why the
                // hasWebService*UrlConfigured methods test for the literal "null".
                String ws = String.valueOf(c.getString(c
                        .getColumnIndexOrThrow("syncCommand")));
                // Any non-zero value means partial sync.
                boolean partialMode = (c.getInt(c.
                        getColumnIndexOrThrow("syncPartialMode")) != 0);

                c.close();

                config.setWsUrl(ws);
                config.setPartialSync(partialMode);
            }

        } finally {
            if (c != null) {
                c.close();
            }

            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Verifica si la base de datos ya tiene configurada la url al servicio web
     * REST que le corresponde.
     */
    public boolean hasWebServiceUrlConfigured() {
        String webServiceUrl = getWebServiceUrl();

        // Three cases count as not configured: the literal "null" produced by the getters, a null
        // reference, or text that is blank after trim.
        return !("null".equalsIgnoreCase(webServiceUrl))
                && webServiceUrl != null
                && webServiceUrl.trim().length() != 0;
    }

    /**
     * Verifica si la base de datos ya tiene configurada la url local al servicio web
     * REST que le corresponde.
     */
    public boolean hasWebServiceLocalUrlConfigured() {
        String webServiceUrl = getWebServiceLocalUrl();

        return !("null".equalsIgnoreCase(webServiceUrl))
                && webServiceUrl != null && webServiceUrl.trim().length() != 0;
    }

    /**
     * Obtiene la url para el web services REST configurada en la base de datos.
     */
    public String getWebServiceUrl() {
        SQLiteDatabase myDB = openDataBase();

        Cursor c = null;
        try {
            String ws = "";

            String s = "SELECT syncCommand FROM "
                    + getSynchroConfigTable()
                    + " WHERE synctype LIKE 'syncInfo'";

            c = myDB.rawQuery("" + s, null);
            if (c != null) {
                c.moveToFirst();
                ws = String.valueOf(c.getString(c
                        .getColumnIndexOrThrow("syncCommand")));

                c.close();
            }
            return ws;
        } finally {
            if (c != null) {
                c.close();
            }

            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Obtiene la url local para el web services REST configurada en la base de datos.
     */
    public String getWebServiceLocalUrl() {
        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;
        try {
            String ws = "";

            String s = "SELECT syncLocalCommand FROM "
                    + getSynchroConfigTable()
                    + " WHERE synctype LIKE 'syncInfo'";

            c = myDB.rawQuery("" + s, null);
            if (c != null) {
                c.moveToFirst();
                ws = String.valueOf(c.getString(c
                        .getColumnIndexOrThrow("syncLocalCommand")));
                c.close();
            }
            return ws;

        } finally {
            if (c != null) {
                c.close();
            }

            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Obtiene la última fecha en que se realizo una sincronización correctamente.
     */
    public Date getLastSynchronizationDate() {
        Date d = null;
        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;
        try {
            String s = "SELECT lastSyncDateTime FROM " + getSynchroConfigTable()
                    + " WHERE synctype LIKE 'syncInfo'";

            c = myDB.rawQuery("" + s, null);
            if (c != null) {
                c.moveToFirst();
                try {
                    // The column holds milliseconds since the epoch, as written by
                    // saveNewSynchronizationDate. Any exception while reading it leaves the result
                    // null.
                    d = new Date(c.getLong(c.getColumnIndexOrThrow("lastSyncDateTime")));
                } catch (Exception e) {
                    System.out.println("Error parseando la fecha de última sincronización");
                    e.printStackTrace();
                }
                c.close();
            }

        } finally {
            if (c != null) {
                c.close();
            }

            if (myDB != null) {
                myDB.close();
            }
        }
        return d;
    }

    /**
     * Guarda la nueva fecha de sincronización en la base de datos
     *
     * @param newLastSyncDate nueva fecha de sincronización
     */
    public void saveNewSynchronizationDate(Date newLastSyncDate) {
        SQLiteDatabase myDB = openDataBase();
        try {
            // Stores getTime() in milliseconds, the unit getLastSynchronizationDate expects.
            // newLastSyncDate must not be null.
            String s = "UPDATE "
                    + getSynchroConfigTable()
                    + " SET lastSyncDateTime = '"
                    + newLastSyncDate.getTime()
                    + "' WHERE synctype LIKE 'syncInfo'";
            myDB.execSQL("" + s);
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Permite guardar la Dirección URL para el servicio web REST de
     * sincronización y el parámetro de si se debe trabajar en modo de
     * sincronización parcial.
     *
     * @param config
     */
    public void saveWsUrlSyncTypeToDB(ISavableSyncConfig config) {
        SQLiteDatabase myDB = openDataBase();
        try {

            // The partial-sync flag is stored as the integer 1 or 0 and read back as "non-zero
            // means true". The URL is bound as a parameter, and a null URL is stored as the text
            // "null", which counts as not configured.
            int i = config.isPartialSync() ? 1 : 0;

            String s = "UPDATE "
                    + getSynchroConfigTable()
                    + " SET syncCommand = ?, syncPartialMode = "
                    + i
                    + " WHERE synctype LIKE 'syncInfo'";
            myDB.execSQL("" + s, new Object[]{String.valueOf(config.getWsUrl())});
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }

    }

    /**
     * Permite guardar la Dirección URL local para el servicio web REST de
     * sincronización y el parámetro de si se debe trabajar en modo de
     * sincronización parcial.
     *
     * @param config
     */
    public void saveWsUrlLocalSyncTypeToDB(ISavableSyncConfig config) {
        SQLiteDatabase myDB = openDataBase();
        try {

            int i = config.isPartialSync() ? 1 : 0;
            String s = "UPDATE "
                    + getSynchroConfigTable()
                    + " SET syncLocalCommand = ?, syncPartialMode = "
                    + i
                    + " WHERE synctype LIKE 'syncInfo'";
            myDB.execSQL("" + s, new Object[]{String.valueOf(config.getWsUrl())});
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Permite guardar la URL de sincronización.
     *
     * @param syncUrl
     */
    public void saveWsUrlSyncTypeToDB(String syncUrl) {
        SQLiteDatabase myDB = openDataBase();
        try {

            String s = "UPDATE "
                    + getSynchroConfigTable()
                    + " SET syncCommand = ? WHERE synctype LIKE 'syncInfo'";
            myDB.execSQL("" + s, new Object[]{String.valueOf(syncUrl)});
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Permite guardar la URL local de sincronización.
     *
     * @param syncUrl
     */
    public void saveWsLocalUrlSyncTypeToDB(String syncUrl) {
        SQLiteDatabase myDB = openDataBase();
        try {

            String s = "UPDATE "
                    + getSynchroConfigTable()
                    + " SET syncLocalCommand = ? WHERE synctype LIKE 'syncInfo'";
            myDB.execSQL("" + s, new Object[]{String.valueOf(syncUrl)});
        } finally {
            if (myDB != null) {
                myDB.close();
            }
        }
    }

    /**
     * Permite actualizar los registros que acaba de ser mandados, para que se
     * marquen como sincronizados, o borrarlos si la tabla no tiene el campo
     * de sincronización.
     */
    public void processUploadAnswer(UploadElement element, IUploadAnswer answer) {

        KeyValueList[] ids = answer.getIds();
        for (KeyValueList l : ids) {

            Enumeration<KeyValue> enm = l.getContent();
            StringBuilder strb = new StringBuilder();
            List<Object> bindArgs = new ArrayList<Object>();

            // If the table has the synchronized column, the matching rows are marked as sent (set
            // to 1). Otherwise those rows are deleted.
            if (checkColumnExists(answer.getTableName(),
                    getSynchronizedFieldName())) {
                strb.append(UPDATE).append(quoteIdentifier(answer.getTableName())).append(SET)
                        .append(getSynchronizedFieldName()).append(
                        BOOLEAN_AND_WHERE);

                // AND goes between conditions only: j reaches i after the last key. With two keys
                // the result is "a = ? AND b = ?". An empty list leaves nothing after WHERE, and
                // execSQL then throws.
                int i = l.size();
                int j = 1;
                while (enm.hasMoreElements()) {
                    KeyValue kv = enm.nextElement();
                    strb.append(quoteIdentifier(extractColumnName(element, kv.getKey())))
                            .append(EQUALS).append("?");
                    bindArgs.add(kv.getValue());
                    j++;
                    if (j <= i) {
                        strb.append(AND);
                    }
                }
            } else {
                strb.append(DELETE_FROM).append(quoteIdentifier(answer.getTableName())).append(
                        WHERE);
                int i = l.size();
                int j = 1;
                while (enm.hasMoreElements()) {
                    KeyValue kv = enm.nextElement();
                    strb.append(quoteIdentifier(extractColumnName(element, kv.getKey())))
                            .append(EQUALS).append("?");
                    bindArgs.add(kv.getValue());
                    j++;
                    if (j <= i) {
                        strb.append(AND);
                    }
                }

            }
            strb.append(END_OF_SQL_LINE);
            SQLiteDatabase myDB = null;
            try {
                myDB = openDataBase();
                // Each id list becomes its own statement on its own connection. A failure on one
                // list stops the loop and leaves earlier lists already applied.
                myDB.execSQL(strb.toString(), bindArgs.toArray());
            } finally {
                if (myDB != null) {
                    myDB.close();
                }
            }
        }
    }

    /**
     * Delimita un identificador SQL (tabla o columna) entre comillas dobles.
     */
    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled, so my"tab becomes "my""tab". A null name becomes the
        // quoted text "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Traduce el alias de sincronización al nombre real de la columna.
     *
     * @param element
     * @param aliasName4sync
     * @return el nombre de la columna, o el alias si no se encuentra
     */
    private String extractColumnName(UploadElement element, String aliasName4sync) {
        // With no element, the sync key is used directly as the column name. Otherwise the first
        // column whose sync alias matches (ignoring case) wins, and an unmatched key falls back to
        // the alias.
        if (element != null) {

            IColumn[] c = element.getTableColumns();
            for (IColumn iColumn : c) {
                if (aliasName4sync
                        .equalsIgnoreCase(iColumn.getAliasName4sync())) {
                    return iColumn.getName();
                }
            }
        }
        return aliasName4sync;
    }

    /**
     * Permite actualizar los registros que acaba de ser mandados, para que se
     * marquen como sincronizados.
     */
    public void processUploadAnswer(IUploadAnswer answer) {
        processUploadAnswer(null, answer);
    }

    public boolean processUserInsertOrUpdate(Hashtable<String, String> user) {
        boolean inserted;
        String userKey = getUserKey();

        // Requires a non-null, non-empty map that contains the user key. Otherwise the method
        // returns false without touching the database.
        if (user != null && user.size() != 0 && user.containsKey(userKey)) {
            inserted = false;

            String userId = user.get(userKey);
            SQLiteDatabase myDB = openDataBase();
            Cursor cursor = null;

            try {

                Enumeration<String> keys = user.keys();
                ContentValues args = new ContentValues();
                // A distinct lookup on the key column decides between update and insert.
                cursor = myDB.query(true, getDeviceUserTableName(),
                        new String[]{userKey}, userKey + " = ?",
                        new String[]{userId}, null, null, null,
                        null);

                if (cursor.moveToFirst()) {

                    while (keys.hasMoreElements()) {
                        String k = keys.nextElement();
                        if (!userKey.equalsIgnoreCase(k)) {
                            args.put(k, user.get(k));
                        }
                    }
                    myDB.update(getDeviceUserTableName(), args, userKey
                            + " = ?", new String[]{userId});

                } else {

                    // In single-user mode the table is emptied before a new user is inserted, so
                    // at most the newest user remains.
                    if (isASingleUserApplication()) {
                        cleanUserTable(myDB);
                    }
                    while (keys.hasMoreElements()) {
                        String k = keys.nextElement();
                        args.put(k, user.get(k));
                    }
                    myDB.insert(getDeviceUserTableName(), null, args);

                    // True only on the insert path. Updating an existing user returns false.
                    inserted = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (myDB != null) {
                    myDB.close();
                }
            }
        } else {
            inserted = false;
        }
        return inserted;
    }

    /**
     * The methods in this class open the file themselves through openDataBase, so this hook and
     * onUpgrade are not used by them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The column whose value 0 marks a row as pending upload and 1 as already sent.
     */
    protected abstract String getSynchronizedFieldName();

    protected abstract UploadSequence getApplicationUpload();

    /**
     * Trae el nombre de la base de datos.
     *
     * @return el nombre del archivo de la base de datos
     */
    protected abstract String getDBName();

    protected abstract String getInternalDBPath();

    /**
     * Devuelve la ruta donde se guarda la base de datos y sus backups
     * en este dispositivo
     *
     * @return ruta de la base de datos
     */
    protected abstract String getSDCardDBPath();

    /**
     * Obtiene el nombre de la tabla que contiene el config del servicio para
     * realizar la sincronizacion.
     */
    protected abstract String getSynchroConfigTable();

    /**
     * Obtiene el nombre de la tabla que contiene la versión de la base de datos.
     */
    protected abstract String getDBConfigTable();

    /**
     * Obtiene el nombre del campo usuario
     */
    protected abstract String getUserNameField();

    /**
     * Obtiene el nombre del campo de la clave secreta
     */
    protected abstract String getUserPasswordField();

    protected abstract String getUserKey();

    /**
     * Nombre para el backup.
     */
    protected abstract String getBackupName();

    /**
     * Nombre de la tabla de usuarios del dispositivo.
     */
    protected abstract String getDeviceUserTableName();

    /**
     * Indica si se trata de un dispositivo para un solo usuario o no.
     */
    protected boolean isASingleUserApplication() {
        return false;
    }

    /**
     * Implementa la forma en que se realiza la actualizacion
     * de la base de datos.
     *
     * @throws Exception
     */
    protected abstract void updateDB() throws Exception;

    /**
     * True when at least one row matches the given name and password.
     */
    public boolean isValidUser(String userName, String password) {
        String sqlQuery = " SELECT * FROM " + getDeviceUserTableName()
                + " WHERE " + getUserNameField() + " = ? COLLATE NOCASE AND "
                + getUserPasswordField() + " = ?";
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = openDataBase();
            c = db.rawQuery(sqlQuery, new String[]{String.valueOf(userName), String.valueOf(password)});
            // The user name must match whole, ignoring ASCII case. The password must match
            // exactly.
            return c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public boolean cleanUserTable(SQLiteDatabase myDB) {
        String sqlQuery = "DELETE FROM " + getDeviceUserTableName();
        Cursor c = null;
        try {
            c = myDB.rawQuery(sqlQuery, null);
            return c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @param sequence
     * @return true si alguna tabla de la secuencia tiene registros pendientes
     */
    public boolean hasPendigRecords(UploadSequence sequence) {
        // The loop does not stop at the first pending table, so that setNbRowsToUpload is
        // refreshed on every element in the sequence.
        boolean result = false;
        Enumeration<UploadElement> it = sequence.getSequence();
        while (it.hasMoreElements()) {
            UploadElement uploadElement = it.nextElement();
            if (checkPending(uploadElement)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param tableName  nombre de la tabla donde buscar columna
     * @param columnName
     * @return true si la columna existe en la tabla
     */
    public boolean checkColumnExists(String tableName, String columnName) {
        boolean columnExists = false;
        // table_info returns one row per column, with its name in "name". An unknown table yields
        // no rows and so false. Column names are compared ignoring case.
        String sql = "pragma table_info(" + quoteIdentifier(tableName) + ")";
        SQLiteDatabase db = openDataBase();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndexOrThrow("name"))
                        .equalsIgnoreCase(columnName)) {
                    columnExists = true;
                }
            }
            return columnExists;

        } finally {
            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Verifica si la tabla existe en la base de datos para no dar errores al
     * usar esta tabla
     *
     * @param table
     * @return true si la tabla existe
     */
    private boolean checkTableExists(String table) {
        boolean tableExists = false;
        // The table name is bound as a parameter and compared with SQLite's default case-sensitive
        // equality.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        SQLiteDatabase db = openDataBase();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(table)});
            if (c.moveToFirst()) {
                tableExists = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return tableExists;
    }

    /**
     * Verifica si existen registros pendientes ingresados en el teléfono
     *
     * @param element
     */
    private boolean checkPending(UploadElement element) {
        boolean pending = false;

        if (checkTableExists(element.getTableName())) {
            // Without a synchronized column, every row in the table counts as pending. With one,
            // only rows where it equals 0 count.
            String sql = "SELECT count(*) AS count FROM " + element.getTableName();

            if (checkColumnExists(element.getTableName(),
                    getSynchronizedFieldName())) {
                sql = sql
                        + " WHERE "
                        + getSynchronizedFieldName()
                        + "= 0";
            }
            SQLiteDatabase db = openDataBase();
            Cursor c = null;

            try {
                c = db.rawQuery(sql, null);

                // comprueba el numero de registros pendientes
                if (c.moveToFirst()) {
                    // "count" is the alias given in the query above.
                    element.setNbRowsToUpload(c.getInt(c.getColumnIndex(
                            "count")));
                    if (element.getNbRowsToUpload() > 0) {
                        pending = true;
                    }
                } else {// si no se tiene registro poner a 0 el numero
                    // registros
                    element.setNbRowsToUpload(0);
                }

            } finally {
                if (c != null) {
                    c.close();
                }

                if (db != null) {
                    db.close();
                }
            }
        } else {
            // A table that does not exist counts as zero rows to upload and is never pending.
            element.setNbRowsToUpload(0);
        }
        return pending;
    }

    /**
     * @param path
     * @return el directorio, creado si no existía
     */
    private final File createDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // The mkdirs result is not checked, and parent directories are created too. The File
            // is returned either way.
            f.mkdirs();
        }
        return f;
    }

}

/*
 * Drives the framework's synchronization, uploads, login and web calls against a local sync server
 * started for each test. The test supplies the application, screen, data base, parser and user
 * adapter. setUp resets the shared registries, fills the application's login and URL settings, and
 * builds the score table through the versioner plus two tables by plain SQL. Downloads go through
 * DataDownloader into the sequencer's streams, which load into SQLite when the synchronization
 * completes. The server records each call it handles, so tests read its last record to see what
 * was reported.
 */
package com.fendavan.es.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.application.activity.UploadUserResult;
import com.fendavan.es.android.application.activity.UserLogin;
import com.fendavan.es.android.application.process.UserUpdateRequestLocation;
import com.fendavan.es.android.application.process.UserUpdater;
import com.fendavan.es.android.application.service.BaseCallFendavanService;
import com.fendavan.es.android.communication.CommunicationProcessException;
import com.fendavan.es.android.communication.DataDownloader;
import com.fendavan.es.android.communication.DataUploader;
import com.fendavan.es.android.communication.GCMRegister;
import com.fendavan.es.android.communication.ServerNotifier;
import com.fendavan.es.android.communication.UserDownLoader;
import com.fendavan.es.android.file.FileSystemHelper;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.android.http.SynchronizationRequest;
import com.fendavan.es.android.sync.BaseAndroidParser;
import com.fendavan.es.android.sync.SyncTable;
import com.fendavan.es.android.ws.BaseCallFendavanWebService;
import com.fendavan.es.common.communication.ISynchronizationResultNotifier;
import com.fendavan.es.common.communication.IUploadAnswer;
import com.fendavan.es.common.communication.UploadElement;
import com.fendavan.es.common.db.DataBaseVersioner;
import com.fendavan.es.common.db.IDatabaseProvider;
import com.fendavan.es.common.db.ISynchronizationDB;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.parser.IParser;
import com.fendavan.es.common.synchronization.DataBatchProcessor;
import com.fendavan.es.common.synchronization.ISyncHelperSetter;
import com.fendavan.es.common.synchronization.ISyncProcessListener;
import com.fendavan.es.common.synchronization.ISynchronizationStream;
import com.fendavan.es.common.synchronization.SynchronizationException;
import com.fendavan.es.common.synchronization.SynchronizationSequencer;
import com.fendavan.es.common.synchronization.SynchronizationType;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StreamingServer;
import server.SyncServer;

/**
 * The framework's synchronization and web services against the sync server stand-in. The test
 * plays the library's caller: its screen, data base connection, parser and user adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SynchronizationTest.App.class)
public class SynchronizationTest {

	/** The caller's application. */
	public static class App extends FendavanApplication {
		/**
		 * Two rows per JSON line, and a record limit of 3 that matches the step of 3 used when
		 * paging downloads.
		 */
		@Override public int getJSONRowSizeValue() { return 2; }
		@Override public int getRecordLimit() { return 3; }
		@Override public int getBulkInsertMaxSize() { return 0; }
	}

	/** The caller's connection for the synchronization, over the helper's SQLite data base. */
	static class Db implements ISynchronizationDB {
		private final SQLiteDatabase db;

		Db(SQLiteDatabase db) { this.db = db; }

		@Override public void close() { db.close(); }
		@Override public String getDeleteAllSQL(String table) { return "DELETE FROM " + table; }
		/**
		 * WHERE 0 copies the column layout with no rows, giving an empty table of the same shape.
		 */
		@Override public String getSQL2CreateATempTableFromAnExisting(String newTable, String baseTable) {
			return "CREATE TABLE " + newTable + " AS SELECT * FROM " + baseTable + " WHERE 0";
		}
		@Override public String getDropSQL(String table) { return "DROP TABLE IF EXISTS " + table; }
		@Override public String getCopyAllSQL(String from, String to) { return "INSERT INTO " + to + " SELECT * FROM " + from; }
		@Override public void beginTransaction() { db.beginTransaction(); }
		/**
		 * setTransactionSuccessful before endTransaction makes SQLite keep the changes; rollback
		 * ends the transaction without it, so SQLite discards them.
		 */
		@Override public void commit() { db.setTransactionSuccessful(); db.endTransaction(); }
		@Override public void rollback() { db.endTransaction(); }
		@Override public void exececute(String sql) throws SynchronizationException {
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				// The exception carries the failing statement along with the message.
				throw new SynchronizationException(e.getMessage(), e, sql);
			}
		}
	}

	/** The caller's screen that calls the web services. */
	public static class Screen extends BaseCallFendavanWebService {
	}

	/** The caller's background service. */
	public static class Background extends BaseCallFendavanService {
		@Override public IBinder onBind(Intent intent) { return null; }
	}

	/** The caller's login screen. */
	public static class Login extends UserLogin {
		EditText user, pass;
		Button ok, exit;
		TextView version;

		@Override
		public void onCreate(Bundle state) {
			user = new EditText(this);
			pass = new EditText(this);
			ok = new Button(this);
			exit = new Button(this);
			version = new TextView(this);
			// The views are made before super.onCreate because the getters below return them, and
			// the base class may ask for them while it creates the screen.
			super.onCreate(state);
		}

		@Override protected TextView getVesionField() { return version; }
		@Override protected EditText getUserField() { return user; }
		@Override protected EditText getPasswordField() { return pass; }
		@Override protected Button getButtonOk() { return ok; }
		@Override protected Button getButtonExit() { return exit; }
		@Override protected IUserAdapter getUserAdapter() { return users; }
		@Override protected Intent getIntentForSuccess() { return new Intent(this, Screen.class); }
	}

	/** The caller's user adapter over the helper's device_user table. */
	static class Users implements IUserAdapter, IUploadUserAdapter {
		/**
		 * Set by updateLoggedUser when a login succeeds, so the test can see which user was
		 * stored.
		 */
		String logged;

		@Override public boolean processUserInsertOrUpdate(Hashtable<String, String> data) { return helper.processUserInsertOrUpdate(data); }
		@Override public boolean isValidUser(String userName, String password) { return helper.isValidUser(userName, password); }
		@Override public void updateLoggedUser(String user, String pass) { logged = user; }
	}

	/**
	 * Static so the nested Users and Login classes, which take no constructor arguments, reach the
	 * same helper and adapter as the test.
	 */
	static DataBaseTest.Helper helper;
	static Users users;
	/**
	 * Column names for each table, in the order the parser maps them; one test replaces the score
	 * entry to make parsing fail.
	 */
	private final Hashtable<String, String[]> headers = new Hashtable<String, String[]>();
	/**
	 * Line counts reported at the start of each processing batch, in arrival order.
	 */
	private final List<Integer> batches = new ArrayList<Integer>();
	private SyncServer server;
	private Screen screen;
	private SynchronizationSequencer sequencer;

	@Before
	public void setUp() throws Exception {
		// Resets the shared registries so each test gets its own sequencer, batch processor,
		// versioner and file helper.
		DataBaseTest.reset(DataBaseVersioner.class, AdapterBroker.class, SynchronizationSequencer.class,
				DataBatchProcessor.class, FileSystemHelper.class);
		// Port 0 lets the server pick a free port; getUrl then gives the address the application
		// and screen are pointed at.
		server = new SyncServer("sync.example", 0, Paths.get("stubs", "server", "sync.json"));
		server.start();

		FendavanApplication app = (FendavanApplication) RuntimeEnvironment.getApplication();
		// The phone-state permission and a device id are set so the device id can be read when
		// requests are built.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		app.setLoggedUserName("ana");
		app.setLoggedUserPassword("clave");
		app.setCurrentDataBaseVersion("2");
		app.setApplicationVersion("1.0");
		app.setMainWebServiceUrl(server.getUrl());
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.setWsUrl(server.getUrl());

		helper = new DataBaseTest.Helper();
		// Deleting the file first gives each test an empty data base.
		helper.getDBFile().delete();
		users = new Users();
		DataBaseVersioner versioner = DataBaseVersioner.getInstance();
		versioner.register(DataBaseTest.CONFIG);
		versioner.register(new ScoreAdapter(helper));
		// checkDB creates score, with its synced column, from the registered adapter; team and
		// device_user are made by plain SQL because no registered object declares them.
		helper.checkDB(versioner);
		sql("CREATE TABLE team (id TEXT PRIMARY KEY, name TEXT)",
				"CREATE TABLE device_user (user TEXT PRIMARY KEY, pass TEXT, name TEXT)");

		headers.put("score", new String[] {"id", "name", "points", "synced"});
		headers.put("team", new String[] {"id", "name"});
		// The file helper named sync holds the downloaded pages until the sequencer loads them.
		FileSystemHelper.createInstance("sync", Environment.getExternalStorageDirectory());
		// The sequencer takes its data base, parser, result notifier and a batch size of 2 lines
		// from this setter; the notifier reports to the server through screen, so screen must
		// already be built.
		sequencer = SynchronizationSequencer.getInstance(new ISyncHelperSetter() {
			final IParser parser = new BaseAndroidParser() {
				@Override public Hashtable<String, String[]> getHeaders() { return headers; }
			};
			final ServerNotifier notifier = new ServerNotifier(screen);

			@Override public IDatabaseProvider getClientDBProvider() { return helper; }
			@Override public IParser getClientParser() { return parser; }
			@Override public ISynchronizationResultNotifier getNotifier() { return notifier; }
			@Override public int getDataBatchPreferedSize() { return 2; }
		});
		sequencer.addSyncListener(new ISyncProcessListener() {
			@Override public void onReadingStart() { }
			// Records each batch's size so a test can check how the lines were split.
			@Override public void onProcessingStart(int lines) { batches.add(lines); }
			@Override public void onInsertionStart() { }
			@Override public void onFinish() { }
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the statements on their own connection and closes it, so the next library call opens a
	 * fresh one.
	 */
	private static void sql(String... statements) {
		SQLiteDatabase db = helper.openDataBase();
		for (String statement : statements) {
			db.execSQL(statement);
		}
		db.close();
	}

	/** The rows of the query, each as its columns joined by "|", joined by ",". */
	private static String rows(String query) {
		SQLiteDatabase db = helper.openDataBase();
		Cursor c = db.rawQuery(query, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// The first column of a row is preceded by a comma, except at the very start, and
				// the other columns by "|"; a NULL column shows as null.
				rows.append(i == 0 ? (rows.length() == 0 ? "" : ",") : "|").append(c.getString(i));
			}
		}
		c.close();
		db.close();
		return rows.toString();
	}

	private static List<SyncTable> tableList(DataDownloader downloader) throws Exception {
		final List<SyncTable> tables = new ArrayList<SyncTable>();
		// updateSyncTable hands each table to the callback, and the list keeps them in the order
		// they arrive.
		downloader.updateSyncTable(table -> tables.add(table), false);
		return tables;
	}

	/** Downloads the table page by page into one stream, as the caller's synchronization does. */
	private void download(SynchronizationType type, SyncTable table, DataDownloader downloader) throws Exception {
		sequencer.startSynchronization(type);
		ISynchronizationStream stream = sequencer.getSynchronizationStream(table.getName());
		// Pages of 3 records: offset 0 always runs, so a table with 0 records still gets one call,
		// while 5 records run offsets 0 and 3.
		for (int offset = 0; offset == 0 || offset < table.getRecords(); offset += 3) {
			downloader.downloadTableData(table, offset, stream);
		}
		// completedSynchronization loads what the stream collected into the data base.
		sequencer.completedSynchronization();
	}

	/**
	 * The last request the server handled, which tells what the library just reported.
	 */
	private Map<String, String> lastRecord() {
		return server.getRecords().get(server.getRecords().size() - 1);
	}

	@Test
	public void tableListFillsTheAdapterAndServerErrorsAreRaised() throws Exception {
		DataDownloader downloader = new DataDownloader(screen, 3, 2);
		List<SyncTable> tables = tableList(downloader);
		assertEquals(2, tables.size());
		SyncTable score = tables.get(0);
		assertEquals("score", score.getName());
		assertEquals("Puntuaciones", score.getLabel());
		// The server holds five score rows; before any sync, the last-sync date is the string
		// null.
		assertEquals(5, score.getRecords());
		assertEquals(server.getUrl() + "score", score.getUrl());
		assertEquals("null", score.getDateLastSync());
		assertEquals(0, tables.get(1).getRecords());

		// A wrong password makes the server answer with code 2, which the downloader raises as a
		// CommunicationProcessException carrying the server's message.
		downloader.setPassword("mala");
		try {
			tableList(downloader);
			fail("a wrong password is refused");
		} catch (CommunicationProcessException e) {
			assertEquals("2", e.getErrorCode());
			assertEquals("Clave incorrecta", e.getMessage());
		}
	}

	@Test
	public void completeSyncReplacesTheTableAndPartialSyncMergesNewRows() throws Exception {
		// Local rows that the complete sync must discard.
		sql("INSERT INTO score (id, name, points, synced) VALUES (9, 'Vieja', 1, 0)",
				"INSERT INTO team VALUES ('1', 'Viejo')");
		DataDownloader downloader = new DataDownloader(screen, 3, 2);
		List<SyncTable> tables = tableList(downloader);

		sequencer.startSynchronization(SynchronizationType.COMPLETE_SYNC);
		ISynchronizationStream stream = sequencer.getSynchronizationStream("score");
		downloader.downloadTableData(tables.get(0), 0, stream);
		downloader.downloadTableData(tables.get(0), 3, stream);
		// Each page becomes its own file in the data folder, so two pages give two files.
		assertEquals(2, FileSystemHelper.getInstance().getDataFilesDirectory().list().length);
		// Another table whose name starts with this one keeps its own files.
		OutputStream other = FileSystemHelper.getInstance().getSynchronizationOutputStream("sync_complete_", "scoreboard_", 0, ".txt");
		other.write("[{\"id\":\"99\",\"name\":\"Otro\",\"points\":\"1\",\"synced\":\"1\"}]\n".getBytes());
		other.close();
		sequencer.completedSynchronization();
		// Local row 9 is gone: the complete sync replaced the table with the server's five rows,
		// and row 99 from the scoreboard file was not loaded.
		assertEquals("1|Ana|10,2|Luis|7,3|Marta|12,4|O'Neill|3,5|Pablo|9", rows("SELECT id, name, points FROM score ORDER BY id"));
		// Sorted so the check doesn't depend on the order batches are reported in; the lines split
		// into one batch of two and one of one.
		Collections.sort(batches);
		assertEquals("[1, 2]", batches.toString());
		// The temporary table used during the load is dropped, and the data folder is emptied, the
		// scoreboard file included.
		assertEquals("", rows("SELECT name FROM sqlite_master WHERE name = 'temp_score'"));
		assertFalse(FileSystemHelper.getInstance().getDataFilesDirectory().list().length > 0);
		// Status 1 is what a successful table load reports to the server.
		assertEquals("1", lastRecord().get("status"));
		assertEquals("score", lastRecord().get("table"));

		// Team has no records on the server: the single call at offset 0 still runs, and the
		// complete sync empties the local table.
		download(SynchronizationType.COMPLETE_SYNC, tables.get(1), downloader);
		assertEquals("", rows("SELECT * FROM team"));

		// Local changes before the partial sync: row 2 is set to 0 points and row 9 is added back.
		sql("UPDATE score SET points = 0 WHERE id = 2", "INSERT INTO score (id, name, points, synced) VALUES (9, 'Vieja', 1, 0)");
		screen.setPartialSync(true);
		// After a complete sync, the table list carries a real last-sync date.
		SyncTable score = tableList(downloader).get(0);
		assertNotEquals("null", score.getDateLastSync());
		// A partial sync from that date leaves row 2's local value untouched.
		download(SynchronizationType.PARTIAL_SYNC, score, downloader);
		assertEquals("0", rows("SELECT points FROM score WHERE id = 2"));

		// With the date reset to null, the partial sync fetches every row and merges: row 2 gets
		// its server value back and local row 9 stays, so 5 + 1 = 6 rows.
		score.setDateLastSync("null");
		download(SynchronizationType.PARTIAL_SYNC, score, downloader);
		assertEquals("7", rows("SELECT points FROM score WHERE id = 2"));
		assertEquals("6", rows("SELECT count(*) FROM score"));
	}

	@Test
	public void failuresCancelsAndTheEndAreReportedToTheServer() throws Exception {
		// The parser now expects a bonus column that the server doesn't send.
		headers.put("score", new String[] {"id", "bonus"});
		DataDownloader downloader = new DataDownloader(screen, 3, 2);
		try {
			download(SynchronizationType.COMPLETE_SYNC, tableList(downloader).get(0), downloader);
			fail("a column that the server doesn't send fails the synchronization");
		} catch (SynchronizationException e) {
			// processFailure reports the failure to the server; the checks below show the
			// downloaded files are cleared as well.
			sequencer.processFailure(e);
		}
		// Status 2 marks a failure, and the error message names the missing column.
		assertEquals("2", lastRecord().get("status"));
		assertTrue(lastRecord().get("error_message"), lastRecord().get("error_message").contains("bonus"));
		assertEquals("", rows("SELECT * FROM score"));
		assertFalse(FileSystemHelper.getInstance().getDataFilesDirectory().list().length > 0);

		// A complete sync that fails after its first batch leaves nothing for the next one.
		headers.put("score", new String[] {"id", "name", "points", "synced"});
		sequencer.startSynchronization(SynchronizationType.COMPLETE_SYNC);
		ISynchronizationStream stream = sequencer.getSynchronizationStream("score");
		// Three lines fed straight into the stream; the third holds only an id, so the load fails
		// in completedSynchronization after the first two lines.
		stream.loadData(new ByteArrayInputStream(("[{\"id\":\"7\",\"name\":\"Eva\",\"points\":\"4\",\"synced\":\"1\"}]\n"
				+ "[{\"id\":\"8\",\"name\":\"Iker\",\"points\":\"6\",\"synced\":\"1\"}]\n[{\"id\":\"9\"}]\n").getBytes()));
		try {
			sequencer.completedSynchronization();
			fail("a row without its columns fails the synchronization");
		} catch (SynchronizationException e) {
			sequencer.processFailure(e);
		}
		// The next complete sync holds ids 1 to 5 only; 7 and 8 from the failed load are absent.
		download(SynchronizationType.COMPLETE_SYNC, tableList(downloader).get(0), downloader);
		assertEquals("1,2,3,4,5", rows("SELECT id FROM score ORDER BY id"));

		sequencer.getSynchronizationStream("score");
		// Cancelling while a stream is open reports status 3.
		sequencer.processCancel();
		assertEquals("3", lastRecord().get("status"));
		// The end-of-synchronization notice with true reaches the server as synchronization_status
		// 1.
		sequencer.getHelperSetter().getNotifier().notifyEndOfSynchronization(true);
		assertEquals("1", lastRecord().get("synchronization_status"));
	}

	@Test
	public void pendingRowsAreUploadedAndMarkedAsSent() throws Exception {
		sql("INSERT INTO score (id, name, points, synced) VALUES (7, 'Eva', 4, 0)",
				"INSERT INTO score (id, name, points, synced) VALUES (8, 'Iker', 6, 0)");
		// The two new rows have synced = 0, which makes them pending for the upload element.
		assertTrue(helper.hasPendigRecords(helper.upload));
		final UploadElement element = helper.upload.getSequence().nextElement();
		final SQLiteDatabase db = helper.openDataBase();
		// An anonymous subclass gives access to extractData, which reads the element's rows
		// matching synced = 0 as JSON on a connection closed right after.
		JSONArray pending = new BaseDataExtractor() {
			JSONArray extract() throws Exception {
				return extractData(element, db, "synced = 0");
			}
		}.extract();
		db.close();

		// The server answers with one id for each row it stored.
		IUploadAnswer answer = new DataUploader(screen).uploadData(element, pending);
		assertEquals(2, answer.getIds().length);
		// processUploadAnswer marks those rows as sent by setting synced to 1, so none stay
		// pending.
		helper.processUploadAnswer(element, answer);
		assertFalse(helper.hasPendigRecords(helper.upload));
		assertEquals("1,1", rows("SELECT synced FROM score"));
		// The server had five rows, and the two uploaded make seven; the last one keeps points
		// under the column's second name, puntos.
		assertEquals(7, server.rows("score").size());
		assertEquals("6", server.rows("score").get(6).get("puntos").getAsString());
	}

	@Test
	public void loginChecksTheUserWithTheServerAndUsersAreUploaded() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.user.setText("ana");
		// A wrong password shows the server's message in a dialog.
		login.pass.setText("mala");
		login.ok.performClick();
		assertEquals("Clave incorrecta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		login.pass.setText("clave");
		// The first good login stores the user locally and reports this in a dialog.
		login.ok.performClick();
		assertEquals("¡Un nuevo usuario ha sido instalado!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("ana|clave|Ana Ruiz", rows("SELECT user, pass, name FROM device_user"));

		// The next click finds the user locally, records the login, starts the success screen and
		// finishes the login screen.
		login.ok.performClick();
		assertEquals("ana", users.logged);
		assertEquals(Screen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The name must match whole; only its case is ignored.
		assertFalse(users.isValidUser("a%", "clave"));
		assertTrue(users.isValidUser("ANA", "clave"));

		// A check that fails opens nothing.
		sql("DROP TABLE device_user");
		Login broken = Robolectric.buildActivity(Login.class).setup().get();
		broken.user.setText("ana");
		broken.pass.setText("clave");
		broken.ok.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(broken).getNextStartedActivity());
		assertFalse(broken.isFinishing());
		// device_user is made again so the user uploads below can write to it.
		sql("CREATE TABLE device_user (user TEXT PRIMARY KEY, pass TEXT, name TEXT)");

		JSONArray luis = new JSONArray("[{\"user\":\"luis\",\"pass\":\"sol\",\"name\":\"Luis\"}]");
		// Uploading a user returns OK, and checkUser then finds that user on the server with the
		// same password.
		assertEquals(UploadUserResult.OK, UserUpdater.uploadUser(screen, users, luis));
		UserDownLoader check = new UserDownLoader(screen, UserUpdateRequestLocation.SYNCHRO);
		check.setUser("luis");
		check.setPassword("sol");
		assertEquals("Luis", check.checkUser().get("name"));
		try {
			// A user without a password is refused with error code 5.
			UserUpdater.uploadUser(screen, users, new JSONArray("[{\"user\":\"eva\"}]"));
			fail("a user without password is refused");
		} catch (CommunicationProcessException e) {
			assertEquals("5", e.getErrorCode());
		}

		// A user whose login is also a column name: the update skips only the key column.
		Hashtable<String, String> named = new Hashtable<String, String>();
		named.put("user", "name");
		named.put("name", "Old");
		assertTrue(users.processUserInsertOrUpdate(named));
		named.put("name", "New");
		// processUserInsertOrUpdate returns true when it inserts and false when it updates an
		// existing user.
		assertFalse(users.processUserInsertOrUpdate(named));
		assertEquals("New", rows("SELECT name FROM device_user WHERE user = 'name'"));
	}

	@Test
	public void syncSettingsAreSavedAndReadBackFromTheApplicationsTable() throws Exception {
		// The sync_config table holds one syncInfo row, whose columns saveWsUrlSyncTypeToDB fills.
		sql("CREATE TABLE sync_config (synctype TEXT, syncCommand TEXT, syncLocalCommand TEXT, syncPartialMode INTEGER, lastSyncDateTime INTEGER)",
				"INSERT INTO sync_config (synctype) VALUES ('syncInfo')");
		screen.setPartialSync(true);
		helper.saveWsUrlSyncTypeToDB(screen);
		String saved = screen.getWsUrl();
		screen.setWsUrl(null);
		screen.setPartialSync(false);
		// The fields are cleared first to show that the values come back from the table, not from
		// the screen.
		helper.loadConfigFromDB(screen);
		assertEquals(saved, screen.getWsUrl());
		assertTrue(screen.isPartialSync());
	}

	@Test
	public void requestsAndOnlineChecksWithTheirDialogs() throws Exception {
		// A separate server for plain HTTP requests, stopped in finally even if an assertion
		// fails.
		StreamingServer web = new StreamingServer(0, Paths.get("stubs", "server", "configuracion.json"));
		web.start();
		try {
			HttpRequest get = new HttpRequest("http://streaming.example:" + web.getPort() + "/web/ws/configuracion.json");
			get.addParam("v", "1");
			get.execute(RequestMethod.GET);
			assertEquals(200, get.getResponseCode());
			assertTrue(get.getResponse(), get.getResponse().contains("gratuito_minutos"));
		} finally {
			web.stop();
		}
		// Nothing listens on port 1, so the request fails and reports response code 0 instead of
		// throwing.
		SynchronizationRequest unreachable = new SynchronizationRequest("http://sync.example:1/ws/", null);
		unreachable.execute();
		assertEquals(0, unreachable.getResponseCode());

		// Registration posts the id to the sync server with the action gcm_register.
		new GCMRegister(screen).register("reg-1");
		assertEquals("reg-1", lastRecord().get("gcm_id"));
		assertEquals("gcm_register", lastRecord().get("action"));

		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the registration sends nothing, so the last record still holds
		// reg-1.
		new GCMRegister(screen).register("reg-2");
		assertEquals("reg-1", lastRecord().get("gcm_id"));
		// Both the background service and the screen report being offline.
		assertFalse(Robolectric.buildService(Background.class).create().get().isOnline());
		assertFalse(screen.isOnline());
		screen.alertNotOnline();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SIN CONEXION A INTERNET", shadowOf(offline).getTitle());
		// The negative button finishes the screen; idling the looper runs the click's effects
		// before the check.
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		Screen other = Robolectric.buildActivity(Screen.class).setup().get();
		// The error dialog's title carries the exception's error code after "Error : ".
		other.alertOnProcessError(new CommunicationProcessException("Clave incorrecta", "2"));
		assertEquals("Error : 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}

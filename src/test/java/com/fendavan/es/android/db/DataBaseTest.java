/*
 * Tests the SQLite layer under Robolectric through a BaseSQLiteHelper subclass and a score table
 * adapter: creation and versioned updates driven by DataBaseVersioner, queries, JSON import,
 * upload bookkeeping, preferences kept in the data base and column definitions. Before each test,
 * freshRegistries clears the framework's singleton registries and deletes the data base file; most
 * tests then call create, which registers the config table and the score adapter and builds the
 * data base. The helper and scores fields are shared within a test, and every check reads data
 * back through the adapters that wrote it.
 */
package com.fendavan.es.android.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.common.communication.IUploadAnswer;
import com.fendavan.es.common.communication.UploadElement;
import com.fendavan.es.common.communication.UploadSequence;
import com.fendavan.es.common.db.DataBaseUpdateException;
import com.fendavan.es.common.db.DataBaseVersioner;
import com.fendavan.es.common.db.IDataBaseObject;
import com.fendavan.es.common.db.IDataBaseUpdate;
import com.fendavan.es.common.db.model.ColumnType;
import com.fendavan.es.common.db.model.CreateTableHelper;
import com.fendavan.es.common.db.model.DBColumn;
import com.fendavan.es.common.db.model.DBTable;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.ListableGroup;
import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.model.Table;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.db.query.QueryFields;
import com.fendavan.es.common.db.query.QueryLimit;
import com.fendavan.es.common.db.query.QueryValues;
import com.fendavan.es.common.util.KeyValue;
import com.fendavan.es.common.util.KeyValueList;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

	/** The framework's caller: the application's helper over BaseSQLiteHelper. */
	static class Helper extends BaseSQLiteHelper {
		/**
		 * Lists only the score table, with its id and points columns; hasPendigRecords and
		 * processUploadAnswer walk this sequence.
		 */
		final UploadSequence upload = new UploadSequence();
		/**
		 * Counts calls to updateDB, so tests can tell whether checkDB reached the application's
		 * own update step.
		 */
		int updates;

		Helper() throws Exception {
			super((FendavanApplication) RuntimeEnvironment.getApplication(), "scores.db");
			upload.addElement(new UploadElement("score", new IColumn[] {ScoreAdapter.ID, ScoreAdapter.POINTS}, false));
		}

		@Override protected String getSynchronizedFieldName() { return "synced"; }
		@Override protected UploadSequence getApplicationUpload() { return upload; }
		@Override protected String getDBName() { return "scores.db"; }
		/**
		 * The internal path returns the SD card path, so getDBFile gives the same file whichever
		 * path the helper uses.
		 */
		@Override protected String getInternalDBPath() { return getSDCardDBPath(); }
		@Override protected String getSDCardDBPath() { return Environment.getExternalStorageDirectory() + "/scores/"; }
		@Override protected String getSynchroConfigTable() { return "sync_config"; }
		@Override protected String getDBConfigTable() { return "db_config"; }
		@Override protected String getUserNameField() { return "user"; }
		@Override protected String getUserPasswordField() { return "pass"; }
		@Override protected String getUserKey() { return "user"; }
		@Override protected String getBackupName() { return "scores_backup"; }
		@Override protected String getDeviceUserTableName() { return "device_user"; }
		@Override protected void updateDB() { updates++; }
		@Override public com.fendavan.es.common.db.ISynchronizationDB getOpenedDB() { return new SynchronizationTest.Db(openDataBase()); }
	}

	/** The table that records the data base version, created with the data base. */
	static final IDataBaseObject CONFIG = new IDataBaseObject() {
		// db_config starts at version '0', so after creation the score table's version-2 update
		// still has to run.
		@Override public String getSQLForCreation() { return "CREATE TABLE db_config (DBver TEXT)"; }
		@Override public Iterator<String> getSQLForBasicData() { return Collections.singletonList("INSERT INTO db_config VALUES ('0')").iterator(); }
		// The config table brings no updates; the version comes only from the other registered
		// objects.
		@Override public Iterator<IDataBaseUpdate> getSQLForUpdate() { return Collections.<IDataBaseUpdate>emptyList().iterator(); }
	};

	private Helper helper;
	private ScoreAdapter scores;

	@Before
	public void freshRegistries() throws Exception {
		// Clearing the registries before building the helper and adapter makes them register into
		// fresh registries rather than ones filled by an earlier test.
		reset(DataBaseVersioner.class, AdapterBroker.class, AppPreferencesAdapter.class);
		helper = new Helper();
		scores = new ScoreAdapter(helper);
		// Without the file, checkDB builds the data base from scratch in every test.
		helper.getDBFile().delete();
	}

	/** Drops the framework's registries, so that each test registers its own objects. */
	static void reset(Class<?>... registries) throws Exception {
		for (Class<?> c : registries) {
			// Each registry holds its singleton in a static field named instance; nulling it
			// through reflection makes the next getInstance or createInstance build a new one.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private void create() throws Exception {
		DataBaseVersioner versioner = DataBaseVersioner.getInstance();
		// CONFIG is registered before the scores adapter, and checkDB then creates all registered
		// tables and applies their updates.
		versioner.register(CONFIG);
		versioner.register(scores);
		helper.checkDB(versioner);
	}

	@Test
	public void annotatedTableGivesItsCreationAndVersionedUpdates() {
		assertEquals("score", scores.getTable().getName());
		// The four columns are id, name, points and synced; synced is added in V2, so the CREATE
		// statement leaves it out, and the ending check shows no comma is left before the closing
		// parenthesis.
		assertEquals(4, scores.getColumns().length);
		String create = CreateTableHelper.generateCreateTable(scores);
		assertTrue(create, create.startsWith("CREATE TABLE [score] ([id] INTEGER"));
		assertFalse(create, create.contains("synced"));
		assertTrue(create, create.endsWith(")") && !create.endsWith(",)"));

		ArrayList<IDataBaseUpdate> updates = CreateTableHelper.generateUpdateTable(scores);
		assertEquals(1, updates.size());
		// The only update is version 2, which adds synced through ALTER TABLE.
		assertEquals(2, updates.get(0).getVersion().getVersionNumber());
		assertTrue(updates.get(0).getSQLForUpdate()[0].startsWith("ALTER TABLE score ADD synced INTEGER"));
		try {
			// setAddedIn must throw for this table and version pair; a normal return reaches fail.
			ScoreAdapter.NAME.setAddedIn(new com.fendavan.es.common.db.model.Table("t") {
				{ setAddedIn(ScoreAdapter.V2); }
			}, ScoreAdapter.V2);
			fail("a column can't be older than its table");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void checkDBCreatesTheDataBaseAndAppliesItsUpdates() throws Exception {
		create();
		// Version "2" comes from the synced update applied after creation; a second check at that
		// version leaves it unchanged.
		assertEquals("2", helper.getCurrentDBVersion());
		assertTrue(helper.checkColumnExists("score", "synced"));
		assertTrue(((FendavanApplication) RuntimeEnvironment.getApplication()).isDbUpdateDone());

		helper.checkDB(DataBaseVersioner.getInstance());
		assertEquals("2", helper.getCurrentDBVersion());
	}

	@Test
	public void checkDBVersionRefusesWhileRecordsWaitForUpload() throws Exception {
		create();
		// Asking for the current version does not call updateDB, so the counter stays 0.
		helper.checkDB("2");
		assertEquals(0, helper.updates);

		// The new row is unsynced, so it counts as waiting for upload.
		scores.add(1, "Ana", 10);
		try {
			// A newer version with a pending row throws HAS_PENDING_RECORDS_TO_UPDATE before
			// updateDB runs, as the unchanged counter shows.
			helper.checkDB("3");
			fail("records wait for upload");
		} catch (DataBaseUpdateException e) {
			assertEquals(DataBaseUpdateException.HAS_PENDING_RECORDS_TO_UPDATE, e.getCode());
		}
		assertEquals(0, helper.updates);

		// The answer naming id 1 marks the only row sent; with nothing pending, checkDB("3") then
		// calls updateDB once.
		helper.processUploadAnswer(answer("score", "id", "1"));
		helper.checkDB("3");
		assertEquals(1, helper.updates);
	}

	@Test
	public void checkDBCopiesTheDataBaseFromTheAssets() throws Exception {
		Helper fromAssets = new Helper() {
			// Naming the data base after an asset file makes checkDB copy that asset when no file
			// exists; the content check shows the copy holds the asset's text.
			@Override protected String getDBName() { return "application.properties"; }
		};
		fromAssets.getDBFile().delete();
		fromAssets.checkDB("1");
		File copy = fromAssets.getDBFile();
		assertTrue(copy.length() > 0);
		assertTrue(new String(java.nio.file.Files.readAllBytes(copy.toPath())).contains("application.name"));
	}

	@Test
	public void adapterSelectsInsertsUpdatesDeletesAndAggregates() throws Exception {
		create();
		// Points are 10, 30, 20 and 5.
		scores.add(1, "Ana", 10);
		scores.add(2, "Luis", 30);
		scores.add(3, "Eva", 20);
		scores.add(4, "Eva", 5);

		OrderBy byPoints = new OrderBy();
		byPoints.addDescendingOrderBy(ScoreAdapter.POINTS);
		QueryCriterias atLeast15 = new QueryCriterias();
		atLeast15.addGratherThanCriterion(ScoreAdapter.POINTS, "15");
		// Points above 15 keep 30 and 20; descending order with a limit of 1 leaves only the row
		// with 30.
		QueryResult qr = scores.select(atLeast15, byPoints, new QueryLimit(1));
		Cursor c = qr.getCursor();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Luis", ScoreAdapter.NAME.read(c));
		// closeResources closes the cursor and its data base, so the cursor reads as closed.
		qr.closeResources();
		assertTrue(c.isClosed());

		QueryCriterias ana = new QueryCriterias();
		ana.addEqualsCriterion(ScoreAdapter.NAME, "Ana");
		QueryValues values = new QueryValues();
		values.put(ScoreAdapter.POINTS, 50);
		// change returns the number of rows updated: one. Points are now 50, 30, 20 and 5, giving
		// max 50, total 105 and three rows above 15.
		assertEquals(1, scores.change(values, ana));
		assertEquals(50, scores.max());
		assertEquals(105, scores.total(new QueryCriterias()));
		assertEquals(3, scores.countWhere(atLeast15));

		QueryCriterias block = new QueryCriterias();
		block.addEqualsCriterion(ScoreAdapter.NAME, "Eva");
		// addOr joins the two equality criteria, so the block matches three rows: two share one
		// name and one has the other; distinct names in ascending order join to "Eva,Luis".
		block.addOr();
		block.addEqualsCriterion(ScoreAdapter.NAME, "Luis");
		assertEquals(3, scores.countWhere(block));
		assertEquals("Eva,Luis", scores.selectDistinctComaSeparated(ScoreAdapter.NAME, block, ascendingNames()));
		QueryCriterias anyName = new QueryCriterias();
		// The value is split into tokens with one LIKE per token joined by OR, matching two rows.
		anyName.addLikeAtLeastOneTokenCtriteria(ScoreAdapter.NAME, "Ana Luis");
		assertEquals(2, scores.countWhere(anyName));
		// The tokens form one block before the next criterion; an empty value adds none.
		anyName.addLowerThanCriterion(ScoreAdapter.POINTS, "40");
		anyName.addLikeCriterion(ScoreAdapter.TABLE, ScoreAdapter.NAME, null);
		// Points below 40 rule out the row changed to 50, so one of the two token matches is left.
		assertEquals(1, scores.countWhere(anyName));

		QueryFields fields = new QueryFields();
		// The alias becomes the cursor's column name, so the value is read under "who".
		fields.addAliasedField(ScoreAdapter.NAME, "who");
		qr = scores.select(fields, ana);
		qr.getCursor().moveToFirst();
		assertEquals("Ana", qr.getCursor().getString(qr.getCursor().getColumnIndexOrThrow("who")));
		qr.closeResources();

		// remove returns one deleted row, leaving three.
		assertEquals(1, scores.remove(ana));
		assertEquals(3, scores.countAll());
	}

	private static OrderBy ascendingNames() {
		OrderBy ob = new OrderBy();
		ob.addAscendingOrderBy(ScoreAdapter.NAME);
		return ob;
	}

	@Test
	public void queryJoinsAnotherTable() throws Exception {
		create();
		scores.add(1, "Ana", 10);
		SQLiteDatabase db = helper.openDataBase();
		// The team table is made with plain SQL outside the versioner and closed before the
		// adapter opens its own connection.
		db.execSQL("CREATE TABLE team (player INTEGER, team TEXT)");
		db.execSQL("INSERT INTO team VALUES (1, 'Rojo')");
		db.close();
		com.fendavan.es.common.db.model.Table team = new com.fendavan.es.common.db.model.Table("team");
		ColumnInt player = new ColumnInt("player");
		ColumnString teamName = new ColumnString("team", 10);
		com.fendavan.es.common.db.query.Query query = new com.fendavan.es.common.db.query.Query();
		query.setFromTable(ScoreAdapter.TABLE);
		query.getQueryFields().addField(ScoreAdapter.TABLE, ScoreAdapter.NAME).addField(team, teamName);
		// The join pairs score.id with team.player; the field order puts the score name in cursor
		// column 0 and the team name in column 1.
		query.addInnerJoin(team, new com.fendavan.es.common.db.model.TableColumn(ScoreAdapter.TABLE, ScoreAdapter.ID),
				new com.fendavan.es.common.db.model.TableColumn(team, player));
		QueryResult qr = scores.extract(query);
		assertTrue(qr.getCursor().moveToFirst());
		assertEquals("Ana", qr.getCursor().getString(0));
		assertEquals("Rojo", qr.getCursor().getString(1));
		qr.closeResources();
	}

	@Test
	public void typedModelsAreBuiltFromRows() throws Exception {
		create();
		scores.add(7, "Ana", 10);
		QueryResult qr = scores.select(new QueryCriterias(), null, null);
		qr.getCursor().moveToFirst();
		// The model adapter fills a Score from the current cursor row; synced reads false because
		// the row was never marked sent.
		Score score = (Score) new ScoreModelAdapter(helper).build(qr.getCursor());
		qr.closeResources();
		assertEquals(7, score.id);
		assertEquals("Ana", score.name);
		assertEquals(10, score.points);
		assertFalse(score.synced);
	}

	public static class Score extends BaseModel {
		int id;
		String name;
		int points;
		boolean synced;
		public void setId(int id) { this.id = id; }
		public void setName(String name) { this.name = name; }
		public void setPoints(int points) { this.points = points; }
		public void setSynced(boolean synced) { this.synced = synced; }
	}

	static class ScoreModelAdapter extends ModelAdapter {
		/**
		 * Same table name and column objects as ScoreAdapter, so both adapters map the same rows.
		 */
		@com.fendavan.es.common.db.model.DBTable(name = "score")
		static final com.fendavan.es.common.db.model.ITable TABLE = new com.fendavan.es.common.db.model.Table();
		@com.fendavan.es.common.db.model.DBColumn static final ColumnInt ID = ScoreAdapter.ID;
		@com.fendavan.es.common.db.model.DBColumn static final ColumnString NAME = ScoreAdapter.NAME;
		@com.fendavan.es.common.db.model.DBColumn static final ColumnInt POINTS = ScoreAdapter.POINTS;
		@com.fendavan.es.common.db.model.DBColumn static final ColumnBoolean SYNCED = ScoreAdapter.SYNCED;

		ScoreModelAdapter(IDBOpener opener) {
			super(opener);
		}

		@Override
		public Class<?> getModelClass() {
			return Score.class;
		}
	}

	/** A caller's table with a signed float. */
	public static class PriceAdapter extends NoModelAdapter implements IDataBaseObject {
		@DBTable(name = "price")
		public static final ITable TABLE = new Table();
		@DBColumn
		public static final ColumnInt ID = new ColumnInt("id", ColumnType.PRIMARY_KEY);
		/**
		 * A signed float column keeps the negative price through import and reload.
		 */
		@DBColumn
		public static final ColumnSignedFloat PRICE = new ColumnSignedFloat("price");

		public PriceAdapter(IDBOpener opener) { super(opener); }
	}

	@Test
	public void jsonRowsAreLoadedStoredAndImported() throws Exception {
		PriceAdapter prices = new PriceAdapter(helper);
		// Registered before create, so the price table is built with the others.
		DataBaseVersioner.getInstance().register(prices);
		create();
		com.fendavan.es.android.communication.helper.DownloadResult priceList =
				new com.fendavan.es.android.communication.helper.DownloadResult(prices, 1);
		// One JSON row, id 1 at -3.5; importData stores it, and load followed by insertOrUpdate
		// rewrites it with the sign intact.
		priceList.addContent(new JSONArray("[{\"id\":1,\"price\":-3.5}]"));
		prices.importData(priceList);
		prices.insertOrUpdate(prices.load(1));
		assertEquals(-3.5f, prices.load(1).get(PriceAdapter.PRICE), 0f);

		scores.add(1, "Ana", 10);
		scores.add(2, "Luis", 30);
		NoModelObject ana = scores.load(1);
		assertEquals("Ana", ana.get(ScoreAdapter.NAME));
		assertEquals(10, ana.get(ScoreAdapter.POINTS));
		// An empty id gives null; exits accepts the id as a number or as a string.
		assertNull(scores.load(""));
		assertTrue(scores.exits(2));
		assertFalse(scores.exits("9"));

		com.fendavan.es.android.communication.helper.DownloadResult download =
				new com.fendavan.es.android.communication.helper.DownloadResult(scores, 2);
		download.addContent(new JSONArray("[{\"id\":2,\"name\":\"Luis\",\"points\":35,\"synced\":1},"
				+ "{\"id\":3,\"name\":\"Eva\",\"points\":5,\"synced\":0}]"));
		// Both rows were added in one addContent call, and the result reports itself completely
		// loaded.
		assertTrue(download.isCompletelyLoaded());
		// After the import row 1 is gone, row 2 holds 35 and two rows remain, so the import
		// replaces the table's rows with the downloaded ones.
		scores.importData(download);
		assertFalse(scores.exits(1));
		assertEquals(35, scores.load(2).get(ScoreAdapter.POINTS));
		assertEquals(2, scores.loadAll().size());

		// As asserted, deleteByIds("3") leaves row 3 and drops row 2.
		scores.deleteByIds("3");
		assertFalse(scores.exits(2));
		assertTrue(scores.exits(3));
	}

	/** The data base with the preferences table, on a phone that tells its device id. */
	private AppPreferencesAdapter createWithPreferences() throws Exception {
		AppPreferencesAdapter prefs = AppPreferencesAdapter.createInstance(helper);
		// The preferences adapter is registered before create, so its table is built with the data
		// base.
		DataBaseVersioner.getInstance().register(prefs);
		create();
		FendavanApplication app = (FendavanApplication) RuntimeEnvironment.getApplication();
		// The permission and the device id let BaseWorkingConfig.save read the id it stores under
		// "imei".
		org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) app.getSystemService(
				android.content.Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		return prefs;
	}

	@Test
	public void preferencesAreKeptInTheDataBase() throws Exception {
		AppPreferencesAdapter prefs = createWithPreferences();
		FendavanApplication app = (FendavanApplication) RuntimeEnvironment.getApplication();
		app.getProperties().setProperty("idApiGcm", "sender");
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("idApiGcm");
		// loadPreferences copies the named application property into the preferences table.
		app.loadPreferences(keys);
		assertEquals("sender", prefs.getPreferences().get("idApiGcm").getValue());

		KeyValueList list = app.getPreferences();
		// Saving the same key again replaces its value, so the table still holds one row.
		list.add(new KeyValue("idApiGcm", "other"));
		app.save(list);
		assertEquals("other", prefs.getPreferences().get("idApiGcm").getValue());
		assertEquals(1, prefs.getPreferences().size());

		com.fendavan.es.android.application.BaseWorkingConfig config =
				new com.fendavan.es.android.application.BaseWorkingConfig(app) { };
		// save writes the device id and this data base version under PREF_DB_VERSION.
		config.setDBversion("4");
		config.save();
		assertEquals("356938035643809", prefs.getPreferences().get("imei").getValue());
		assertEquals("4", prefs.getPreferences().get(com.fendavan.es.android.application.IBasePreferencies.PREF_DB_VERSION).getValue());
	}

	@Test
	public void newHelperVersionsTheDataBaseThroughTheWorkingConfig() throws Exception {
		AppPreferencesAdapter prefs = createWithPreferences();
		FendavanApplication app = (FendavanApplication) RuntimeEnvironment.getApplication();
		// The working config is set before checkDB, which then records the reached version in the
		// preferences table.
		app.setWorkingConfiguration(new com.fendavan.es.android.application.BaseWorkingConfig(app) { });
		// Only the versioner is cleared, so the preferences adapter survives and newScores is the
		// only registered object.
		reset(DataBaseVersioner.class);

		NewBaseSQLiteHelper newHelper = new NewBaseSQLiteHelper(app, "newscores.db") {
			@Override protected String getDeviceUserTableName() { return "device_user"; }
			@Override public com.fendavan.es.common.db.ISynchronizationDB getOpenedDB() { return null; }
		};
		newHelper.getDBFile().delete();
		ScoreAdapter newScores = new ScoreAdapter(newHelper);
		DataBaseVersioner.getInstance().register(newScores);
		// checkDB builds the new file, applies the version-2 update and stores "2" in the
		// preferences as well.
		newHelper.checkDB(app, DataBaseVersioner.getInstance());
		assertEquals("2", newHelper.getCurrentDBVersion());
		assertEquals("2", prefs.getPreferences().get(com.fendavan.es.android.application.IBasePreferencies.PREF_DB_VERSION).getValue());
		newScores.add(1, "Ana", 10);
		QueryCriterias unsent = new QueryCriterias();
		// The added row has synced false, so exactly one row matches.
		unsent.addEqualsCriterion(ScoreAdapter.SYNCED, false);
		assertEquals(1, newScores.countWhere(unsent));

		// A failed update statement keeps the version, so the update runs again on the next check.
		DataBaseVersioner.getInstance().register(new IDataBaseObject() {
			@Override public String getSQLForCreation() { return null; }
			@Override public Iterator<String> getSQLForBasicData() { return Collections.<String>emptyIterator(); }
			@Override public Iterator<IDataBaseUpdate> getSQLForUpdate() {
				// Version 3 alters a table that doesn't exist, so the statement fails, the
				// SQLException reaches the caller and the version stays "2".
				return Collections.singletonList(com.fendavan.es.common.db.DBUpdateHelper.buildUpdate(
						() -> 3, false, new String[] {"ALTER TABLE missing ADD bonus INTEGER"})).iterator();
			}
		});
		try {
			newHelper.checkDB(app, DataBaseVersioner.getInstance());
			fail("the failed update is reported");
		} catch (android.database.SQLException expected) {
		}
		assertEquals("2", newHelper.getCurrentDBVersion());
	}

	@Test
	public void idAndDescriptionListsAndGroups() throws Exception {
		create();
		scores.add(2, "Luis", 30);
		scores.add(1, "Ana", 10);
		// Ascending names put id 1 first though it was inserted second; description2 is empty
		// here.
		ArrayList<ListableObject> list = scores.list(null, ascendingNames());
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).getId());
		assertEquals("Ana", list.get(0).getDescription1());
		assertEquals("", list.get(0).getDescription2());
		// load with a listed object fetches the row by that object's id.
		assertEquals("Ana", ((NoModelObject) scores.load(list.get(0))).get(ScoreAdapter.NAME));

		ListableGroup group = new ListableGroup(scores, "Jugadores");
		// add sets each item's container to the group; removing one item leaves one.
		group.add(list);
		assertTrue(list.get(1).getContainer() == group);
		group.remove(list.get(0));
		assertEquals(1, group.getContent().size());
	}

	@Test
	public void columnsDefineFieldsAndDescribeValues() throws Exception {
		android.widget.EditText edit = new android.widget.EditText(RuntimeEnvironment.getApplication());
		ColumnString name = new ColumnString("nick", 5);
		// define fills the field with the default and caps its length at the column size 5, so
		// "abcdefgh" is cut to "abcde".
		name.getFieldSpecification().setDefaultValueForUI("Ana");
		name.define(edit);
		assertEquals("Ana", edit.getText().toString());
		edit.setText("abcdefgh");
		assertEquals("abcde", edit.getText().toString());
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT, edit.getInputType());
		try {
			// The field length belongs to the column; setting it through the specification throws.
			name.getFieldSpecification().setMaxLength(9);
			fail("only the column sets its size");
		} catch (RuntimeException expected) {
		}

		ColumnBoolean active = new ColumnBoolean("active", true);
		// "1" and "TRUE" read as "Si" and null as "No"; the true default appears in the creation
		// SQL as '1'.
		assertEquals("Si", active.convertBaseOnColumnTypeAdapter("1"));
		assertEquals("Si", active.convertBaseOnColumnTypeAdapter("TRUE"));
		assertEquals("No", active.convertBaseOnColumnTypeAdapter(null));
		assertTrue(active.getCreationSql().startsWith("[active] INTEGER DEFAULT '1'"));
		ColumnBoolean isFile = new ColumnBoolean("isFile");
		// For a column named isFile the getter found on File is isFile itself.
		assertEquals("isFile", isFile.getGetter(File.class).getName());
		ColumnInt key = new ColumnInt("id", ColumnType.PRIMARY_KEY, ColumnType.AUTOINCREMENT);
		// An in-memory data base accepts the creation SQL of a primary key with autoincrement.
		SQLiteDatabase.create(null).execSQL("CREATE TABLE counter (" + key.getCreationSql() + ")");
		name.setCustomAdapter(new com.fendavan.es.common.db.IDescriptionCustomizer() {
			@Override
			public String customize(String description) {
				return description.toUpperCase();
			}
		});
		// With a customizer the value is upper-cased; a column without one returns it unchanged.
		assertEquals("ANA", name.convertBaseOnCustomAdapter("ana"));
		assertEquals("ana", new ColumnString("x", 3).convertBaseOnCustomAdapter("ana"));
	}

	@Test
	public void pendingRowsAreExtractedAndMarkedAsSentByTheAnswer() throws Exception {
		create();
		// The apostrophe in the name checks how extraction quotes text.
		scores.add(1, "O'Hara", 10);
		scores.add(2, "Luis", 30);
		assertTrue(helper.hasPendigRecords(helper.upload));
		UploadElement element = helper.upload.getSequence().nextElement();
		// The score element counts both new rows as waiting.
		assertEquals(2, element.getNbRowsToUpload());

		UploadableTableAdapter uploadable = new UploadableTableAdapter() {
			@Override public IColumn[] getUploadColumns() { return new IColumn[] {ScoreAdapter.ID, ScoreAdapter.NAME, ScoreAdapter.POINTS}; }
			@Override public IColumn[] getColumns() { return scores.getColumns(); }
			@Override public com.fendavan.es.common.db.model.ITable getTable() { return ScoreAdapter.TABLE; }
			@Override public SQLiteDatabase openDataBase() { return helper.openDataBase(); }
		};
		SQLiteDatabase db = helper.openDataBase();
		JSONArray rows = new BaseDataExtractor() {
			JSONArray extract(SQLiteDatabase db) throws Exception {
				// extractData reads the unsynced rows' upload columns into a JSONArray.
				return extractData("score", uploadable.getUploadColumns(), db, "synced = 0");
			}
		}.extract(db);
		db.close();
		assertEquals(2, rows.length());
		// The quote comes out doubled, and the points value is under the key "puntos" as the
		// string "10".
		assertEquals("O''Hara", rows.getJSONObject(0).getString("name"));
		assertEquals("10", rows.getJSONObject(0).getString("puntos"));

		// An answer keyed on puntos = 10 marks the first row sent, leaving one pending; the answer
		// for id 2 clears the rest.
		helper.processUploadAnswer(element, answer("score", "puntos", "10"));
		assertTrue(helper.hasPendigRecords(helper.upload));
		assertEquals(1, element.getNbRowsToUpload());
		helper.processUploadAnswer(answer("score", "id", "2"));
		assertFalse(helper.hasPendigRecords(helper.upload));
	}

	/**
	 * Builds an upload answer for one table, alias equal to its name, holding a single id list
	 * with one key and value.
	 */
	private static IUploadAnswer answer(final String table, final String key, final String value) {
		return new IUploadAnswer() {
			@Override public String getTableName() { return table; }
			@Override public String getTableAlias() { return table; }
			@Override public KeyValueList[] getIds() {
				KeyValueList ids = new KeyValueList();
				ids.add(new KeyValue(key, value));
				return new KeyValueList[] {ids};
			}
		};
	}
}

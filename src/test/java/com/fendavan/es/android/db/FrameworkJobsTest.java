/*
 * Exercises the framework's shared services as an application would use them. These are the file
 * helper that places data, log and synchronization files under external storage, the location
 * helper that keeps the best fix, the navigation trail, date and long-string utilities, and the
 * base record and list screens. Several helpers are singletons: a second createInstance returns
 * the first instance, so every test resets the registries before it starts. The screen tests pass
 * their content to activities through static fields, which are set before Robolectric builds each
 * activity. The list screen reads from a SQLite table built through the score adapter and the data
 * base versioner.
 */
package com.fendavan.es.android.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendavan.es.android.application.INavigable;
import com.fendavan.es.android.application.NavigationTrace;
import com.fendavan.es.android.application.activity.DescribableActivity;
import com.fendavan.es.android.application.activity.FendavanListActivity;
import com.fendavan.es.android.application.activity.ListableObjectActivity;
import com.fendavan.es.android.file.FileSystemHelper;
import com.fendavan.es.android.geolocation.ILocationConfig;
import com.fendavan.es.android.geolocation.LocationHelper;
import com.fendavan.es.android.view.adapter.BaseListAdapter;
import com.fendavan.es.common.db.DataBaseVersioner;
import com.fendavan.es.common.db.IDescribableAdapter;
import com.fendavan.es.common.db.IDescribableContent;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.file.FileAdapterBrocker;
import com.fendavan.es.common.file.IDownloadedFile;
import com.fendavan.es.common.util.LargeStringHelper;
import com.fendavan.es.common.util.StringReplacement;
import com.fendavan.es.common.util.date.BaseDateTools;
import com.fendavan.es.common.util.date.IDayLimits;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework's files, location, navigation, dates and base screens, used as a caller uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

	@Before
	public void freshRegistries() throws Exception {
		// Runs before every test so each test builds its own helper instances; without it, the
		// file helper made by one test, with its own name and folder, would be handed back to the
		// next.
		DataBaseTest.reset(DataBaseVersioner.class, AdapterBroker.class, FileSystemHelper.class, LocationHelper.class,
				NavigationTrace.class);
	}

	@Test
	public void filesGoToTheDataAndLogFoldersAndAreHandedOnForSynchronization() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// The name given here prefixes the folders and the log file: with Foo, the data folder is
		// FooDataBlock, the log folder is FooLog and the log file is Foo.log.
		FileSystemHelper files = FileSystemHelper.createInstance("Foo", storage);
		// A second createInstance ignores the new name and returns the first instance, which is
		// also the one the file adapter broker hands out.
		assertSame(files, FileSystemHelper.createInstance("Bar", storage));
		assertSame(files, FileAdapterBrocker.getFileAdaptor());
		assertEquals(new File(storage, "FooDataBlock"), files.getDataFilesDirectory());
		assertTrue(files.getLogDirectory().isDirectory());
		assertEquals("Foo.log", files.getLogFileName());

		// The file name joins the four parts in order: sync_complete_ + score_ + 0 + .txt gives
		// sync_complete_score_0.txt, which is the name the listing below reports.
		OutputStream out = FileAdapterBrocker.getFileAdaptor().getSynchronizationOutputStream("sync_complete_", "score_", 0, ".txt");
		out.write("[{\"id\":\"1\"}]".getBytes());
		out.close();
		IDownloadedFile[] downloaded = FileAdapterBrocker.getFileAdaptor().getDownloadedFiles();
		assertEquals(1, downloaded.length);
		assertEquals("sync_complete_score_0.txt", downloaded[0].getFileName());
		assertEquals("[{\"id\":\"1\"}]", new String(downloaded[0].getInputStream().readAllBytes()));
		// After delete, the file's input stream comes back null rather than throwing, so a caller
		// must check it before reading.
		downloaded[0].delete();
		assertNull(downloaded[0].getInputStream());

		// An empty synchronization file is enough to show that getCleanedDataFilesDirectory
		// empties the folder before returning it.
		files.getSynchronizationOutputStream("sync_complete_", "team_", 1, ".txt").close();
		assertEquals(0, files.getCleanedDataFilesDirectory().list().length);
		// dumpContent writes its first argument into a file inside the log folder, named by the
		// second argument plus .txt.
		files.dumpContent("respuesta", "trace");
		assertEquals("respuesta", new String(Files.readAllBytes(new File(files.getLogDirectory(), "trace.txt").toPath())));
		// Cleaning the log folder removes the folder itself, not only the files in it.
		files.cleanLogDirectory();
		assertFalse(new File(storage, "FooLog").exists());

		// A storage folder that is missing leaves the data folder unmade and nothing downloaded.
		DataBaseTest.reset(FileSystemHelper.class);
		assertEquals(0, FileSystemHelper.createInstance("Foo", new File(storage, "missing")).getDownloadedFiles().length);
	}

	/**
	 * Builds a configuration with zero minimum time, distance and timeout, so no interval or
	 * distance holds back a simulated fix and only the provider differs between calls.
	 */
	private static ILocationConfig config(final String provider) {
		return new ILocationConfig() {
			@Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
			@Override public int getMinTime() { return 0; }
			@Override public float getMinDistance() { return 0; }
			@Override public int getTimeOut() { return 0; }
			@Override public String getProvider() { return provider; }
			@Override public boolean isWarningProvider() { return false; }
		};
	}

	/**
	 * Feeds one fix with the given accuracy and time, then runs the main looper so the helper's
	 * listener has handled the fix before the caller asserts.
	 */
	private static void fix(LocationManager lm, String provider, float accuracy, long time) {
		Location location = new Location(provider);
		location.setAccuracy(accuracy);
		location.setTime(time);
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationKeepsTheBestFixOfTheConfiguredProvidersUntilStopped() {
		// Both location permissions are granted first, so asking the location manager for updates
		// doesn't fail for lack of permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		LocationHelper location = LocationHelper.getInstance();
		location.setConfig(config(ILocationConfig.PROVIDER_GPS));
		// Before any fix arrives, getLocation returns a default location with that fixed provider
		// string, not null.
		assertEquals("000.0000", location.getLocation().getProvider());

		fix(lm, "gps", 20, now);
		assertEquals(20, location.getLocation().getAccuracy(), 0);
		// Ignored: the configuration asks for GPS only, so a network fix is dropped even though it
		// is more accurate.
		fix(lm, "network", 1, now);
		assertEquals(20, location.getLocation().getAccuracy(), 0);
		// Accepted although it is one second older, because accuracy 5 beats the kept 20.
		fix(lm, "gps", 5, now - 1000);
		assertEquals(5, location.getLocation().getAccuracy(), 0);
		// Dropped: it has the same time as the kept fix but is less accurate.
		fix(lm, "gps", 50, now);
		assertEquals(5, location.getLocation().getAccuracy(), 0);
		// Accepted despite accuracy 50 against the kept 5, because it is 120000 ms (two minutes)
		// newer; at this gap, age outweighs accuracy.
		fix(lm, "gps", 50, now + 120000);
		assertEquals(now + 120000, location.getLocation().getTime());

		// After stopFind the helper no longer listens, so the fix at +130000 is not taken; setting
		// a configuration again starts listening, now to both providers.
		location.stopFind();
		fix(lm, "gps", 1, now + 130000);
		location.setConfig(config(ILocationConfig.PROVIDER_BOTH));
		assertEquals(now + 120000, location.getLocation().getTime());
		// With both providers configured, a network fix now replaces the GPS one, and
		// getLastKnownLocation reports it too.
		fix(lm, "network", 1, now + 140000);
		assertEquals("network", location.getLocation().getProvider());
		assertEquals("network", location.getLastKnownLocation().getProvider());
	}

	/** A screen of the caller, shown as one step of the navigation trail. */
	abstract static class Step implements INavigable {
		/**
		 * The view the trail text is written into; it is null for a step that shows no trail.
		 */
		final TextView view;

		Step(TextView view) { this.view = view; }

		@Override public TextView getNavigationTextView() { return view; }
		@Override public Context provideContext() { return RuntimeEnvironment.getApplication(); }
	}

	/**
	 * Each step kind only supplies the string resource shown as its name in the trail.
	 */
	static class Home extends Step {
		Home(TextView view) { super(view); }
		@Override public int getStepDescription() { return com.fendavan.es.android.canalstv.app.R.string.app_name; }
	}

	static class Account extends Step {
		Account(TextView view) { super(view); }
		@Override public int getStepDescription() { return com.fendavan.es.android.canalstv.app.R.string.login; }
	}

	static class Detail extends Step {
		Detail(TextView view) { super(view); }
		@Override public int getStepDescription() { return com.fendavan.es.android.canalstv.app.R.string.detail_user; }
	}

	@Test
	public void navigationTrailShowsTheStepsInTheLastView() {
		TextView first = new TextView(RuntimeEnvironment.getApplication());
		TextView last = new TextView(RuntimeEnvironment.getApplication());
		NavigationTrace trace = NavigationTrace.getInstance();
		// With true, a new trail starts with this step as its only entry.
		trace.setCurrentStep(new Home(first), true);
		// This step has no view, but it is still added to the trail; the text goes to first, the
		// only view so far.
		trace.setCurrentStep(new Account(null));
		Detail detail = new Detail(last);
		trace.setCurrentStep(detail);
		assertEquals("Streaming>Entrar", first.getText().toString());
		assertEquals("Streaming>Entrar>Detalle", last.getText().toString());

		// A step whose name is already on the trail moves to the end instead of being added twice,
		// so Streaming>Entrar>Detalle becomes Streaming>Detalle>Entrar.
		trace.setCurrentStep(new Account(null));
		assertEquals("Streaming>Detalle>Entrar", last.getText().toString());
		// stepEnded removes that step from wherever it sits and rewrites the remaining trail into
		// the view.
		trace.stepEnded(detail);
		assertEquals("Streaming>Entrar", last.getText().toString());
		// With true the trail restarts, so only the new step remains; it has no view, so its text
		// lands in last.
		trace.setCurrentStep(new Detail(null), true);
		assertEquals("Detalle", last.getText().toString());
	}

	@Test
	public void dayLimitsDatesAndLongStrings() {
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 17, 15, 30, 12);
		// getLimits gives midnight at the start of the given date's day, and an end exactly 24 *
		// 3600 * 1000 = 86400000 ms later.
		IDayLimits limits = BaseDateTools.getLimits(day.getTime());
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(limits.getStartLimit());
		assertEquals(17, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND));
		assertEquals(24L * 3600 * 1000, limits.getEndLimit() - limits.getStartLimit());
		// getDate takes a one-based month: 12 here is the same month as Calendar.DECEMBER above.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOfYear(BaseDateTools.getDate(2026, 12, 17)));

		// With one argument, isPastDate compares with today: yesterday counts as past and today
		// does not.
		assertTrue(BaseDateTools.isPastDate(BaseDateTools.getTestYesterday()));
		assertFalse(BaseDateTools.isPastDate(BaseDateTools.getTestToday()));
		// With two arguments, it checks whether the first date lies before the second.
		assertTrue(BaseDateTools.isPastDate(BaseDateTools.getDate(2025, 12, 31), BaseDateTools.getDate(2026, 1, 1)));
		assertFalse(BaseDateTools.isPastDate(BaseDateTools.getDate(2027, 1, 1), BaseDateTools.getDate(2026, 12, 31)));

		// System.out is swapped for a buffer to capture what showInStdout prints, and it is
		// restored in finally so later output is not swallowed even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Splits into chunks of 3 characters numbered from 1: seven characters give abc, def
			// and a shorter last chunk, g.
			LargeStringHelper.showInStdout("abcdefg", 3);
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break, so the check holds whatever separator println uses.
		assertArrayEquals(new String[] {"SubString (1): abc", "SubString (2): def", "SubString (3): g"},
				printed.toString().split("\\R"));
	}

	/**
	 * Gives the day of the year in the default time zone, so two dates can be compared without
	 * their time of day.
	 */
	private static int dayOfYear(java.util.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_YEAR);
	}

	/** The caller's record screen. */
	public static class Record extends DescribableActivity {
		/**
		 * Static because Robolectric creates the activity itself; the test sets the content before
		 * building it.
		 */
		static IDescribableContent content;
		LinearLayout layout;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// The layout must exist before loadContent, which puts the rows into whatever
			// getInsertionLayout returns.
			layout = new LinearLayout(this);
			setContentView(layout);
			loadContent();
		}

		@Override public LinearLayout getInsertionLayout() { return layout; }
		@Override public IDescribableContent getContent() { return content; }
		@Override public int getLabelStyle() { return android.R.style.TextAppearance_Small; }
		@Override public int getValueStyle() { return android.R.style.TextAppearance_Large; }
	}

	/** The caller's list of scores, searched by name. */
	public static class Scores extends ListableObjectActivity {
		/**
		 * Static for the same reason as the record content: both values are set before the
		 * activity is built.
		 */
		static ScoreAdapter adapter;
		static QueryCriterias search;
		/**
		 * The row object passed to onListableObecjClick, kept so the test can check which row was
		 * clicked.
		 */
		ListableObject clicked;

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			loadContent();
		}

		@Override public com.fendavan.es.common.db.model.IListable getAdapter() { return adapter; }
		@Override public int getLayoutId() { return android.R.layout.list_content; }
		@Override public QueryCriterias getCriterias() { return search; }
		/**
		 * No ordering is asked for, so rows come in whatever order the query returns.
		 */
		@Override public OrderBy getOrderBy() { return null; }
		@Override public int getLinesLayoutId() { return android.R.layout.simple_list_item_2; }
		@Override public int getIdTextViewId() { return 0; }
		@Override public int getDescription1TextViewId() { return android.R.id.text1; }
		@Override public int getDescription2TextViewId() { return android.R.id.text2; }
		@Override public int getLabelIdDescription1TextViewId() { return com.fendavan.es.android.canalstv.app.R.string.user; }
		@Override protected void onListableObecjClick(ListableObject object) { clicked = object; }
	}

	/** The caller's plain list, over the framework's list adapter. */
	public static class Names extends FendavanListActivity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// Rows use simple_list_item_1, and reactOnGetView writes each item into text1 with a
			// "> " prefix.
			BaseListAdapter names = new BaseListAdapter(this) {
				@Override public int getListLayoutId() { return android.R.layout.simple_list_item_1; }
				@Override public void reactOnGetView(Object item, View v) { ((TextView) v.findViewById(android.R.id.text1)).setText("> " + item); }
			};
			names.add("Ana");
			// The null item stays in the list; the test checks that its row ends up with empty
			// text rather than "> null".
			names.add(null);
			names.add("Luis");
			setListAdapter(names);
		}
	}

	/**
	 * Collects the text of a view tree depth first. A TextView gives its own text; any other view
	 * is treated as a ViewGroup, and its children's texts are joined with "|", with no separator
	 * before the first.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		android.view.ViewGroup group = (android.view.ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			all.append(all.length() == 0 ? "" : "|").append(texts(group.getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void baseScreensShowRecordsAndLists() throws Exception {
		// Four columns for the record screen; only done is left without a label.
		final ColumnString name = new ColumnString("name", 20);
		name.setLabel("Nombre");
		final ColumnDate day = new ColumnDate("day");
		day.setLabel("Fecha");
		final ColumnBoolean done = new ColumnBoolean("done");
		final ColumnInt points = new ColumnInt("points", 0);
		points.setLabel("Puntos");
		final IDescribableAdapter adapter = new IDescribableAdapter() {
			@Override public IColumn[] getColumns() { return new IColumn[] {name, day, done, points}; }
			@Override public ITable getTable() { return ScoreAdapter.TABLE; }
			@Override public Class<?> getModelClass() { return NoModelObject.class; }
		};
		Calendar date = Calendar.getInstance();
		date.set(2026, Calendar.DECEMBER, 17, 10, 0, 0);
		// The record's values are keyed by column name, with the date in milliseconds and the
		// boolean as 1.
		final NoModelObject record = new NoModelObject(null,
				new JSONObject().put("name", "Ana").put("day", date.getTimeInMillis()).put("done", 1).put("points", 12));
		Record.content = new IDescribableContent() {
			@Override public Object getTarget() { return record; }
			@Override public IDescribableAdapter getAdapter() { return adapter; }
		};
		Record screen = Robolectric.buildActivity(Record.class).setup().get();
		assertEquals(6, screen.layout.getChildCount());
		assertTrue(screen.layout.getChildAt(0) instanceof TableRow);
		// Only labelled columns are shown, so done is left out; each label carries a trailing
		// space, and the date is written as day-month-year with dashes.
		assertEquals("Nombre |Ana|Fecha |17-12-2026|Puntos |12", texts(screen.layout));

		// Deleting the file first leaves the score table holding only the three rows added below.
		DataBaseTest.Helper helper = new DataBaseTest.Helper();
		helper.getDBFile().delete();
		Scores.adapter = new ScoreAdapter(helper);
		DataBaseVersioner.getInstance().register(DataBaseTest.CONFIG);
		DataBaseVersioner.getInstance().register(Scores.adapter);
		// checkDB creates the tables of the registered objects, so both register calls must come
		// before it.
		helper.checkDB(DataBaseVersioner.getInstance());
		Scores.adapter.add(1, "Ana María", 10);
		Scores.adapter.add(2, "Luis", 7);
		Scores.adapter.add(3, "María", 4);
		Scores.search = new QueryCriterias();
		// The replacement turns Maria into María, and each token must match the name. So only the
		// first row, whose name holds both tokens, matches; the third row holds just one.
		Scores.search.addLikeOnTokenCtriteria(ScoreAdapter.NAME, "Maria Ana",
				new StringReplacement[] {new StringReplacement("Maria", "María")});
		Scores scores = Robolectric.buildActivity(Scores.class).setup().get();
		ListView list = scores.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// text1 shows the description-1 column, prefixed by the label resource given in
		// getLabelIdDescription1TextViewId.
		assertEquals("Usuario: Ana María", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// Clicking the first row passes its ListableObject to onListableObecjClick, and its id
		// comes back as the string form of the id column.
		shadowOf(list).performItemClick(0);
		assertEquals("1", scores.clicked.getId());

		ListView names = Robolectric.buildActivity(Names.class).setup().get().getListView();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			shown.add(((TextView) names.getAdapter().getView(i, null, names).findViewById(android.R.id.text1)).getText().toString());
		}
		assertEquals("[> Ana, , > Luis]", shown.toString());
	}
}

/*
 * Drives the bus search screen BusOnline under Robolectric through its online and offline line,
 * station and station-to-station searches, its name suggestions and its search history. Each test
 * first stores a city through open, which, for offline cases, also copies that city's test
 * database into GloableData.busDbDir. search then fills fields, clicks a button and passes the
 * started intent to results, which builds the result screen and waits until it shows a list, an
 * empty panel or a dialog. rows, suggestions and historyShown read the rendered texts back for the
 * assertions, and dialog ignores progress dialogs so that only real answers count.
 */
package cc.etouch.etravel.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.myPreferences;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.stubs.Data;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BusSearchTest extends AppTestCase {

	/** BusOnline with the city already chosen, its offline DB in place when asked. */
	static ActivityController<BusOnline> open(String name, String code, boolean db) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Both preferences are written before the activity is built below, so the screen starts
		// with this city already chosen.
		myPreferences.getInstance(ctx).setNowCityName(name);
		myPreferences.getInstance(ctx).setNowCityUrl(code);
		if (db) {
			// The target path joins busDbDir and the file name with no separator, so busDbDir must
			// end with one. Code 0101 copies bus_0101.db from the test data to city0101.db.
			// Files.copy with no options throws if the target file already exists.
			new File(GloableData.busDbDir).mkdirs();
			Files.copy(Data.file("bus_" + code + ".db").toPath(), new File(GloableData.busDbDir + "city" + code + ".db").toPath());
		}
		// Returns the controller rather than the activity, so a test can drive later lifecycle
		// steps such as pause and resume.
		return opened(Robolectric.buildActivity(BusOnline.class));
	}

	/** Types into the fields and clicks the button; the screen it starts, with its results shown. */
	static Activity search(Activity a, int button, Object... fieldsAndTexts) throws Exception {
		// fieldsAndTexts alternates a view id and its text, so its length must be even; an odd
		// length reads past the end and throws ArrayIndexOutOfBoundsException. For example,
		// (search_station_start, "公主坟", search_station_end, "西单") fills two fields.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			((TextView) a.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
		}
		a.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each search sees only the
		// screen its own click started. If the click started nothing, results gets null and fails
		// on getComponent.
		return results(shadowOf(a).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static Activity results(Intent in) throws Exception {
		// The class is loaded by the name in the intent's component, so results works for any
		// result screen without the caller naming it.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(in.getComponent().getClassName());
		Activity r = Robolectric.buildActivity(c, in).setup().get();
		ListView list = r.findViewById(R.id.ListView01);
		View none = r.findViewById(R.id.ScrollView01);
		// Searches answer asynchronously, and this wait ends on whichever of the three outcomes
		// appears first: an adapter on ListView01, the ScrollView01 empty panel made visible, or
		// an alert such as the no-network message or the offline change question.
		idleUntil(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE || dialog() != null);
		return r;
	}

	/** The texts of the list's rows, the given views of a row joined by " | ". */
	static List<String> rows(Activity r, int... ids) {
		ListView list = r.findViewById(R.id.ListView01);
		List<String> rows = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, so the texts are what
			// the adapter renders now. A list with no adapter yet yields an empty result.
			View row = ad.getView(i, null, list);
			String s = "";
			for (int id : ids) {
				// The first id adds no separator. With the number and station ids, the first row
				// reads "0 | 老山公交场站".
				s += (s.isEmpty() ? "" : " | ") + ((TextView) row.findViewById(id)).getText();
			}
			rows.add(s);
		}
		return rows;
	}

	static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; a loading spinner
		// therefore never ends a wait. A dialog that is no longer showing also counts as none.
		return d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? (AlertDialog) d : null;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, and throws
		// NoSuchFieldException for an absent name. setAccessible lets the test read the field even
		// when it is not public.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The rows of the history dialog last shown. */
	static List<String> historyShown() {
		ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items go through String.valueOf, so a null item reads as "null" rather than
			// throwing.
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	@Test
	public void onlineLineSearchShowsBothDirections() throws Exception {
		BusOnline a = open("北京", "0101", false).get();
		// The line-type button switches the form to the line panel; the two visibility checks
		// confirm that only one panel is shown.
		a.findViewById(R.id.bus_main_line_type_Button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bus_main_line_search_LinearLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bus_main_s_s_search_LinearLayout).getVisibility());
		Activity r = search(a, R.id.search_line_btn, R.id.search_line_num, "1");
		assertEquals("1路", text(r, R.id.search_line_name));
		assertEquals("老山公交场站开往大北窑", text(r, R.id.search_line_note_TextView));
		List<String> up = rows(r, R.id.search_line_item_station_number, R.id.search_line_item_station_TextView);
		assertEquals(13, up.size());
		assertEquals("0 | 老山公交场站", up.get(0));
		// The down-direction button swaps the list on the same screen, so the first stop becomes
		// the former last stop.
		r.findViewById(R.id.search_line_xiaxing_Button).performClick();
		assertEquals("大北窑开往老山公交场站", text(r, R.id.search_line_note_TextView));
		assertEquals("0 | 大北窑", rows(r, R.id.search_line_item_station_number, R.id.search_line_item_station_TextView).get(0));
		ListView list = r.findViewById(R.id.ListView01);
		// Position 6 is the seventh stop of the down direction, and its name reaches SearchStation
		// as the stationName extra.
		list.performItemClick(null, 6, 6);
		Intent in = shadowOf(r).getNextStartedActivity();
		assertEquals(SearchStation.class.getName(), in.getComponent().getClassName());
		assertEquals("西单", in.getStringExtra("stationName"));
	}

	@Test
	public void onlineStationSearchListsLinesThatOpenTheLine() throws Exception {
		BusOnline a = open("北京", "0101", false).get();
		Activity r = search(a, R.id.search_s_btn, R.id.search_s_name, "西单");
		assertEquals(List.of("1路", "5路", "52路"), rows(r, R.id.s_result_item_content));
		((ListView) r.findViewById(R.id.ListView01)).performItemClick(null, 1, 1);
		// Position 1 is the second line, 5路, and the line screen it starts is loaded and awaited
		// like any search result.
		Activity line = results(shadowOf(r).getNextStartedActivity());
		assertEquals("5路", text(line, R.id.search_line_name));
		assertEquals("德胜门", rows(line, R.id.search_line_item_station_TextView).get(0));
	}

	@Test
	public void onlineStationToStationGivesDirectLinesElseChanges() throws Exception {
		BusOnline a = open("北京", "0101", false).get();
		Activity r = search(a, R.id.search_ss_btn, R.id.search_station_start, "公主坟", R.id.search_station_end, "西单");
		assertEquals(List.of("1路 直达 | 在公主坟上车,坐1路\n经4站,在西单下车", "52路 直达 | 在公主坟上车,坐52路\n经4站,在西单下车"),
				rows(r, R.id.s_s_result_item_title, R.id.s_s_result_item_content));
		// These stations share no line, so each row is a change. The first row rides 6 stops to
		// 西单, then 2 more on 5路; the second rides 7 stops to 天安门西, then 1.
		r = search(a, R.id.search_ss_btn, R.id.search_station_start, "老山公交场站", R.id.search_station_end, "前门");
		assertEquals(List.of("1路 换乘 5路 | 在老山公交场站上车,坐1路\n经6站,在西单换乘5路\n经2站,在前门下车",
				"1路 换乘 5路 | 在老山公交场站上车,坐1路\n经7站,在天安门西换乘5路\n经1站,在前门下车"),
				rows(r, R.id.s_s_result_item_title, R.id.s_s_result_item_content));
	}

	@Test
	public void onlineSearchesRefuseEmptyFieldsAndShowNotFoundLoopAndNoNetwork() throws Exception {
		BusOnline a = open("上海", "0201", false).get();
		// With both fields empty, only the start field is flagged; the end field gets its error
		// only after the start is filled.
		a.findViewById(R.id.search_ss_btn).performClick();
		assertEquals("不能为空", ((TextView) a.findViewById(R.id.search_station_start)).getError().toString());
		((TextView) a.findViewById(R.id.search_station_start)).setText("静安寺");
		a.findViewById(R.id.search_ss_btn).performClick();
		assertEquals("不能为空", ((TextView) a.findViewById(R.id.search_station_end)).getError().toString());
		((TextView) a.findViewById(R.id.search_line_num)).setText("  ");
		a.findViewById(R.id.search_line_btn).performClick();
		assertEquals("不能为空", ((TextView) a.findViewById(R.id.search_line_num)).getError().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		Activity r = search(a, R.id.search_line_btn, R.id.search_line_num, "1");
		assertEquals(View.VISIBLE, r.findViewById(R.id.ScrollView01).getVisibility());
		assertEquals("没有找到“1”的公交信息", text(r, R.id.listNull_TextView));
		r.findViewById(R.id.listNull_Button).performClick();
		assertTrue(r.isFinishing());
		r = search(a, R.id.search_ss_btn, R.id.search_station_start, "中山公园", R.id.search_station_end, "十六铺");
		assertEquals("没有找到从中山公园到十六铺的公交方案", text(r, R.id.listNull_TextView));

		r = search(a, R.id.search_line_btn, R.id.search_line_num, "11");
		assertEquals("环线", text(r, R.id.search_line_note_TextView));
		assertEquals(View.GONE, r.findViewById(R.id.search_line_shang_xia_xing_LinearLayout).getVisibility());
		assertEquals(List.of("老西门", "小南门", "十六铺", "豫园&城隍庙", "老西门"), rows(r, R.id.search_line_item_station_TextView));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the station search shows an alert, which also ends the wait in
		// results.
		shadowOf(cm).setActiveNetworkInfo(null);
		r = search(a, R.id.search_s_btn, R.id.search_s_name, "静安寺");
		assertEquals("网络不可用,请检查网络设置后再试", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
		assertTrue(r.isFinishing());
	}

	@Test
	public void offlineSearchesReadTheCityDb() throws Exception {
		// Passing true copies the city database; the lixian buttons search that database.
		BusOnline a = open("北京", "0101", true).get();
		Activity r = search(a, R.id.search_line_lixian_btn, R.id.search_line_num, "52");
		assertEquals("52路", text(r, R.id.search_line_name));
		List<String> stops = rows(r, R.id.search_line_item_station_TextView);
		assertEquals(List.of("公主坟", "军事博物馆", "木樨地", "复兴门", "西单", "天安门东", "东单", "建国门", "北京站"), stops);
		((ListView) r.findViewById(R.id.ListView01)).performItemClick(null, 4, 4);
		// Position 4 is 西单, the fifth stop, and the station screen it opens lists the lines
		// through it in the database's order.
		Activity s = results(shadowOf(r).getNextStartedActivity());
		assertEquals(List.of("5路", "52路", "1路"), rows(s, R.id.s_result_item_content));
		((ListView) s.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
		// Position 0 is 5路, whose line has 10 stops in the database.
		assertEquals(10, rows(results(shadowOf(s).getNextStartedActivity()), R.id.search_line_item_station_TextView).size());

		// Offline station-to-station rows are titled 方案 with an index starting at 0, and each has
		// one short sentence per plan.
		r = search(a, R.id.search_ss_lixian_btn, R.id.search_station_start, "公主坟", R.id.search_station_end, "西单");
		assertEquals(List.of("方案0 | 在公主坟坐1路,到西单下", "方案1 | 在公主坟坐52路,到西单下"),
				rows(r, R.id.s_s_result_item_title, R.id.s_s_result_item_content));
	}

	@Test
	public void offlineStationToStationOffersChangesWhenNoDirectLine() throws Exception {
		BusOnline a = open("北京", "0101", true).get();
		// results returned as soon as the question dialog showed, so the list is awaited
		// separately after the positive answer.
		Activity r = search(a, R.id.search_ss_lixian_btn, R.id.search_station_start, "老山公交场站", R.id.search_station_end, "前门");
		assertEquals("没有直达线路,是否查询换乘方案?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = r.findViewById(R.id.ListView01);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(List.of("方案0 | 在1路西单下,坐5路到前门", "方案1 | 在1路天安门西下,坐5路到前门"),
				rows(r, R.id.s_s_result_item_title, R.id.s_s_result_item_content));

		// 外滩 is not in this city's database, so confirming the question still ends in the empty
		// panel.
		r = search(a, R.id.search_ss_lixian_btn, R.id.search_station_start, "老山公交场站", R.id.search_station_end, "外滩");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View none = r.findViewById(R.id.ScrollView01);
		idleUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有找到从老山公交场站到外滩的公交方案", text(r, R.id.listNull_TextView));

		r = search(a, R.id.search_ss_lixian_btn, R.id.search_station_start, "五棵松", R.id.search_station_end, "前门");
		// The negative answer finishes the result screen without searching for changes.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		assertTrue(r.isFinishing());
		// the same search again, left with Back before it ends: its answer asks nothing of the closed screen
		a.findViewById(R.id.search_ss_lixian_btn).performClick();
		ActivityController<SearchStationToStation_lixian> left = Robolectric.buildActivity(SearchStationToStation_lixian.class,
				shadowOf(a).getNextStartedActivity());
		// The screen is only created, not fully set up, before Back is pressed.
		settled(() -> left.create().get().onBackPressed());
		assertNull(dialog());
		// A later offline station search still works and names the missing station in the empty
		// panel.
		r = search(a, R.id.search_s_lixian_btn, R.id.search_s_name, "外滩");
		assertEquals("没有找到“外滩”的公交信息", text(r, R.id.listNull_TextView));
	}

	@Test
	public void fieldsSuggestNamesFromTheCityDb() throws Exception {
		BusOnline a = open("北京", "0101", true).get();
		// Suggestions are checked only once BusOnline has filled notice_base_stations from the
		// city database. A reflection failure counts as not ready yet.
		idleUntil(() -> {
			try {
				return !((List<?>) field(a, "notice_base_stations")).isEmpty();
			} catch (Exception e) {
				return false;
			}
		});
		AutoCompleteTextView line = a.findViewById(R.id.search_line_num);
		line.setText("5");
		idleUntil(() -> line.getAdapter().getCount() > 0);
		assertEquals(List.of("5路", "52路"), suggestions(line));
		line.setText("52");
		// The row view built through getView shows the same name in
		// autoCompleteTextView_row_TextView as getItem returns.
		idleUntil(() -> line.getAdapter().getCount() == 1);
		assertEquals("52路", ((TextView) line.getAdapter().getView(0, null, null).findViewById(R.id.autoCompleteTextView_row_TextView)).getText().toString());
		AutoCompleteTextView end = a.findViewById(R.id.search_station_end);
		// a whole name first, then a shorter text with the same first character
		end.setText("天安门东");
		idleUntil(() -> end.getAdapter().getCount() == 1);
		end.setText("天安门");
		// The shorter text must widen the matches to two again, in the order 天安门西 then 天安门东,
		// rather than keep the single match from before.
		idleUntil(() -> end.getAdapter().getCount() == 2);
		assertEquals(List.of("天安门西", "天安门东"), suggestions(end));
	}

	static List<String> suggestions(AutoCompleteTextView v) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Items are cast to String, so an adapter holding anything else would throw
			// ClassCastException here.
			s.add((String) v.getAdapter().getItem(i));
		}
		return s;
	}

	@Test
	public void historyOffersEarlierSearchesOfTheCity() throws Exception {
		ActivityController<BusOnline> c = open("北京", "0101", false);
		BusOnline a = c.get();
		search(a, R.id.search_line_btn, R.id.search_line_num, "5");
		search(a, R.id.search_s_btn, R.id.search_s_name, "西单");
		search(a, R.id.search_ss_btn, R.id.search_station_start, "公主坟", R.id.search_station_end, "西单");
		// Each of the three searches adds one history row for 北京, so the test waits until the
		// history database holds three before going on.
		idleUntil(() -> {
			HistoryDbManager db = new HistoryDbManager(a);
			db.open();
			Cursor cur = db.getBus("北京");
			int n = cur.getCount();
			cur.close();
			db.close();
			return n == 3;
		});
		// After pause and resume the test expects one entry in each of the three history lists.
		c.pause().resume();
		idleUntil(() -> {
			try {
				return ((List<?>) field(a, "bus_ss_history")).size() == 1 && ((List<?>) field(a, "bus_station_history")).size() == 1
						&& ((List<?>) field(a, "bus_line_history")).size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		a.findViewById(R.id.bus_main_s_s_history_Button).performClick();
		assertEquals(List.of("公主坟-->西单"), historyShown());
		((TextView) a.findViewById(R.id.search_station_start)).setText("");
		Dialog d = ShadowDialog.getLatestDialog();
		// Picking the entry "公主坟-->西单" fills the start field again, even though it was cleared,
		// and closes the dialog.
		listIn(d.getWindow().getDecorView()).performItemClick(null, 0, 0);
		assertEquals("公主坟", text(a, R.id.search_station_start));
		assertFalse(d.isShowing());
		a.findViewById(R.id.bus_main_line_history_Button).performClick();
		assertEquals(List.of("5"), historyShown());
		a.findViewById(R.id.bus_main_station_history_Button).performClick();
		assertEquals(List.of("西单"), historyShown());
	}

}

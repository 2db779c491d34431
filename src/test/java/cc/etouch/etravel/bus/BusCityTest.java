/*
 * Tests the bus city picker opened from BusOnline. The city list fetched from the replacement
 * server is shown by province and stored, and picking a city updates BusOnline's title and button
 * and saves its code. A city's offline DB can be downloaded, which then enables the offline
 * searches and suggestions, while a failed download leaves no file. A stored list is reused until
 * it is four hours old or refreshed from the menu. The helpers hand the picker's result back to
 * BusOnline themselves, since Robolectric does not deliver results between activities on its own.
 */
package cc.etouch.etravel.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.CityBean;
import cc.etouch.etravel.bus.common.myPreferences;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myProgressDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.stubs.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BusCityTest extends AppTestCase {

	/** Opens the city picker from the switch-city button and waits for its list. */
	static SelectCityActivity openPicker(BusOnline a) throws Exception {
		a.findViewById(R.id.bus_main_switch_city_Button).performClick();
		// The intent comes from the shadow and is used to build the picker, so the picker runs
		// with exactly the extras BusOnline sent.
		Intent in = shadowOf(a).getNextStartedActivity();
		SelectCityActivity s = Robolectric.buildActivity(SelectCityActivity.class, in).setup().get();
		ExpandableListView list = s.findViewById(R.id.ExpandableListView01);
		idleUntil(() -> list.getExpandableListAdapter() != null);
		return s;
	}

	/** The provinces and their cities as the picker shows them: "province: city (content)". */
	static List<String> shown(SelectCityActivity s) {
		ExpandableListView list = s.findViewById(R.id.ExpandableListView01);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			String p = text(ad.getGroupView(g, true, null, list), R.id.TextView01);
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View row = ad.getChildView(g, c, false, null, list);
				// Each child row reads as name and content text, with 下载 added when its download
				// icon is visible, for example 北京: 北京 (4条线路, 26个站点) 下载.
				rows.add(p + ": " + text(row, R.id.TextView01) + " (" + text(row, R.id.TextView02) + ")"
						+ (row.findViewById(R.id.ImageView01).getVisibility() == View.VISIBLE ? " 下载" : ""));
			}
		}
		return rows;
	}

	/** Taps a city (group g, child c) and hands the picker's result back to BusOnline. */
	static void pick(BusOnline a, SelectCityActivity s, int g, int c) {
		ExpandableListView list = s.findViewById(R.id.ExpandableListView01);
		list.expandGroup(g);
		// The packed child position becomes the flat position that performItemClick needs, which
		// counts the group headers and expanded children above it; the group is expanded first so
		// the child has a flat position at all.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		assertTrue(s.isFinishing());
		// receiveResult delivers the picker's result code and intent to BusOnline's
		// onActivityResult, as the framework would.
		shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	static int storedCities() {
		HistoryDbManager db = new HistoryDbManager(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.getBusCity();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void chooseCityShowsItAndKeepsTheList() throws Exception {
		BusOnline a = Robolectric.buildActivity(BusOnline.class).setup().get();
		assertEquals("公交查询 - 无", a.getTitle().toString());
		SelectCityActivity s = openPicker(a);
		assertEquals(List.of("北京: 北京 (4条线路, 26个站点) 下载", "上海: 上海 (3条线路, 12个站点)"), shown(s));
		// Opening the picker has stored both cities fetched from the server.
		assertEquals(2, storedCities());
		pick(a, s, 1, 0);
		assertEquals("公交查询 - 上海", a.getTitle().toString());
		assertEquals("切换城市(当前:上海)", text(a.getWindow().getDecorView(), R.id.bus_main_switch_city_Button));
		// 上海 has no downloaded DB, so the offline line search stays disabled.
		assertFalse(a.findViewById(R.id.search_line_lixian_btn).isEnabled());
		assertEquals("0201", myPreferences.getInstance(a).getNowCityUrl());
	}

	@Test
	public void downloadCityDbEnablesOfflineSearch() throws Exception {
		BusOnline a = Robolectric.buildActivity(BusOnline.class).setup().get();
		SelectCityActivity s = openPicker(a);
		ExpandableListView list = s.findViewById(R.id.ExpandableListView01);
		// Clicking the download icon of the first city, 北京, asks before it downloads.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.ImageView01).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载北京的离线公交数据?下载后可离线查询,输入时有提示", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "下载完毕".equals(ShadowToast.getTextOfLatestToast()));
		myProgressDialog progress = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof myProgressDialog) {
				progress = (myProgressDialog) d;
			}
		}
		assertFalse(progress.isShowing());
		// The progress dialog is dismissed after the download, but its text keeps the last value,
		// 100.00%.
		assertEquals("100.00%", text(progress.getWindow().getDecorView(), R.id.my_progress_dialog_progress_TextView));
		File db = new File(GloableData.busDbDir + "city0101.db");
		// The saved DB has the same length as the stub file, and no .temp file is left beside it.
		assertEquals(Data.file("bus_0101.db").length(), db.length());
		assertFalse(new File(GloableData.busDbDir + "city0101.db.temp").exists());
		// typed before the city's names are loaded: those typed after them are still suggested
		AutoCompleteTextView line = a.findViewById(R.id.search_line_num);
		line.setText("5");
		// settled runs the pick and joins the thread that loads the city's names, together with
		// whatever that thread posts.
		settled(() -> pick(a, s, 0, 0));
		assertEquals("公交查询 - 北京", a.getTitle().toString());
		assertTrue(a.findViewById(R.id.search_line_lixian_btn).isEnabled());
		assertTrue(a.findViewById(R.id.search_s_lixian_btn).isEnabled());
		assertTrue(a.findViewById(R.id.search_ss_lixian_btn).isEnabled());
		line.setText("52");
		// Typing 52 after the load must narrow the loaded names to a single suggestion.
		idleUntil(() -> line.getAdapter().getCount() == 1);
		assertEquals(List.of("52路"), BusSearchTest.suggestions(line));
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		// The replacement server does not serve this stored DB URL, and a fresh list time keeps
		// the picker from fetching again, so the download fails.
		storeNanjing("http://bus.example/etravel/data/busdb/city1201.db");
		myPreferences.getInstance(RuntimeEnvironment.getApplication()).setBusCityTime(System.currentTimeMillis());
		SelectCityActivity s = openPicker(Robolectric.buildActivity(BusOnline.class).setup().get());
		ExpandableListView list = s.findViewById(R.id.ExpandableListView01);
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.ImageView01).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(GloableData.busDbDir + "city1201.db").exists());
		assertFalse(new File(GloableData.busDbDir + "city1201.db.temp").exists());
	}

	@Test
	public void storedListIsUsedUntilFourHoursOldOrRefreshed() throws Exception {
		storeNanjing("");
		myPreferences p = myPreferences.getInstance(RuntimeEnvironment.getApplication());
		// A list time of now makes the stored one-city list fresh, so the picker shows it without
		// fetching.
		p.setBusCityTime(System.currentTimeMillis());
		BusOnline a = Robolectric.buildActivity(BusOnline.class).setup().get();
		SelectCityActivity s = openPicker(a);
		assertEquals(List.of("江苏: 南京 ()"), shown(s));
		// The refresh menu item fetches the server's two cities even though the stored list is
		// fresh.
		shadowOf(s).clickMenuItem(R.id.refresh_item);
		idleUntil(() -> shown(s).size() == 2);
		assertEquals("北京: 北京 (4条线路, 26个站点) 下载", shown(s).get(0));

		storeNanjing("");
		// Five hours back is past the four-hour limit, so the picker still shows the stored list
		// at once but refreshes in the background, which updates the time and stores the two
		// server cities.
		long old = System.currentTimeMillis() - 5 * 3600 * 1000L;
		p.setBusCityTime(old);
		assertEquals(List.of("江苏: 南京 ()"), shown(openPicker(a)));
		idleUntil(() -> p.getBusCityTime() != old);
		assertEquals(2, storedCities());
	}

	/** Stores one city, 南京, as the city list the picker shows, with the DB URL given. */
	static void storeNanjing(String dbPath) {
		HistoryDbManager db = new HistoryDbManager(RuntimeEnvironment.getApplication());
		db.open();
		// InitTableBusCity runs before the insert, so 南京 is the only city stored.
		db.InitTableBusCity();
		CityBean nj = new CityBean();
		nj.S_name = "南京";
		nj.S_code = "1201";
		nj.S_dbPath = dbPath;
		db.insertToBusCity("江苏", nj);
		db.close();
	}
}

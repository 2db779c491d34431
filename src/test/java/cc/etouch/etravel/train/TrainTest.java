/*
 * Drives the train search screens under Robolectric against the offline timetable database that
 * unpack() puts in place. Each test follows a search from its form through the result list to the
 * screen it opens. The next screen is always built from the intent the previous activity started
 * last, so every step must follow the click that queued it. Result lists fill asynchronously, so
 * checks wait with idleUntil before asserting. Two tests run the lifecycle with offTheMainThread
 * to check the list before its results arrive. Every test except the missing-database one unpacks
 * its own data first.
 */
package cc.etouch.etravel.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.StartActivity;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.HistoryDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The train timetable screens on the shipped offline database. */
public class TrainTest extends AppTestCase {

	/** Builds the activity that the given one started last, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be picked up only once; if nothing was started the result is null and
		// getComponent fails.
		Intent in = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, so the caller's assigned type fixes T; a
		// mismatch surfaces as a ClassCastException at the call site.
		Class<T> c = (Class<T>) Class.forName(in.getComponent().getClassName());
		// The same intent is passed on so that extras such as tag or lineName reach the new
		// activity; setup() takes it through create, start, resume and visible.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/**
	 * Opens the search form for one tag, and with a non-zero field also types text into it and
	 * clicks button. That click queues the result screen's intent on the returned activity for
	 * next() to pick up.
	 */
	static Train_SearchActivity search(String tag, int field, String text, int button) throws Exception {
		Train_SearchActivity a = opened(Robolectric.buildActivity(Train_SearchActivity.class,
				new Intent().putExtra("tag", tag))).get();
		// 0 is never a real view id, so it means no input; text and button are then ignored.
		if (field != 0) {
			((EditText) a.findViewById(field)).setText(text);
			a.findViewById(button).performClick();
		}
		return a;
	}

	/**
	 * True when v and every View ancestor are VISIBLE, up to the topmost View, the one whose
	 * parent is not a View.
	 */
	static boolean shown(View v) {
		// The walk climbs only while each view is VISIBLE, so an INVISIBLE or GONE ancestor ends
		// it with false: a layout hidden by its parent does not count as shown.
		for (; v != null && v.getVisibility() == View.VISIBLE; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			// Reaching a view with a non-View parent means the whole chain was visible.
			if (!(v.getParent() instanceof View)) {
				return true;
			}
		}
		// Also the answer for a null v, as when findViewById finds nothing.
		return false;
	}

	@Test
	public void firstStartUnpacksTheDatabaseAndAgainWhenItIsGone() throws Exception {
		File db = new File(GloableData.trainDbDir);
		// the DB update offer, checked alongside the unpacking, would race the progress dialog to be the latest
		myPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoUpdate(false);
		// Two rounds: a fresh start, then a start after round one deleted the file, showing that a
		// missing file alone makes the start screen unpack again.
		for (int start = 0; start < 2; start++) {
			Robolectric.buildActivity(StartActivity.class).setup();
			// Both conditions must hold before asserting, so neither an existing file with the
			// dialog still open nor a closed dialog without the file passes.
			idleUntil(() -> db.exists() && !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(db.exists());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Leaves the next round with no database.
			db.delete();
		}
	}

	@Test
	public void menuOpensTheSearches() throws Exception {
		TrainActivity a = Robolectric.buildActivity(TrainActivity.class).setup().get();
		// The five rows in display order; the index i in the loop below relies on it.
		assertEquals(List.of("站站查询", "车次查询", "车站查询", "余票查询", "代售点查询"),
				rows(a.getListView(), R.id.train_item_TextView));
		String[] tags = { "ss", "line", "station" };
		// Rows 0 to 2 share Train_SearchActivity and differ only by the tag extra; rows 3 and 4
		// open their own screens without a tag, hence null.
		for (int i = 0; i < 5; i++) {
			shadowOf(a.getListView()).performItemClick(i);
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(i < 3 ? Train_SearchActivity.class.getName() : i == 3
					? Train_YupiaoSearchActivity.class.getName() : Train_TicketSearchActivity.class.getName(),
					in.getComponent().getClassName());
			assertEquals(i < 3 ? tags[i] : null, in.getStringExtra("tag"));
		}
	}

	@Test
	public void stationToStationFiltersSortsAndShowsEmptyResult() throws Exception {
		unpack();
		// Field 0 opens the form without typing, so the empty-input toast is checked first.
		Train_SearchActivity s = search("ss", 0, null, 0);
		s.findViewById(R.id.train_search_ss_search_Button).performClick();
		assertEquals("请输入出发站", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.train_search_ss_startStation_EditText)).setText("上海");
		((EditText) s.findViewById(R.id.train_search_ss_endStation_EditText)).setText("北京");
		// The swap exchanges the two fields, so the search runs from 北京 to 上海, matching the title
		// below; the later swap turns it back.
		s.findViewById(R.id.switch_city_Button).performClick();
		s.findViewById(R.id.train_search_ss_search_Button).performClick();
		// Built from the queued intent instead of with next(), so the lifecycle steps can be run
		// one at a time.
		ActivityController<Train_StationToStationActivity> c = Robolectric.buildActivity(
				Train_StationToStationActivity.class, shadowOf(s).getNextStartedActivity());
		// the search ends before the screen is drawn: until its result reaches the main thread, the
		// list view and its adapter agree on the rows
		offTheMainThread(() -> c.create().start().postCreate(null).resume());
		ListView list = c.get().findViewById(R.id.ListView01);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// visible() attaches the window; after that, the result reaching the main thread fills the
		// list and title.
		Train_StationToStationActivity a = c.visible().get();
		TextView title = a.findViewById(R.id.train_stationTostation_title_TextView);
		// The title stays empty until the result is applied, so a non-empty title marks the load
		// as done.
		idleUntil(() -> title.length() > 0);
		assertEquals("北京到上海共5趟列车", title.getText().toString());
		assertEquals(List.of("G101", "D301", "T109", "Z13", "1461"),
				rows(list, R.id.train_stationtostation_item_lineId_TextView));
		// A null convertView makes the adapter inflate a fresh row, here row 0, the G101 train.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("07:00", text(row, R.id.train_stationtostation_item_startTime_TextView));
		assertEquals("11:55", text(row, R.id.train_stationtostation_item_endTime_TextView));
		assertEquals("上海虹桥", text(row, R.id.train_stationtostation_item_lastStation_TextView));

		// a row tapped before the sorted list is shown opens the train that it shows
		offTheMainThread(() -> choose(a.findViewById(R.id.train_stationTostation_sort_Button), 1));
		// Position 1 is tapped while the unsorted order is still shown, so D301, second in that
		// order, must be the train opened.
		list.performItemClick(null, 1, 1);
		assertEquals("D301", shadowOf(a).getNextStartedActivity().getStringExtra("lineName"));
		// Sort option 1 orders by start time ascending.
		List<String> early = List.of("07:00", "11:00", "19:00", "19:33", "21:00");
		idleUntil(() -> rows(list, R.id.train_stationtostation_item_startTime_TextView).equals(early));
		assertEquals(early, rows(list, R.id.train_stationtostation_item_startTime_TextView));
		// Filter option 1 leaves one train, and the button takes the chosen filter's label.
		choose(a.findViewById(R.id.train_stationTostation_selectConditions_Button), 1);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("北京到上海共1趟列车", title.getText().toString());
		assertEquals("普通车(纯数字)", ((TextView) a.findViewById(R.id.train_stationTostation_selectConditions_Button)).getText());
		// Option 7 also leaves one train, so the wait checks the first row's id, T109, rather than
		// the count, which is 1 both before and after.
		choose(a.findViewById(R.id.train_stationTostation_selectConditions_Button), 7);
		idleUntil(() -> "T109".equals(rows(list, R.id.train_stationtostation_item_lineId_TextView).get(0)));
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The details intent carries the searched start station along with the line name.
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("T109", details.getStringExtra("lineName"));
		assertEquals("北京", details.getStringExtra("startStation"));

		// Direction matters: no train runs from 上海 to 北京 here.
		s.findViewById(R.id.switch_city_Button).performClick();
		// After swapping back, the search runs from 上海 to 北京, which no train in the data does.
		s.findViewById(R.id.train_search_ss_search_Button).performClick();
		Train_StationToStationActivity none = next(s);
		// The empty layout counts only once it and all its parents are visible.
		idleUntil(() -> shown(none.findViewById(R.id.train_stationTostation_listNull_LinearLayout)));
		assertEquals("没有找到从上海到北京的列车", text(none.findViewById(R.id.LinearLayout01), R.id.train_stationTostation_listNull_TextView));
		// The empty-result button finishes the screen.
		none.findViewById(R.id.train_stationTostation_listNull_Button).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void lineNumberListsMatchingLinesAndOpensDetails() throws Exception {
		unpack();
		Train_SearchActivity s = search("line", 0, null, 0);
		s.findViewById(R.id.train_search_line_search_Button).performClick();
		assertEquals("请输入车次", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.train_search_line_lineName_EditText)).setText(" g ");
		s.findViewById(R.id.train_search_line_search_Button).performClick();
		Train_LineActivity a = next(s);
		TextView title = a.findViewById(R.id.train_line_title_TextView);
		idleUntil(() -> title.length() > 0);
		assertEquals("共找到2个车次", title.getText().toString());
		assertEquals(List.of("G101", "G79"), rows(a.getListView(), R.id.train_line_title_item_lineId_TextView));
		// Row 1 is G79; its intent carries the line name and both end stations.
		shadowOf(a.getListView()).performItemClick(1);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals("G79", in.getStringExtra("lineName"));
		assertEquals("北京西", in.getStringExtra("startStation"));
		assertEquals("广州南", in.getStringExtra("endStation"));

		((EditText) s.findViewById(R.id.train_search_line_lineName_EditText)).setText("X9");
		s.findViewById(R.id.train_search_line_search_Button).performClick();
		Train_LineActivity none = next(s);
		idleUntil(() -> shown(none.findViewById(R.id.train_Line_listNull_LinearLayout)));
		assertEquals("没有找到车次X9", text(none.getWindow().getDecorView(), R.id.train_line_title_TextView));
		assertEquals("没有找到与X9相符的车次", text(none.getWindow().getDecorView(), R.id.train_Line_listNull_TextView));
	}

	@Test
	public void stationListsLinesThroughItAndFilters() throws Exception {
		unpack();
		// Types and clicks in one call, leaving the result intent for next().
		Train_SearchActivity s = search("station", R.id.train_search_station_stationName_EditText, "南京",
				R.id.train_search_station_search_Button);
		Train_StationActivity a = next(s);
		TextView title = a.findViewById(R.id.train_station_title_TextView);
		idleUntil(() -> title.length() > 0);
		assertEquals("经过南京的列车共4趟", title.getText().toString());
		assertEquals(List.of("G101", "D301", "T109", "1461"), rows(a.getListView(), R.id.train_station_item_lineId_TextView));
		// Filter option 3 narrows the four trains through 南京 to D301 alone.
		choose(a.findViewById(R.id.train_station_selectCondition_Button), 3);
		idleUntil(() -> a.getListView().getAdapter().getCount() == 1);
		assertEquals("经过南京的列车共1趟", title.getText().toString());
		shadowOf(a.getListView()).performItemClick(0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals("D301", in.getStringExtra("lineName"));
		assertEquals("上海", in.getStringExtra("endStation"));

		// A station with no train shows the empty layout instead of the list.
		Train_StationActivity none = next(search("station", R.id.train_search_station_stationName_EditText, "拉萨",
				R.id.train_search_station_search_Button));
		idleUntil(() -> shown(none.findViewById(R.id.train_station_listNull_LinearLayout)));
		assertEquals("没有找到经过拉萨的列车", text(none.getWindow().getDecorView(), R.id.train_station_listNull_TextView));
	}

	@Test
	public void missingDatabaseShowsErrorAndCloses() throws Exception {
		// Without unpack() there is no database file, so the result screen finishes itself and
		// toasts the read error.
		Train_StationActivity a = next(search("station", R.id.train_search_station_stationName_EditText, "南京",
				R.id.train_search_station_search_Button));
		idleUntil(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("列车数据库读取出错,请重新启动程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lineDetailsShowStopsPricesAndShareFavouriteTickets() throws Exception {
		unpack();
		ActivityController<Train_LineDetailsActivity> screen = Robolectric.buildActivity(Train_LineDetailsActivity.class,
				new Intent().putExtra("lineName", "z13").putExtra("startStation", "北京").putExtra("endStation", "上海"));
		// Same pattern as the station-to-station test: the lifecycle runs off the main thread and
		// the list is checked before visible().
		offTheMainThread(() -> screen.create().start().postCreate(null).resume());
		ListView list = screen.get().getListView();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		Train_LineDetailsActivity a = screen.visible().get();
		TextView title = a.findViewById(R.id.train_line_details_title_TextView);
		idleUntil(() -> title.length() > 0);
		assertEquals("Z13(直达特快)  北京--上海", title.getText().toString());
		// Z13 has only its two terminals as stops in the data.
		assertEquals(List.of("北京", "上海"), rows(list, R.id.train_line_content_item_stationName_TextView));
		View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(1, null, list);
		// The first stop shows -- where prices would be; the fares appear on the last row.
		assertEquals("--", text(first, R.id.train_line_content_item_p1_TextView));
		assertEquals("07:00", text(last, R.id.train_line_content_item_aTime_TextView));
		// P1 holds the prices in value order; the 7th shows in p8 (soft sleeper lower), the 8th in p7.
		String[] p = { "-", "-", "304.5", "314.5", "325.0", "478.5", "907.0", "499.0" };
		int[] ids = { R.id.train_line_content_item_p1_TextView, R.id.train_line_content_item_p2_TextView,
				R.id.train_line_content_item_p3_TextView, R.id.train_line_content_item_p4_TextView,
				R.id.train_line_content_item_p5_TextView, R.id.train_line_content_item_p6_TextView,
				R.id.train_line_content_item_p7_TextView, R.id.train_line_content_item_p8_TextView };
		// All eight price columns of the last row are compared with p; - marks a class with no
		// fare.
		for (int i = 0; i < 8; i++) {
			assertEquals(p[i], text(last, ids[i]));
		}

		a.findViewById(R.id.train_line_details_share_Button).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Title line, one numbered line per stop with its two times, then a fixed signature line.
		assertEquals("Z13(直达特快)北京-上海\n1 北京 19:00-19:00\n2 上海 07:00-07:00\n@Etouch",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// The favourite button asks for a note prefilled with the route; confirming stores it.
		a.findViewById(R.id.train_line_details_favorite_Button).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("北京--上海", ((EditText) shadowOf(note).getView()).getText().toString());
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save completes asynchronously, so the toast is awaited before the database is read.
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A separate manager on the same context reads the row the screen wrote: the upper-case
		// line id, the note and the flag line.
		HistoryDbManager h = new HistoryDbManager(a).open();
		Cursor c = h.getFavorite();
		assertTrue(c.moveToFirst());
		assertEquals("Z13", c.getString(c.getColumnIndexOrThrow("lineOrhotelId")));
		assertEquals("北京--上海", c.getString(c.getColumnIndexOrThrow("note")));
		assertEquals("line", c.getString(c.getColumnIndexOrThrow("flag")));
		c.close();
		h.close();

		// The ticket availability search gets the upper-case id, both stations and type as the
		// string 1.
		a.findViewById(R.id.train_line_details_searchYuPiao_Button).performClick();
		Intent yp = shadowOf(a).getNextStartedActivity();
		assertEquals(Train_YupiaoSearchResultActivity.class.getName(), yp.getComponent().getClassName());
		assertEquals("Z13", yp.getStringExtra("lineId"));
		assertEquals("北京", yp.getStringExtra("startStation"));
		assertEquals("上海", yp.getStringExtra("endStation"));
		assertEquals("1", yp.getStringExtra("type"));

		// Tapping a stop opens that station's screen with its name.
		list.performItemClick(null, 1, 1);
		assertEquals("上海", shadowOf(a).getNextStartedActivity().getStringExtra("stationName"));
	}

	@Test
	public void ticketOfficesByAreaWithDialling() throws Exception {
		unpack();
		Train_TicketSearchActivity s = Robolectric.buildActivity(Train_TicketSearchActivity.class).setup().get();
		// Before any choice the city button shows 北京.
		assertEquals("北京", text(s.getWindow().getDecorView(), R.id.Button02));
		// Choosing province 2 also changes the city button, here to 广州.
		choose(s.findViewById(R.id.Button01), 2);
		assertEquals("广东", text(s.getWindow().getDecorView(), R.id.Button01));
		assertEquals("广州", text(s.getWindow().getDecorView(), R.id.Button02));
		s.findViewById(R.id.train_ticket_search_search_Button).performClick();
		Train_TicketSearchResultActivity a = next(s);
		ListView areas = a.findViewById(R.id.train_ticket_search_reault_title_ListView);
		// The area list has no adapter until the query returns.
		idleUntil(() -> areas.getAdapter() != null);
		assertEquals(List.of("越秀区", "天河区"), rows(areas, R.id.train_ticket_search_result_title_item_TextView));
		// Tapping an area switches to the list of offices in it.
		areas.performItemClick(null, 1, 1);
		assertEquals("共2个代售点", text(a.getWindow().getDecorView(), R.id.train_ticket_search_result_title_TextView));
		ListView offices = a.findViewById(R.id.train_ticket_search_reault_content_ListView);
		assertEquals(List.of("体育西火车票代售点", "天河北火车票代售点"),
				rows(offices, R.id.train_ticket_search_result_content_item_ticketName_TextView));
		// The row's call button uses ACTION_DIAL with the office's number, so the dialler opens
		// without placing a call.
		offices.getAdapter().getView(0, null, offices).findViewById(R.id.train_ticket_search_result_content_item_call_Button).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-38792266", dial.getDataString());
		// The first back leaves the offices for the areas without finishing; the second finishes
		// the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(shown(offices));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());

		// Province 3 with its default city has no offices in the data, so the empty layout shows.
		choose(s.findViewById(R.id.Button01), 3);
		s.findViewById(R.id.train_ticket_search_search_Button).performClick();
		Train_TicketSearchResultActivity none = next(s);
		idleUntil(() -> shown(none.findViewById(R.id.train_ticket_listNull_LinearLayout)));
		assertEquals("江苏南京暂无代售点信息", text(none.getWindow().getDecorView(), R.id.train_ticket_listNull_TextView));
	}

	@Test
	public void historyOffersEarlierSearchesNewestFirst() throws Exception {
		unpack();
		Train_SearchActivity s = search("ss", 0, null, 0);
		HistoryDbManager h = new HistoryDbManager(s).open();
		// each search stores its history on a thread of its own: one search at a time keeps their order
		for (String[] ss : new String[][] { { "北京", "上海" }, { "天津", "济南" }, { "北京", "上海" } }) {
			((EditText) s.findViewById(R.id.train_search_ss_startStation_EditText)).setText(ss[0]);
			((EditText) s.findViewById(R.id.train_search_ss_endStation_EditText)).setText(ss[1]);
			s.findViewById(R.id.train_search_ss_search_Button).performClick();
			// The count expected so far: one after the first 北京-上海, two after 天津-济南, and still two
			// after repeating 北京-上海, since a repeat adds no row.
			idleUntil(() -> h.getTrain("ss").getCount() == 2 || h.getTrain("ss").getCount() == 1 && ss[0].equals("北京"));
		}
		// The line and station searches each store one entry under their own tag.
		search("line", R.id.train_search_line_lineName_EditText, "K41", R.id.train_search_line_search_Button);
		search("station", R.id.train_search_station_stationName_EditText, "济南", R.id.train_search_station_search_Button);
		// All three tags are awaited together because any store may still be pending.
		idleUntil(() -> h.getTrain("ss").getCount() == 2 && h.getTrain("line").getCount() == 1
				&& h.getTrain("station").getCount() == 1);
		h.close();

		// Each case: tag, history button, expected dialog rows, the field the first row fills, and
		// the value it fills in.
		Object[][] cases = { { "ss", R.id.train_search_ss_history_Button, List.of("天津-->济南", "北京-->上海"),
				R.id.train_search_ss_endStation_EditText, "济南" },
				{ "line", R.id.train_search_line_history_Button, List.of("K41"), R.id.train_search_line_lineName_EditText, "K41" },
				{ "station", R.id.train_search_station_history_Button, List.of("济南"),
						R.id.train_search_station_stationName_EditText, "济南" } };
		for (Object[] c : cases) {
			Train_SearchActivity a = search((String) c[0], 0, null, 0);
			List<String> shown = new ArrayList<String>();
			// The dialog is reopened every 20 ms, up to 100 times, until its rows match; each
			// stale one is cancelled so the latest dialog is the current one.
			for (int i = 0; i < 100 && !shown.equals(c[2]); i++) {
				Thread.sleep(20);
				a.findViewById((Integer) c[1]).performClick();
				Dialog d = ShadowDialog.getLatestDialog();
				shown = rows(listIn(d.getWindow().getDecorView()), R.id.list_dialog_item_TextView);
				if (!shown.equals(c[2])) {
					d.cancel();
				}
			}
			assertEquals(c[2], shown);
			// Row 0 is the newest entry; for ss it puts 济南 from 天津-->济南 into the end station.
			listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
			assertEquals(c[4], text(a.getWindow().getDecorView(), (Integer) c[3]));
			// Choosing an entry closes the dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}

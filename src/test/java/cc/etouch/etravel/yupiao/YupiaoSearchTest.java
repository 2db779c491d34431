/*
 * Robolectric tests of the remaining-ticket search: the form, the result list with its sort, day
 * switching and seat panel, sharing, favourites, search history, empty results and the no-network
 * notice. Small helpers drive the form as a user would, clicking its buttons and the dialogs they
 * open, and search() then starts the result screen from exactly the Intent the form sent. row()
 * and codes() read the list back through its adapter, so assertions compare whole flattened rows.
 * Dates come from day(), counted from today, so no fixed calendar day is assumed. Several steps
 * read the latest dialog, toast or started Intent, so each check must follow the click that
 * produced it.
 */
package cc.etouch.etravel.yupiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.train.Train_YupiaoSearchActivity;
import cc.etouch.etravel.train.Train_YupiaoSearchResultActivity;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.train.net.YuPiaoBean;
import cc.etouch.etravel.train.net.YuPiaoChaXun;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class YupiaoSearchTest extends AppTestCase {

	/** The form as the train menu opens it: an Intent without extras. */
	static Train_YupiaoSearchActivity form() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The form shows its own defaults here, which the first test checks as tomorrow's date and
		// 全部车次.
		return opened(Robolectric.buildActivity(Train_YupiaoSearchActivity.class,
				new Intent(app, Train_YupiaoSearchActivity.class))).get();
	}

	/**
	 * Sets the text directly, with no key events; the form reads these fields only when search or
	 * history is used.
	 */
	static void type(Train_YupiaoSearchActivity f, int id, String s) {
		((EditText) f.findViewById(id)).setText(s);
	}

	/** Picks an entry of the train kind dialog. */
	static void kind(Train_YupiaoSearchActivity f, int which) {
		// The click must show the kind dialog at once, since the next line takes the latest alert
		// dialog; entry 5 is 特快(T), as the second test checks.
		f.findViewById(R.id.Button01).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** Picks a day in the date picker, counted from today. */
	static void date(Train_YupiaoSearchActivity f, int days) {
		// Clicking the date field opens the picker that the next lines take as the latest dialog.
		f.findViewById(R.id.train_yupiao_search_date_EditText).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and DatePickerDialog.updateDate both count months from 0, so the month
		// passes through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the callbacks posted by the positive button before the caller reads the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Expected dates for assertions: "yyyy-MM-dd" matches the form's date field and "MM-dd" the
	 * result title, e.g. day(1, "MM-dd") is tomorrow's month and day.
	 */
	static String day(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Clicks search and opens the result screen with the Intent the form sent. */
	static Train_YupiaoSearchResultActivity search(Train_YupiaoSearchActivity f) throws Exception {
		f.findViewById(R.id.train_yupiao_search_search_Button).performClick();
		// Takes and removes the Intent the form started, so a later call sees only newer ones.
		Intent in = shadowOf(f).getNextStartedActivity();
		// setup() runs the result screen through create, start and resume.
		Train_YupiaoSearchResultActivity r = Robolectric.buildActivity(Train_YupiaoSearchResultActivity.class, in)
				.setup().get();
		// Waits until either the title is filled by a finished search or a notice dialog is
		// showing; ProgressDialog is an AlertDialog subclass shown while loading, so it is
		// excluded, otherwise the wait would end before any result.
		idleUntil(() -> text(r, R.id.train_yupiao_search_result_title_TextView).length() > 0
				|| ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return r;
	}

	/** Train code, stations, times, total and no-seat count of a row. */
	static String row(Train_YupiaoSearchResultActivity r, int position) {
		ListView list = r.getListView();
		// A null convertView makes the adapter build a fresh row, so the text read is that of the
		// given position alone.
		View v = list.getAdapter().getView(position, null, list);
		// Fields are joined by single spaces, e.g. "G101 高速 北京南 07:00 南京南 10:40 0256 0" is code,
		// type, start station and time, end station and time, total and no-seat count.
		return text(v, R.id.train_yupiao_search_result_item_trainCode_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_trainType_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_startStation_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_startTime_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_endStation_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_endTime_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_yupiao_TextView) + " "
				+ text(v, R.id.train_yupiao_search_result_item_wuzuo_TextView);
	}

	static String codes(Train_YupiaoSearchResultActivity r) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < r.getListView().getAdapter().getCount(); i++) {
			// The first space-separated field of each row is its train code; codes are joined by
			// commas, and an empty list gives "".
			s.append(s.length() == 0 ? "" : ",").append(row(r, i).split(" ")[0]);
		}
		return s.toString();
	}

	@Test
	public void searchShowsTrainsSortsAndOpensSeatPanelWithShareAndFavourite() throws Exception {
		Train_YupiaoSearchActivity f = form();
		// With no extras the form defaults to tomorrow and to all train kinds.
		assertEquals(day(1, "yyyy-MM-dd"), text(f, R.id.train_yupiao_search_date_EditText));
		assertEquals("全部车次", text(f, R.id.Button01));
		type(f, R.id.train_yupiao_search_startStation__EditText, "南京");
		type(f, R.id.train_yupiao_search_endStation_EditText, "北京");
		// Swaps the typed stations, so the search runs 北京 to 南京, as the title shows.
		f.findViewById(R.id.switch_city_Button).performClick();
		Train_YupiaoSearchResultActivity r = search(f);

		// every kind from a 北京 station to a later 南京 one: Z13 passes 南京 without a stop
		assertEquals(day(1, "MM-dd") + "，北京--南京段余票信息", text(r, R.id.train_yupiao_search_result_title_TextView));
		assertEquals("G101,D301,T109,1461", codes(r));
		assertEquals("G101 高速 北京南 07:00 南京南 10:40 0256 0", row(r, 0));
		assertEquals("1461 普快 北京 11:00 南京 03:00 0448 150", row(r, 3));
		// With rows present, the empty-list block stays hidden.
		assertEquals(View.GONE, r.findViewById(R.id.train_yupiao_listNull_LinearLayout).getVisibility());

		// the list shown keeps its rows until the UI thread takes the sorted one
		offTheMainThread(() -> choose(r.findViewById(R.id.train_yupiao_search_result_sort_Button), 2));
		assertEquals("G101,D301,T109,1461", codes(r));
		idleUntil(() -> codes(r).startsWith("1461"));
		assertEquals("1461,G101,D301,T109", codes(r));
		assertEquals("余票从多到少", text(r, R.id.train_yupiao_search_result_sort_Button));

		// seat panel of 1461: counts, and prices prorated to 北京-南京 (1150 of 1460 km)
		View panel = r.findViewById(R.id.train_yupiao_search_result_zuoInfo_LinearLayout);
		assertEquals(View.GONE, panel.getVisibility());
		// Position 0 is 1461 after the sort, so its seat panel opens.
		r.getListView().performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("1461(北京至南京段余票)", text(r, R.id.train_yupiao_search_result_zuo_title_TextView));
		assertEquals("312", text(r, R.id.train_yupiao_search_result_zuo_yingzuo_TextView));
		assertEquals("￥112.0", text(r, R.id.train_yupiao_search_result_zuo_p_yingzuo_TextView));
		assertEquals("96", text(r, R.id.train_yupiao_search_result_zuo_yingwo_TextView));
		assertEquals("￥204.5", text(r, R.id.train_yupiao_search_result_zuo_p_yingwo_TextView));
		// A class the train lacks shows "--" as count and no price.
		assertEquals("--", text(r, R.id.train_yupiao_search_result_zuo_erdengzuo_TextView));
		assertEquals("", text(r, R.id.train_yupiao_search_result_zuo_p_erdengzuo_TextView));

		r.findViewById(R.id.train_yupiao_search_result_zuo_share_Button).performClick();
		// The share button starts an ACTION_SEND Intent whose text lists each class as count and
		// price, "--" without a price when absent.
		Intent share = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String sent = share.getStringExtra(Intent.EXTRA_TEXT);
		// Only the start and end of the shared text are checked: date, train and segment, the
		// first classes, then the absent ones and the trailing tags.
		assertTrue(sent, sent.startsWith(day(1, "MM-dd") + "  1461:北京-南京\n硬座:312￥112.0\n软座:40￥175.0\n"));
		assertTrue(sent, sent.endsWith("一等座:--\n二等座:--\n特等座:--\n高级软卧:--\n无座:150￥112.0\n#火车余票#\n@railinfo"));

		r.findViewById(R.id.train_yupiao_search_result_zuo_favorite_Button).performClick();
		// Favouriting first shows a note dialog; its positive button saves the favourite and shows
		// the 收藏成功 toast.
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		HistoryDbManager db = new HistoryDbManager(r).open();
		Cursor c = db.getFavorite();
		assertEquals(1, c.getCount());
		// Columns 1, 2, 3, 16 and 17 of the favourite row hold the start and end stations, the
		// train code, the note shown in the dialog and the kind "yupiao".
		assertEquals("北京|南京|1461|好记性不如烂笔头，先藏着:)|yupiao",
				c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(16) + "|" + c.getString(17));
		c.close();
		db.close();

		// back closes the panel first, then the screen
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(r.isFinishing());
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(r.isFinishing());
	}

	@Test
	public void formRefusesEmptyStationsSendsKindAndNumberAndRecallsHistory() throws Exception {
		Train_YupiaoSearchActivity f = form();
		// The start station is checked before the end station, and nothing is started while either
		// is empty.
		f.findViewById(R.id.train_yupiao_search_search_Button).performClick();
		assertEquals("请输入出发站", ShadowToast.getTextOfLatestToast());
		type(f, R.id.train_yupiao_search_startStation__EditText, "北京");
		f.findViewById(R.id.train_yupiao_search_search_Button).performClick();
		assertEquals("请输入到达站", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());

		// a past day falls back to today
		date(f, -3);
		assertEquals(day(0, "yyyy-MM-dd"), text(f, R.id.train_yupiao_search_date_EditText));
		type(f, R.id.train_yupiao_search_endStation_EditText, "上海");
		// Typed in lower case: the title shows T109, while history keeps "t109" as typed.
		type(f, R.id.train_yupiao_search_lineId_EditText, "t109");
		kind(f, 5);
		assertEquals("特快(T)", text(f, R.id.Button01));
		Train_YupiaoSearchResultActivity r = search(f);
		assertEquals(day(0, "MM-dd") + "，北京--上海段T109余票信息", text(r, R.id.train_yupiao_search_result_title_TextView));
		// Only T109 matches both the number and the kind 特快, so the list holds a single row.
		assertEquals("T109 特快 北京 19:33 上海 10:20 0138 120", row(r, 0));
		assertEquals(1, r.getListView().getAdapter().getCount());

		// next day: the same train a day later, the sort back to none
		r.findViewById(R.id.train_yupiao_search_result_sort_Button).performClick();
		// Picks a sort other than none, so the reset to 不排序 after moving a day is visible.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		r.findViewById(R.id.train_yupiao_search_result_nextDay_Button).performClick();
		// The form fell back to today, so the next day is day(1).
		idleUntil(() -> text(r, R.id.train_yupiao_search_result_title_TextView).startsWith(day(1, "MM-dd")));
		assertEquals("不排序", text(r, R.id.train_yupiao_search_result_sort_Button));
		assertEquals("T109", codes(r));

		// the search is kept as typed; a new form lists it and fills the fields from it
		ActivityController<Train_YupiaoSearchActivity> again = Robolectric.buildActivity(
				Train_YupiaoSearchActivity.class).setup();
		Train_YupiaoSearchActivity g = again.get();
		// The form's history rows are read through its private field "list", since nothing on
		// screen shows them until the history button is clicked.
		Field history = Train_YupiaoSearchActivity.class.getDeclaredField("list");
		history.setAccessible(true);
		idleUntil(() -> {
			try {
				if (((List<?>) history.get(g)).isEmpty()) {
					// While the list is still empty, the form is paused and resumed again, giving
					// it another chance to load the saved searches; the loop ends once it holds
					// one.
					again.pause().resume();
				}
				return !((List<?>) history.get(g)).isEmpty();
			} catch (Exception e) {
				// Reflection errors are rethrown unchecked, failing the test at once.
				throw new RuntimeException(e);
			}
		});
		g.findViewById(R.id.train_yupiao_search_history_Button).performClick();
		// The history dialog holds a ListView somewhere in its decor view; listIn is used to find
		// it.
		ListView rows = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A history entry reads start-->end followed by the train number in brackets, as typed.
		assertEquals("北京-->上海(t109)", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
		// Choosing the entry fills all three fields back into the form.
		rows.performItemClick(null, 0, 0);
		assertEquals("北京", text(g, R.id.train_yupiao_search_startStation__EditText));
		assertEquals("上海", text(g, R.id.train_yupiao_search_endStation_EditText));
		assertEquals("t109", text(g, R.id.train_yupiao_search_lineId_EditText));
	}

	@Test
	public void emptyResultsTellTheDateLimitOrNoTrains() throws Exception {
		// more than 10 days ahead: nothing, with the date-limit message; a day back (10 days) has trains
		Train_YupiaoSearchActivity f = form();
		// 11 days ahead is past the 10-day limit, so the search returns no trains.
		date(f, 11);
		type(f, R.id.train_yupiao_search_startStation__EditText, "北京");
		type(f, R.id.train_yupiao_search_endStation_EditText, "广州");
		Train_YupiaoSearchResultActivity r = search(f);
		assertEquals(0, r.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, r.findViewById(R.id.train_yupiao_listNull_LinearLayout).getVisibility());
		assertEquals("只能查询今天起10天以内的余票", text(r, R.id.train_yupiao_listNull_TextView));
		// One day back is 10 days ahead, within the limit, so trains appear.
		r.findViewById(R.id.train_yupiao_search_result_preDay_Button).performClick();
		idleUntil(() -> r.getListView().getAdapter().getCount() > 0);
		assertEquals("K41,G79", codes(r));
		assertEquals(View.GONE, r.findViewById(R.id.train_yupiao_listNull_LinearLayout).getVisibility());

		// with K41's seat panel open, the next day: the rows stay until the UI thread takes the
		// empty result, and the panel of the old list closes with them
		r.getListView().performItemClick(null, 0, 0);
		offTheMainThread(() -> r.findViewById(R.id.train_yupiao_search_result_nextDay_Button).performClick());
		assertEquals("K41,G79", codes(r));
		idleUntil(() -> r.getListView().getAdapter().getCount() == 0);
		assertEquals(View.GONE, r.findViewById(R.id.train_yupiao_search_result_zuoInfo_LinearLayout).getVisibility());

		// no train of the kind asked between the stations
		Train_YupiaoSearchActivity g = form();
		type(g, R.id.train_yupiao_search_startStation__EditText, "北京");
		type(g, R.id.train_yupiao_search_endStation_EditText, "广州");
		// Kind 5 is 特快(T); no such train runs between 北京 and 广州, so the message names the stations
		// instead of the date limit.
		kind(g, 5);
		Train_YupiaoSearchResultActivity s = search(g);
		assertEquals(0, s.getListView().getAdapter().getCount());
		assertEquals("没有查到北京到广州的余票信息", text(s, R.id.train_yupiao_listNull_TextView));
		// The button in the empty-list block finishes the result screen.
		s.findViewById(R.id.train_yupiao_listNull_Button).performClick();
		assertTrue(s.isFinishing());
	}

	/** The plain reader beside the SAX one: a train in the endpoint's form, prices in the seat tags, some classes absent. */
	@Test
	public void chaXunReadsSeatTagsWithPricesAndCountsPremiumSeats() {
		// getOneItem reads a single <train> element given as a string; G101 has no hard seat here,
		// so yingzuo is "--" with an empty price.
		YuPiaoBean b = new YuPiaoChaXun().getOneItem("<train><trainCode>G101</trainCode><trainType>高速</trainType>"
				+ "<startStation>北京南</startStation><endStation>南京南</endStation><yingzuo p=\"\">--</yingzuo>"
				+ "<erdengzuo p=\"433.5\">215</erdengzuo><tedengzuo p=\"1373.0\">5</tedengzuo>"
				+ "<wuzuo p=\"433.5\">0</wuzuo></train>");
		assertEquals("215|5|0", b.erdengzuo + "|" + b.tedengzuo + "|" + b.wuzuo);
		// totleTicket is the sum of the counted classes, 215 + 5 + 0 = 220; the "--" of yingzuo
		// adds nothing.
		assertEquals(220, b.totleTicket);
	}

	@Test
	public void withoutNetworkADialogTellsAndLeaves() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the result screen shows its notice instead of searching.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Train_YupiaoSearchActivity f = form();
		type(f, R.id.train_yupiao_search_startStation__EditText, "北京");
		type(f, R.id.train_yupiao_search_endStation_EditText, "上海");
		Train_YupiaoSearchResultActivity r = search(f);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.notice_content), shadowOf(d).getMessage().toString());
		// No search ran, so the title stays empty.
		assertEquals("", text(r, R.id.train_yupiao_search_result_title_TextView));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted before checking that the screen finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
	}
}

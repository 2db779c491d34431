/*
 * Tests the flight search form FlightActivity, its city picker Flight_SelectCity_Activity and the
 * result screen Flight_Result_Activity. The helpers chain into one flow. pick clicks a city field,
 * runs the picker it starts, taps a city by name and feeds the picker's result back to the form.
 * date sets a date through the date dialog, and results clicks search and builds the result
 * screen, waiting until its title has text. search combines them into the fixed 北京 to 上海 search on
 * MONDAY that FlightDetailsTest reuses, and shows waits for texts written when a worker thread
 * answers.
 */
package cc.etouch.etravel.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The flight search form, the city picker and the result screen, one way and round trip. */
public class FlightSearchTest extends AppTestCase {

	/** The first Monday from tomorrow on: the flight tables fly some flights on given weekdays. */
	static final LocalDate MONDAY = LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));

	static FlightActivity form() throws Exception {
		return opened(Robolectric.buildActivity(FlightActivity.class)).get();
	}

	/** Taps a city field, picks the city by name in the picker and hands its answer back. */
	static Flight_SelectCity_Activity pick(FlightActivity a, int field, String city) {
		a.findViewById(field).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// A start for a result is also queued among plain started activities. Draining it here
		// keeps later getNextStartedActivity calls from returning the picker.
		shadowOf(a).getNextStartedActivity();
		Flight_SelectCity_Activity p = Robolectric.buildActivity(Flight_SelectCity_Activity.class, started.intent)
				.setup().get();
		ListView list = p.findViewById(R.id.ListView01);
		// indexOf takes the first match, so for 北京 it is the hot-city row at 1 (after the 热门城市
		// header), not its row in the b group. A city not listed gives -1.
		int i = rows(list, R.id.flightactivity_selectcity_item_city_TextView).indexOf(city);
		list.performItemClick(null, i, i);
		// receiveResult hands the picker's code and intent to the form as Android would on return,
		// which fills the field.
		shadowOf(a).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return p;
	}

	static void date(FlightActivity a, int field, LocalDate d) {
		a.findViewById(field).performClick();
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so getMonthValue is reduced by 1; March becomes 2.
		dpd.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the dialog's button posted, so the field shows the date before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the form from 北京 to 上海 on MONDAY, searches and opens the result screen. */
	static Flight_Result_Activity search(FlightActivity a) throws Exception {
		pick(a, R.id.AutoCompleteTextView01, "北京");
		pick(a, R.id.AutoCompleteTextView02, "上海");
		date(a, R.id.EditText01, MONDAY);
		return results(a);
	}

	static Flight_Result_Activity results(Activity a) throws Exception {
		a.findViewById(R.id.flightactivity_search_Button).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		Flight_Result_Activity r = Robolectric.buildActivity(Flight_Result_Activity.class, in).setup().get();
		TextView title = r.findViewById(R.id.flightactivity_result_title_TextView);
		// A non-empty title marks the first answer as arrived; later answers are awaited with
		// shows.
		idleUntil(() -> title.length() > 0);
		return r;
	}

	/** Waits for the view to show the text, as the worker thread's answer arrives. */
	static void shows(Activity a, int id, String expected) throws Exception {
		idleUntil(() -> text(a, id).equals(expected));
		assertEquals(expected, text(a, id));
	}

	@Test
	public void pickerListsHotCitiesThenByPinyinAndFillsTheFields() throws Exception {
		FlightActivity a = form();
		// The departure field starts at tomorrow's date.
		assertEquals(LocalDate.now().plusDays(1).toString(), text(a, R.id.EditText01));
		Flight_SelectCity_Activity p = pick(a, R.id.AutoCompleteTextView01, "北京");
		List<String> names = rows((ListView) p.findViewById(R.id.ListView01), R.id.flightactivity_selectcity_item_city_TextView);
		assertEquals(List.of("热门城市", "北京", "上海"), names.subList(0, 3));
		// 北京's own row after the hot cities has a flag that is not hot: it opens the b group
		assertEquals(List.of("b", "北京", "c", "长春"), names.subList(13, 17));
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("BJS", shadowOf(p).getResultIntent().getStringExtra("cityCode"));
		assertEquals("北京", text(a, R.id.AutoCompleteTextView01));

		// a header row is no city: the picker stays open
		p = Robolectric.buildActivity(Flight_SelectCity_Activity.class).setup().get();
		((ListView) p.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
		assertFalse(p.isFinishing());

		pick(a, R.id.AutoCompleteTextView02, "广州");
		// The switch button swaps the two fields, so the search below goes from 广州 to 北京.
		a.findViewById(R.id.switch_city_Button).performClick();
		assertEquals("广州", text(a, R.id.AutoCompleteTextView01));
		assertEquals("北京", text(a, R.id.AutoCompleteTextView02));
		Flight_Result_Activity r = results(a);
		// The title is the date, two spaces, "from 至 to", then the flight count.
		assertEquals(LocalDate.now().plusDays(1) + "  广州 至 北京,共1班次", text(r, R.id.flightactivity_result_title_TextView));

		// the search went into the history, whose list fills the fields again
		FlightActivity b = form();
		// The history loads in the background, so the button is pressed again on each pass until
		// the dialog's list has rows.
		idleUntil(() -> {
			b.findViewById(R.id.flightactivity_history_Button).performClick();
			return listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount() > 0;
		});
		ListView history = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(List.of("广州-->北京"), rows(history, R.id.list_dialog_item_TextView));
		history.performItemClick(null, 0, 0);
		assertEquals("广州", text(b, R.id.AutoCompleteTextView01));
		assertEquals("北京", text(b, R.id.AutoCompleteTextView02));
		assertTrue(text(results(b), R.id.flightactivity_result_title_TextView).contains("广州 至 北京"));
	}

	/**
	 * Flight-number text id shared by the row checks in both legs.
	 */
	static final int NUM = R.id.flightactivity_result_item_flightNum_TextView;

	@Test
	public void oneWaySearchListsSortsTurnsDaysAndRefreshes() throws Exception {
		Flight_Result_Activity r = search(form());
		int title = R.id.flightactivity_result_title_TextView;
		ListView list = r.findViewById(R.id.flightactivity_result_1_ListView);
		assertEquals(View.GONE, r.findViewById(R.id.flightactivity_result_goAndcome_Button_LinearLayout).getVisibility());
		shows(r, title, MONDAY + "  北京 至 上海,共4班次");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("CA1501 中国国际航空 08:30 10:40 北京首都机场 上海虹桥机场 ￥850 7.5折", String.join(" ",
				text(row, NUM), text(row, R.id.flightactivity_result_item_flightCompany_TextView),
				text(row, R.id.flightactivity_result_item_flightDtime_TextView),
				text(row, R.id.flightactivity_result_item_flightAtime_TextView),
				text(row, R.id.flightactivity_result_item_flightDp_TextView),
				text(row, R.id.flightactivity_result_item_flightAp_TextView),
				text(row, R.id.flightactivity_result_item_flightTicketPrice_TextView),
				text(row, R.id.flightactivity_result_item_flightTicketZhekou_TextView)));
		assertEquals(List.of("CA1501", "MU5138", "HU7605", "CZ3907"), rows(list, NUM));

		View sort = r.findViewById(R.id.flightactivity_result_sort_1_Button);
		List<String> byPrice = List.of("HU7605", "MU5138", "CA1501", "CZ3907");
		// Option 1 of the sort button orders by price; its label changes to that option's name.
		choose(sort, 1);
		// The list is re-sorted asynchronously, so the row order itself is awaited.
		idleUntil(() -> rows(list, NUM).equals(byPrice));
		assertEquals(byPrice, rows(list, NUM));
		assertEquals("价格从低到高", text(r, R.id.flightactivity_result_sort_1_Button));
		List<String> lateFirst = List.of("CZ3907", "HU7605", "CA1501", "MU5138");
		choose(sort, 4);
		idleUntil(() -> rows(list, NUM).equals(lateFirst));
		assertEquals(lateFirst, rows(list, NUM));

		// HU7605 flies on Mondays, Wednesdays and Fridays only
		r.findViewById(R.id.flightactivity_result_nextDay_Button).performClick();
		shows(r, title, MONDAY.plusDays(1) + "  北京 至 上海,共3班次");
		assertEquals(List.of("CA1501", "MU5138", "CZ3907"), rows(list, NUM));
		// Turning the day resets the sort to the default.
		assertEquals("默认排序", text(r, R.id.flightactivity_result_sort_1_Button));
		r.findViewById(R.id.flightactivity_result_preDay_Button).performClick();
		shows(r, title, MONDAY + "  北京 至 上海,共4班次");

		((TextView) r.findViewById(title)).setText("");
		shadowOf(r).clickMenuItem(R.id.refresh_item);
		shows(r, title, MONDAY + "  北京 至 上海,共4班次");
	}

	@Test
	public void anEarlierDayAnsweringLastLeavesTheLaterDayShown() throws Exception {
		Flight_Result_Activity r = search(form());
		int title = R.id.flightactivity_result_title_TextView;
		View next = r.findViewById(R.id.flightactivity_result_nextDay_Button);
		// Tuesday's search waits at a slow proxy of the test while Wednesday's is answered
		String port = System.getProperty("http.proxyPort");
		ServerSocket slow = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		next.performClick();
		// accept blocks until Tuesday's request connects. Restoring the port then lets Wednesday's
		// search through normally.
		Socket tuesday = slow.accept();
		System.setProperty("http.proxyPort", port);
		next.performClick();
		shows(r, title, MONDAY.plusDays(2) + "  北京 至 上海,共4班次");

		ListView list = r.findViewById(R.id.flightactivity_result_1_ListView);
		Object shown = list.getAdapter();
		// A proxied request line is "GET <absolute URL> HTTP/1.x", so the second token is the full
		// URL. The test fetches it itself and relays the body under a bare HTTP/1.0 header.
		String url = new BufferedReader(new InputStreamReader(tuesday.getInputStream())).readLine().split(" ")[1];
		OutputStream out = tuesday.getOutputStream();
		out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
		out.write(new URL(url).openStream().readAllBytes());
		tuesday.close();
		slow.close();
		// The wait ends when Tuesday's late answer reaches the screen. Tuesday has 3 flights and
		// Wednesday 4, so the 4 rows including HU7605 show that Wednesday stays shown.
		idleUntil(() -> list.getAdapter() != shown);
		assertEquals(MONDAY.plusDays(2) + "  北京 至 上海,共4班次", text(r, title));
		assertEquals(List.of("CA1501", "MU5138", "HU7605", "CZ3907"), rows(list, NUM));
	}

	@Test
	public void roundTripQueriesTheReturnLegOnItsOwnTab() throws Exception {
		FlightActivity a = form();
		// The round-trip button reveals the return-date row.
		a.findViewById(R.id.flightactivity_wangfan_Button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.flightactivity_backDate_LinearLayout).getVisibility());
		pick(a, R.id.AutoCompleteTextView01, "北京");
		pick(a, R.id.AutoCompleteTextView02, "上海");
		date(a, R.id.EditText01, MONDAY);
		date(a, R.id.flightactivity_backDate_EditText, MONDAY.plusDays(2));
		Flight_Result_Activity r = results(a);
		assertEquals(View.VISIBLE, r.findViewById(R.id.flightactivity_result_goAndcome_Button_LinearLayout).getVisibility());
		shows(r, R.id.flightactivity_result_title_TextView, MONDAY + "  北京 至 上海,共4班次");

		r.findViewById(R.id.flightactivity_result_come_Button).performClick();
		assertEquals(View.GONE, r.findViewById(R.id.flightactivity_result_go_LinearLayout).getVisibility());
		int title = R.id.flightactivity_result_title_2_TextView;
		// The return tab reverses the cities and starts on its own date, MONDAY plus 2, with 3
		// flights.
		shows(r, title, MONDAY.plusDays(2) + "  上海 至 北京,共3班次");
		ListView list = r.findViewById(R.id.flightactivity_result_2_ListView);
		assertEquals(List.of("CA1502", "MU5137", "HU7606"), rows(list, NUM));
		List<String> early = List.of("MU5137", "CA1502", "HU7606");
		// Option 3 sorts the return list by an early-first order on its own tab.
		choose(r.findViewById(R.id.flightactivity_result_sort_2_Button), 3);
		idleUntil(() -> rows(list, NUM).equals(early));
		assertEquals(early, rows(list, NUM));
		r.findViewById(R.id.flightactivity_result_nextDay_2_Button).performClick();
		shows(r, title, MONDAY.plusDays(3) + "  上海 至 北京,共2班次");

		// a return flight opens with the return leg's direction
		list.performItemClick(null, 0, 0);
		// The details intent carries the return leg's cities, codes and date, so the detail screen
		// shows 上海--北京.
		Intent in = shadowOf(r).getNextStartedActivity();
		assertEquals("上海 北京 SHA BJS " + MONDAY.plusDays(3), String.join(" ", in.getStringExtra("startCityName"),
				in.getStringExtra("endCityName"), in.getStringExtra("start_city_code"),
				in.getStringExtra("arrive_city_code"), in.getStringExtra("date")));
		Flight_details_Activity d = Robolectric.buildActivity(Flight_details_Activity.class, in).setup().get();
		assertEquals("上海--北京", text(d, R.id.flightactivity_details_daCity_TextView));

		r.findViewById(R.id.flightactivity_result_go_Button).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.flightactivity_result_go_LinearLayout).getVisibility());
	}

	@Test
	public void noFlightsShowTheEmptyPanel() throws Exception {
		FlightActivity a = form();
		pick(a, R.id.AutoCompleteTextView01, "上海");
		pick(a, R.id.AutoCompleteTextView02, "徐州");
		Flight_Result_Activity r = results(a);
		// No date was picked, so only the end of the title is checked.
		assertTrue(text(r, R.id.flightactivity_result_title_TextView).endsWith("上海 至 徐州,共0班次"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.flightactivity_result_go_listNull_LinearLayout).getVisibility());
		assertEquals("抱歉,暂无上海至徐州的航班信息", text(r, R.id.flightactivity_result_go_listNull_TextView));
		assertEquals("  抱歉,暂无航班信息,\n请尝试使用菜单刷新!", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.flightactivity_result_go_listNull_Button).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void formChecksCitiesAndKeepsDatesInOrder() throws Exception {
		FlightActivity a = form();
		a.findViewById(R.id.flightactivity_search_Button).performClick();
		idleUntil(() -> true);
		assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.AutoCompleteTextView01, "北京");
		a.findViewById(R.id.flightactivity_search_Button).performClick();
		idleUntil(() -> true);
		assertEquals("请选择到达城市", ShadowToast.getTextOfLatestToast());
		// Neither refused search started a result screen.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// a past departure becomes today; a return before the departure becomes departure plus 2
		LocalDate today = LocalDate.now();
		// A departure three days back is replaced by today.
		date(a, R.id.EditText01, today.minusDays(3));
		assertEquals(today.toString(), text(a, R.id.EditText01));
		// A departure 10 days out pushes the return to 12, which is departure plus 2.
		date(a, R.id.EditText01, today.plusDays(10));
		assertEquals(today.plusDays(12).toString(), text(a, R.id.flightactivity_backDate_EditText));
		// A return at day 5, before the day-10 departure, is reset to day 12 again.
		date(a, R.id.flightactivity_backDate_EditText, today.plusDays(5));
		assertEquals(today.plusDays(12).toString(), text(a, R.id.flightactivity_backDate_EditText));

		// the result screen steps back no further than today
		date(a, R.id.EditText01, today.plusDays(1));
		pick(a, R.id.AutoCompleteTextView02, "上海");
		Flight_Result_Activity r = results(a);
		r.findViewById(R.id.flightactivity_result_preDay_Button).performClick();
		idleUntil(() -> text(r, R.id.flightactivity_result_title_TextView).startsWith(today.toString()));
		// The second press from today is expected to change nothing. The pause and idle give any
		// search it might start time to land before the title is read.
		r.findViewById(R.id.flightactivity_result_preDay_Button).performClick();
		Thread.sleep(200);
		idleUntil(() -> true);
		assertTrue(text(r, R.id.flightactivity_result_title_TextView).startsWith(today + "  北京 至 上海"));

		// the status mode shows the flight number instead of the dates
		a.findViewById(R.id.Button01).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout08).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout07).getVisibility());
	}
}

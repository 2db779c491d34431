/*
 * Tests the hotel booking screen: placing orders, the price table, remembered contact details and
 * failed bookings. book() opens the screen with the extras the details screen passes, checking in
 * tomorrow and out four days from today. prices() reads the last HTML loaded into the price
 * WebView, fill() types the guest and mobile and presses next, commit() presses commit and waits
 * for the result panel, and orders() opens the saved order list once its adapter exists. To fail
 * requests, a test points the http.proxyPort system property at a closed port and sets it back to
 * server.port() in a finally block, so later requests in the run still reach the test server.
 */
package cc.etouch.etravel.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.common.SetAlarmDialog;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HotelBookTest extends AppTestCase {
	static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Adding to DAY_OF_MONTH carries into the next month or year, so day(n) is always n calendar
	 * days from today, formatted as yyyy-MM-dd.
	 */
	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return df.format(c.getTime());
	}

	/** the booking form as the details screen opens it for a room */
	static HotelBookActivity book(String roomId, String roomName, String price) throws Exception {
		// The stay runs from day(1) to day(4), three nights, so at 880 per night one room comes to
		// 2640, the total the tests wait for.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotelBookActivity.class).putExtra("cityName", "北京")
				.putExtra("cityId", "0101").putExtra("hotelName", "北京王府井大饭店").putExtra("hotelAddress", "东城区王府井大街57号")
				.putExtra("hotelId", "1001").putExtra("startDate", day(1)).putExtra("endDate", day(4))
				.putExtra("roomName", roomName).putExtra("roomId", roomId).putExtra("roomPrice", price);
		return opened(Robolectric.buildActivity(HotelBookActivity.class, in)).get();
	}

	static String prices(HotelBookActivity a) {
		WebView w = a.findViewById(R.id.hotel_book_WebView);
		// Before any HTML is loaded this returns an empty string, so contains() checks simply stay
		// false until the table arrives instead of throwing.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	static void fill(HotelBookActivity a, String name, String mobile) {
		((TextView) a.findViewById(R.id.hotel_book_guestName_EditText)).setText(name);
		((TextView) a.findViewById(R.id.hotel_book_bookerMobile_EditText)).setText(mobile);
		// A valid name and mobile hide the form and show the check panel; a missing field leaves
		// the form up and shows a toast.
		a.findViewById(R.id.hotel_book_next_Button).performClick();
	}

	static String commit(HotelBookActivity a) throws Exception {
		a.findViewById(R.id.hotel_book_check_commit_Button).performClick();
		// The result panel becomes visible only once the booking request has been answered, so its
		// text is read after that.
		idleUntil(() -> a.findViewById(R.id.hotel_book_yuding_result_LinearLayout).getVisibility() == View.VISIBLE);
		return text(a, R.id.hotel_book_yuding_result_TextView);
	}

	static HotelOrderActivity orders() throws Exception {
		HotelOrderActivity o = Robolectric.buildActivity(HotelOrderActivity.class).setup().get();
		// The order list's adapter is set asynchronously after opening, so callers wait until it
		// exists before counting rows.
		idleUntil(() -> o.getListAdapter() != null);
		return o;
	}

	@Test
	public void bookingShowsTheOrderSavesItAndSetsAnAlarm() throws Exception {
		HotelBookActivity a = book("100101", "豪华大床房", "880");
		assertEquals("预订 北京王府井大饭店", text(a, R.id.hotel_book_title_TextView));
		// The one-room table, built on opening, has to be in before the count changes.
		idleUntil(() -> prices(a).contains("2640.0元"));
		((Spinner) a.findViewById(R.id.hotel_book_roomCounts_Spinner)).setSelection(1);
		// Spinner position 1 is two rooms: 880 × 3 nights × 2 rooms = 5280.
		idleUntil(() -> prices(a).contains("5280.0元"));
		// The whole page is the assertion message, so a failure shows the table that was actually
		// rendered.
		assertTrue(prices(a), prices(a).contains("<td>3</td><td width=60>房间数</td><td>2</td>"));
		fill(a, "张三", "13900000000");
		// After a valid next, the form is hidden and the check panel shows the stay dates and the
		// room count.
		assertEquals(View.GONE, a.findViewById(R.id.hotel_book_LinearLayout).getVisibility());
		assertEquals(day(1) + "--" + day(4), text(a, R.id.hotel_book_check_date_TextView));
		assertEquals("2", text(a, R.id.hotel_book_check_roomNumber_TextView));
		String result = commit(a);
		// The order number is matched as ZN followed by digits, so a different number on each run
		// still passes.
		assertTrue(result, result.matches("预订成功\n订单号:ZN\\d+\n酒店:北京王府井大饭店\n房型:豪华大床房\n入住:" + day(1) + "\n离店:"
				+ day(4) + "\n房间数:2"));

		a.findViewById(R.id.hotel_book_yuding_result_setAlarm_Button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The alarm button opens a SetAlarmDialog prefilled with the check-in day and 12:00.
		assertTrue(d instanceof SetAlarmDialog);
		assertEquals("今天入住北京王府井大饭店", ((TextView) d.findViewById(R.id.hotel_book_alarm_content_EditText)).getText().toString());
		assertEquals(day(1), ((TextView) d.findViewById(R.id.hotel_book_alarm_date_TextView)).getText().toString());
		assertEquals("12:00", ((TextView) d.findViewById(R.id.hotel_book_alarm_time_EditText)).getText().toString());
		d.findViewById(R.id.hotel_book_alarm_ok_Button).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Confirming the alarm inserts a calendar event through the content resolver; the first
		// insert carries the hotel address as its eventLocation.
		assertEquals("东城区王府井大街57号", shadowOf(a.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString("eventLocation"));

		HotelOrderActivity o = orders();
		// Only the successful booking is saved, so the list settles at one order.
		idleUntil(() -> o.getListAdapter().getCount() == 1);
		ListView l = o.getListView();
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("[北京]北京王府井大饭店", ((TextView) row.findViewById(R.id.hotel_order_item_hotelName_TextView)).getText().toString());
		// The order number shown in the list must be the one from the booking result text.
		assertTrue(result.contains(((TextView) row.findViewById(R.id.hotel_order_item_orderId_TextView)).getText()));
		assertEquals("豪华大床房(2间)", ((TextView) row.findViewById(R.id.hotel_order_item_roomType_TextView)).getText().toString());
		// Tapping the order opens the hotel's details with its hotel id and check-out date.
		l.performItemClick(row, 0, 0);
		Intent details = shadowOf(o).getNextStartedActivity();
		assertEquals(HotelDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("hotelid"));
		assertEquals(day(4), details.getStringExtra("endDate"));
	}

	@Test
	public void priceTableGoesInOnTheMainThread() throws Exception {
		HotelBookActivity a = book("100101", "豪华大床房", "880");
		// Tapping the check-out field opens a DatePickerDialog.
		a.findViewById(R.id.hotel_book_endDate_EditText).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 6);
		// A check-out six days from today makes five nights from day(1), so the new table should
		// total 880 × 5 = 4400.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// what the dialog's done button does, with the main thread held
		offTheMainThread(() -> d.onClick(d, DialogInterface.BUTTON_POSITIVE));
		// Right after the click the page still holds the old 2640 table, which shows that the
		// click's thread did not load the new table itself.
		assertTrue(prices(a), prices(a).contains("2640.0元"));
		// The new table only arrives once the main thread runs.
		idleUntil(() -> prices(a).contains("4400.0元"));
		assertEquals(day(6), text(a, R.id.hotel_book_endDate_EditText));
	}

	@Test
	public void nameAndMobileAreRequiredAndKeptForNextTime() throws Exception {
		HotelBookActivity a = book("100101", "豪华大床房", "880");
		// An empty guest name is refused with its own toast.
		fill(a, "", "13900000000");
		assertEquals(a.getString(R.string.hotel_book_title_InPeopleName_null), ShadowToast.getTextOfLatestToast());
		// An empty mobile is refused as well, and the form stays visible.
		fill(a, "李四", "");
		assertEquals(a.getString(R.string.hotel_book_title_contactMobile_null), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_book_LinearLayout).getVisibility());
		fill(a, "李四", "13800000000");
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_book_check_LinearLayout).getVisibility());

		// A new booking screen offers the contact details saved by the last valid form.
		HotelBookActivity next = book("100101", "豪华大床房", "880");
		// The saved forms load asynchronously, so the history button is pressed again on each pass
		// until its dialog lists one entry.
		idleUntil(() -> {
			next.findViewById(R.id.hotel_book_history_Button).performClick();
			return listIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).getAdapter().getCount() == 1;
		});
		ListView forms = listIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		// Choosing the entry fills the form with the saved contact, including the mobile number.
		forms.performItemClick(forms.getAdapter().getView(0, null, forms), 0, 0);
		assertEquals("13800000000", text(next, R.id.hotel_book_bookerMobile_EditText));
	}

	@Test
	public void refusedOrFailedBookingIsNotSavedAndCanBeTriedAgain() throws Exception {
		// This room's booking comes back refused, so the result is the fail string followed by a
		// line reading "error".
		HotelBookActivity a = book("100102", "行政套房", "1980");
		((Spinner) a.findViewById(R.id.hotel_book_roomCounts_Spinner)).setSelection(1);
		fill(a, "王五", "13700000000");
		String fail = a.getString(R.string.hotel_book_yuding_bookFail) + "\nerror";
		assertEquals(fail, commit(a));
		// A failed booking hides the alarm button.
		assertEquals(View.GONE, a.findViewById(R.id.hotel_book_yuding_result_setAlarm_Button).getVisibility());
		// The previous button goes back to the check panel so the same order can be committed
		// again.
		a.findViewById(R.id.hotel_book_yuding_result_pre_Button).performClick();

		// A port bound on loopback and closed at once has no listener, so the booking request
		// cannot connect.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			((Spinner) a.findViewById(R.id.hotel_book_roomCounts_Spinner)).setSelection(0);
			// A booking that cannot reach the server shows the same fail text as a refused one.
			assertEquals(fail, commit(a));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		HotelOrderActivity o = orders();
		// Neither failure is saved, so the order list is empty and shows its empty panel.
		assertEquals(0, o.getListAdapter().getCount());
		assertEquals(View.VISIBLE, o.findViewById(R.id.ScrollView01).getVisibility());

		a.findViewById(R.id.hotel_book_yuding_result_pre_Button).performClick();
		settled(() -> a.findViewById(R.id.hotel_book_check_commit_Button).performClick());
		// With the server reachable again, a retry from the same screen succeeds and shows the
		// alarm and complete buttons.
		assertTrue(text(a, R.id.hotel_book_yuding_result_TextView).startsWith("预订成功"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_book_yuding_result_setAlarm_Button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_book_yuding_result_complete_Button).getVisibility());
	}
}

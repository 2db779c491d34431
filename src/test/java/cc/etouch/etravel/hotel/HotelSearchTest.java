/*
 * Tests the hotel search form and its result list. search() calls unpack() and opens the form,
 * results() opens the result list through opened(), row() binds a fresh row view, and closedPort()
 * gives a loopback port with no listener. The tests cover paging and sorting, the shown page
 * staying whole while the next loads, re-fetching a picture lost to a dropped network, the extra
 * filters, check-out following check-in, an unknown city or a missing database, and no network or
 * a failing request. Each test that sets http.proxyPort to a closed port restores server.port() in
 * a finally block.
 */
package cc.etouch.etravel.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.common.GloableData;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HotelSearchTest extends AppTestCase {

	static HotelActivity search() throws Exception {
		unpack();
		return Robolectric.buildActivity(HotelActivity.class).setup().get();
	}

	static View row(HotelQueryResultActivity a, int position) {
		ListView l = a.getListView();
		// Passing null as the convertView makes the adapter inflate and bind a new view, so the
		// checks read the item's own values.
		return l.getAdapter().getView(position, null, l);
	}

	static HotelQueryResultActivity results(Intent in) throws Exception {
		return opened(Robolectric.buildActivity(HotelQueryResultActivity.class, in)).get();
	}

	/** a port where nothing listens: the app's connections through it fail as in a dropped network */
	static String closedPort() throws Exception {
		// Port 0 lets the system pick a free port; getLocalPort still returns that port after
		// close.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		return String.valueOf(closed.getLocalPort());
	}

	@Test
	public void searchShowsPagesSortsAndOpensDetails() throws Exception {
		HotelActivity h = search();
		// The form opens with the first city already chosen, and its id goes into the search
		// intent as cityId.
		assertEquals("北京", text(h, R.id.Button02));
		h.findViewById(R.id.hotel_search_Button).performClick();
		Intent in = shadowOf(h).getNextStartedActivity();
		assertEquals("0101", in.getStringExtra("cityId"));
		HotelQueryResultActivity a = results(in);
		// Seven hotels at five per page give two pages: five rows here and two on page 2.
		assertEquals("1/2", text(a, R.id.hotel_query_result_page_TextView));
		assertEquals(5, a.getListView().getAdapter().getCount());
		View first = row(a, 0);
		assertEquals("北京王府井大饭店", text(first, R.id.hotel_query_result_item_Name_TextView));
		assertEquals("东城区王府井大街57号\n距天安门 1.8公里", text(first, R.id.hotel_query_result_item_address_TextView));
		assertEquals("￥880", text(first, R.id.hotel_query_result_item_price_TextView));
		// Opening the results downloads each hotel's picture into the temp folder on the sdcard,
		// so the first hotel's file is not empty.
		assertTrue(new File("/sdcard/etouch/etravel/.temp/1001_1.png").length() > 0);

		// Each page change waits for the last page's image downloads before it and for its own threads
		// after it, with no idling while they run: a list refresh that the downloads post could
		// otherwise lay the list out while the new page's thread replaces its rows.
		settled(() -> a.findViewById(R.id.hotel_query_result_nextPage_Button).performClick());
		assertEquals("2/2", text(a, R.id.hotel_query_result_page_TextView));
		assertEquals(2, a.getListView().getAdapter().getCount());
		// The last hotel on page 2 is full and shows the full-room text instead of a price.
		assertEquals("满房", text(row(a, 1), R.id.hotel_query_result_item_price_TextView));

		settled(() -> {
			a.findViewById(R.id.hotel_query_result_sort_Button).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		});
		// Choosing sort option 1 goes back to page 1 and puts the 139 hotel (id 1003) first.
		assertEquals("1/2", text(a, R.id.hotel_query_result_page_TextView));
		assertEquals("￥139", text(row(a, 0), R.id.hotel_query_result_item_price_TextView));
		ListView l = a.getListView();
		l.performItemClick(row(a, 0), 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(HotelDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1003", details.getStringExtra("hotelid"));
		// The check-in date from the search intent is passed on to the details screen.
		assertEquals(in.getStringExtra("startDate"), details.getStringExtra("startDate"));
	}

	@Test
	public void shownPageStaysWholeWhileTheNextLoads() throws Exception {
		HotelActivity h = search();
		h.findViewById(R.id.hotel_search_Button).performClick();
		HotelQueryResultActivity a = results(shadowOf(h).getNextStartedActivity());
		// The next-page click runs off the main thread, so nothing has been posted to the list
		// yet.
		offTheMainThread(() -> a.findViewById(R.id.hotel_query_result_nextPage_Button).performClick());
		// Until the main thread runs, the list still holds page 1's five rows, and its last row is
		// intact.
		assertEquals(5, a.getListView().getAdapter().getCount());
		assertEquals("北京中关村宾馆", text(row(a, 4), R.id.hotel_query_result_item_Name_TextView));
		settled(() -> shadowOf(Looper.getMainLooper()).idle());
		// After the main looper has idled, the list shows page 2's two rows.
		assertEquals(2, a.getListView().getAdapter().getCount());
	}

	@Test
	public void pictureLostToADroppedNetworkIsFetchedNextTime() throws Exception {
		HotelActivity h = search();
		h.findViewById(R.id.hotel_search_Button).performClick();
		Intent in = shadowOf(h).getNextStartedActivity();
		ActivityController<HotelQueryResultActivity> c = Robolectric.buildActivity(HotelQueryResultActivity.class, in);
		// Only create() runs before the port is closed, so the pictures are downloaded after
		// start, while the network is down.
		offTheMainThread(() -> c.create());
		System.setProperty("http.proxyPort", closedPort());
		try {
			settled(() -> c.start().postCreate(null).resume().visible());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		File picture = new File("/sdcard/etouch/etravel/.temp/1001_1.png");
		// length() is also 0 when the file does not exist, so this holds whether a failed download
		// left an empty file or none at all.
		assertEquals(0, picture.length());
		results(in);
		// Opening the results again downloads the picture, so a picture lost to the failure is not
		// treated as already cached.
		assertTrue(picture.length() > 0);
	}

	@Test
	public void morePanelFiltersTheSearch() throws Exception {
		HotelActivity h = search();
		h.findViewById(R.id.hotel_more_button_LinearLayout).performClick();
		// The more button shows the extra filter panel and switches its arrow icon to the expand
		// drawable.
		assertEquals(View.VISIBLE, h.findViewById(R.id.hotel_more_LinearLayout).getVisibility());
		assertEquals(R.drawable.ic_tray_expand,
				shadowOf(h.findViewById(R.id.hotel_more_ImageView).getBackground()).getCreatedFromResId());
		// Choice 1 of Button03 gives a maximum price of 300, and choice 1 of Button04 gives star
		// level 2.
		choose(h.findViewById(R.id.Button03), 1);
		choose(h.findViewById(R.id.Button04), 1);
		assertEquals("二星级", text(h, R.id.Button04));
		h.findViewById(R.id.hotel_search_Button).performClick();
		Intent in = shadowOf(h).getNextStartedActivity();
		assertEquals("300", in.getStringExtra("maxPrice"));
		assertEquals("2", in.getStringExtra("star"));
		HotelQueryResultActivity a = results(in);
		// Those filters leave two hotels, which fit on one page.
		assertEquals(2, a.getListView().getAdapter().getCount());
		assertEquals("1/1", text(a, R.id.hotel_query_result_page_TextView));

		((TextView) h.findViewById(R.id.hotel_keywords_EditText)).setText("后海");
		h.findViewById(R.id.hotel_search_Button).performClick();
		a = results(shadowOf(h).getNextStartedActivity());
		assertEquals(1, a.getListView().getAdapter().getCount());
		assertEquals("北京后海客栈", text(row(a, 0), R.id.hotel_query_result_item_Name_TextView));

		((TextView) h.findViewById(R.id.hotel_localtion_EditText)).setText("王府井");
		h.findViewById(R.id.hotel_search_Button).performClick();
		a = results(shadowOf(h).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotel_query_result_listNull_LinearLayout).getVisibility());
		a.findViewById(R.id.hotel_query_result_listNull_Button).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkOutStaysAfterCheckIn() throws Exception {
		HotelActivity h = search();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 10);
		h.findViewById(R.id.hotel_inDate_EditText).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Check-in is set ten days ahead through the date picker's positive button.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(df.format(c.getTime()), text(h, R.id.hotel_inDate_EditText));
		// Check-out follows check-in and lands two days after it.
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(df.format(c.getTime()), text(h, R.id.hotel_outDate_EditText));
	}

	@Test
	public void unknownCityOrMissingDbIsToldAndNotSearched() throws Exception {
		HotelActivity h = search();
		// Choice 2 of Button01 switches the city button to another city, and choosing city 2 from
		// Button02 then gives a city with no known id.
		choose(h.findViewById(R.id.Button01), 2);
		assertEquals("广州", text(h, R.id.Button02));
		choose(h.findViewById(R.id.Button02), 2);
		h.findViewById(R.id.hotel_search_Button).performClick();
		// An unknown city only shows a toast and starts no search.
		assertEquals(h.getString(R.string.hotel_wrong_cityId), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(h).getNextStartedActivity());
		// With the database file deleted, the search shows the database error toast instead of
		// searching.
		new File(GloableData.trainDbDir).delete();
		h.findViewById(R.id.hotel_search_Button).performClick();
		assertEquals(h.getString(R.string.train_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsNoticeAndCloses() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A null active network makes the list show its notice dialog instead of searching.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent in = new Intent(c, HotelQueryResultActivity.class).putExtra("cityId", "0101").putExtra("keyWords", "")
				.putExtra("location", "");
		HotelQueryResultActivity a = Robolectric.buildActivity(HotelQueryResultActivity.class, in).setup().get();
		// A progress dialog may be the latest one first, so the test waits for a dialog that is
		// not a ProgressDialog.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.notice_content), shadowOf(d).getMessage().toString());
		// Confirming the notice finishes the activity.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchThatFailsOnTheWayIsToldLikeNoNetwork() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotelQueryResultActivity.class).putExtra("cityId", "0101")
				.putExtra("keyWords", "").putExtra("location", "");
		// A request that fails on a closed port is shown with the same notice as having no
		// network.
		System.setProperty("http.proxyPort", closedPort());
		HotelQueryResultActivity a;
		try {
			a = results(in);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		assertEquals(a.getString(R.string.notice_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

/*
 * Tests the hotel details screen: the rendered page, booking a room, sharing, the map, rotation
 * and favorites. details() opens the screen for a hotel id with a fixed city and stay, then waits
 * until the WebView has been given HTML, which page() returns. tapBook() does what the page's
 * booking image does: it fetches the JavaScript interface registered as "hotel" and calls its
 * clickOnAndroid(int) by reflection with a room index. The tests inspect the intents the screen
 * starts, the page reload after a configuration change, and the favorite row written to the
 * history database.
 */
package cc.etouch.etravel.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.train.db.HistoryDbManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class HotelDetailsTest extends AppTestCase {

	static HotelDetailsActivity details(String hotelId) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsActivity.class).putExtra("cityid", "0101")
				.putExtra("hotelid", hotelId).putExtra("startDate", "2030-05-01").putExtra("endDate", "2030-05-03");
		HotelDetailsActivity a = Robolectric.buildActivity(HotelDetailsActivity.class, in).setup().get();
		// The page is null until the first loadDataWithBaseURL, so the helper returns only once
		// the hotel page has been built.
		idleUntil(() -> page(a) != null);
		return a;
	}

	static String page(HotelDetailsActivity a) {
		WebView w = a.findViewById(R.id.hotel_details_hotelDeatils_WebView);
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? null : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** what the book image of room i does in the page */
	static void tapBook(HotelDetailsActivity a, int i) throws Exception {
		Object js = shadowOf((WebView) a.findViewById(R.id.hotel_details_hotelDeatils_WebView)).getJavascriptInterface("hotel");
		// setAccessible lets the reflective call go through even when the interface's class is not
		// public.
		Method click = js.getClass().getMethod("clickOnAndroid", int.class);
		click.setAccessible(true);
		click.invoke(js, i);
		idleUntil(() -> true);
	}

	@Test
	public void detailsShowHotelAndRoomsAndBookARoom() throws Exception {
		HotelDetailsActivity a = details("1001");
		assertEquals("北京王府井大饭店", ((TextView) a.findViewById(R.id.hotel_deatils_hotelName_TextView)).getText().toString());
		assertEquals(5, ((RatingBar) a.findViewById(R.id.hotel_details_hotelStar_RatingBar)).getRating(), 0);
		String page = page(a);
		// The hotel's pictures appear in the page as image tags, each followed by its caption.
		assertTrue(page, page.contains("src=\"http://un.zhuna.cn/hotelpic/1001_2.png\"><br>大堂<br>"));
		assertTrue(page, page.contains("室内游泳池 健身房 桑拿") && page.contains("行政套房"));
		assertTrue(page, page.contains("<td>&nbsp;Visa &amp; Master 银联</td>"));
		// An ampersand in the hotel data must appear escaped as &amp; in the page.
		assertTrue(page, page.contains("<br>客房&amp;卫浴<br>") && page.contains("购物&amp;美食近在咫尺"));
		// Each room's book image calls clickOnAndroid with its room index and is loaded from the
		// app's assets.
		assertTrue(page, page.contains("￥1980") && page.contains("clickOnAndroid(1)")
				&& page.contains("file:///android_asset/book.png"));

		// Index 1 is the second room, 100102 at 1980, which the booking intent has to carry along
		// with the city and dates.
		tapBook(a, 1);
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(HotelBookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("100102", book.getStringExtra("roomId"));
		assertEquals("1980", book.getStringExtra("roomPrice"));
		assertEquals("北京", book.getStringExtra("cityName"));
		assertEquals("2030-05-03", book.getStringExtra("endDate"));

		a.findViewById(R.id.hotel_details_share_Button).performClick();
		String share = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The share text begins with the name and star level, the address, and the first room with
		// its price.
		assertTrue(share, share.startsWith("北京王府井大饭店(5星级)\n东城区王府井大街57号\n豪华大床房 880\n"));
		a.findViewById(R.id.hotel_details_viewOnMap_Button).performClick();
		// The map button opens a geo: URI that begins with the hotel's coordinates.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("geo:39.9139,116.4112,"));
	}

	@Test
	public void pageIsRebuiltOnTheMainThreadWhenThePhoneTurns() throws Exception {
		HotelDetailsActivity a = details("1001");
		WebView w = a.findViewById(R.id.hotel_details_hotelDeatils_WebView);
		// The current load record is kept so the test can tell by identity whether the page has
		// been loaded again.
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(w).getLastLoadDataWithBaseURL();
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change is delivered from another thread, as it would be with the main
		// thread busy.
		offTheMainThread(() -> a.onConfigurationChanged(turned));
		// Nothing is loaded on the calling thread; the record is still the same object.
		assertSame(shown, shadowOf(w).getLastLoadDataWithBaseURL());
		idleUntil(() -> shadowOf(w).getLastLoadDataWithBaseURL() != shown);
		// Once the main thread runs, a new load arrives with exactly the same HTML.
		assertEquals(shown.data, shadowOf(w).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void fullRoomIsToldAndFavouriteIsSaved() throws Exception {
		// Hotel 1002 has a full room, shown with the full-room price text.
		HotelDetailsActivity a = details("1002");
		assertTrue(page(a).contains("￥满房"));
		// Booking the full room only shows a toast and starts no activity.
		tapBook(a, 1);
		assertEquals(a.getString(R.string.hotel_details_manfang), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.hotel_details_favorite_Button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button saves the favorite with the dialog's default note, checked below by
		// column name.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> a.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()));
		HistoryDbManager db = new HistoryDbManager(a).open();
		Cursor c = db.getFavorite();
		assertEquals(1, c.getCount());
		assertEquals("北京前门商务酒店", c.getString(c.getColumnIndex("hotelName")));
		assertEquals("不错的酒店哦", c.getString(c.getColumnIndex("note")));
		db.close();
	}
}

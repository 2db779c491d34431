/*
 * Tests the favorites screen. A train line saved from its details screen shows as a row, opens
 * again on a tap and is deleted through the long-press menu. Favorites of each kind written
 * straight into the history DB show their own label and open their own screen with the stored
 * extras. open waits for the list adapter, which is not yet set when setup returns.
 */
package cc.etouch.etravel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.flight.Flight_details_Activity;
import cc.etouch.etravel.flight.Flight_status_Activity;
import cc.etouch.etravel.flight.net.Flybean;
import cc.etouch.etravel.hotel.HotelDetailsActivity;
import cc.etouch.etravel.train.Train_LineDetailsActivity;
import cc.etouch.etravel.train.Train_YupiaoSearchResultActivity;
import cc.etouch.etravel.train.db.HistoryDbManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoritesActivityTest extends AppTestCase {

	static FavoritesActivity open() throws Exception {
		FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		idleUntil(() -> a.getListAdapter() != null);
		return a;
	}

	@Test
	public void savedLineAppearsReopensAndIsDeleted() throws Exception {
		unpack();
		// The details screen is opened only after the bundled train DB is unpacked, and its title
		// filling in is the sign that the line has loaded.
		Train_LineDetailsActivity details = Robolectric.buildActivity(Train_LineDetailsActivity.class, new Intent()
				.putExtra("lineName", "K41").putExtra("startStation", "北京").putExtra("endStation", "广州")).setup().get();
		idleUntil(() -> ((TextView) details.findViewById(R.id.train_line_details_title_TextView)).length() > 0);
		details.findViewById(R.id.train_line_details_favorite_Button).performClick();
		// The positive button of the dialog saves the favorite, and the toast shown afterwards
		// marks that the save has finished.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		FavoritesActivity a = open();
		ListView list = a.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("K41", text(row, R.id.favorite_item_title_TextView));
		assertEquals("列车线路", text(row, R.id.favorite_item_flag_TextView));
		// The note shows 北京西 although 北京 was passed in, so it comes from the data stored for the
		// line and not from the extras.
		assertEquals("北京西--广州", text(row, R.id.favorite_item_note_TextView));
		// ScrollView01 stays hidden while the list has rows and becomes visible once the list is
		// empty, as the last assertion checks.
		assertEquals(View.GONE, a.findViewById(R.id.ScrollView01).getVisibility());

		list.performItemClick(row, 0, 0);
		Intent reopen = shadowOf(a).getNextStartedActivity();
		assertEquals(Train_LineDetailsActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("K41", reopen.getStringExtra("lineName"));

		// a long press on the row asks what to do, and lifting the finger opens nothing behind it
		View first = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down event, two seconds of looper time and then an up event at the centre of the first
		// row make a long press; because the press outlasts the long-press timeout, the up must
		// not count as a click.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getWidth() / 2, first.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, first.getWidth() / 2, first.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = listIn(ask.getWindow().getDecorView());
		assertEquals("删除该项", choices.getAdapter().getItem(0).toString());
		// the list lays out its rows again before the delete thread has finished, as when the screen is
		// touched after the choice was made with the keys; the delete is done before the screen opens again
		settled(() -> {
			// Choosing item 0 starts the delete on a worker thread; settled joins that thread and
			// runs what it posts, so the row count below is read after the list has refreshed.
			choices.performItemClick(null, 0, 0);
			list.onTouchModeChanged(true);
		});
		assertEquals(0, list.getAdapter().getCount());
		// A new screen instance reads the DB again, which shows the row is gone from storage and
		// not only from the adapter.
		assertEquals(View.VISIBLE, open().findViewById(R.id.ScrollView01).getVisibility());
	}

	@Test
	public void eachKindShowsItsLabelAndReopensItsScreen() throws Exception {
		Flybean status = new Flybean();
		status.setFlyid("CA1501");
		status.setStartplace("北京");
		status.setEndplace("上海");
		HistoryDbManager db = new HistoryDbManager(RuntimeEnvironment.getApplication()).open();
		// Each row takes seventeen arguments with the kind last, and yupiao, plane or hotel
		// decides both the label and the screen that a tap opens.
		db.insertToFavorite("北京", "上海", "T109", "", "", "", "", "", "", "", "", "", "", "", "", "", "yupiao");
		db.insertToFavorite("北京", "上海", "MU5101", "", "", "东方航空", "PEK", "SHA", "首都机场", "虹桥机场", "", "",
				"08:00", "10:10", "A320", "", "plane");
		// This plane row differs from MU5101 by a marker string in one column and a serialized
		// Flybean in the next, and that is what makes it open the flight status screen instead of
		// the details screen.
		db.insertToFavorite("北京", "上海", "CA1501", "", "", "", "", "", "", "", "", "", "", "#1FKING8#",
				status.beanToString(), "", "plane");
		// For a hotel row the first column comes back as the startDate extra and the third as the
		// hotelid extra.
		db.insertToFavorite("2026-12-20", "2026-12-21", "1001", "北京饭店", "0101", "", "", "", "", "", "", "", "", "",
				"", "", "hotel");
		db.close();
		FavoritesActivity a = open();
		ListView list = a.getListView();
		String[][] shown = { { "北京-->上海(T109)", "余票" }, { "MU5101", "航班" }, { "CA1501", "航班" }, { "北京饭店", "酒店" } };
		Class<?>[] opens = { Train_YupiaoSearchResultActivity.class, Flight_details_Activity.class,
				Flight_status_Activity.class, HotelDetailsActivity.class };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(shown[i][0], text(row, R.id.favorite_item_title_TextView));
			assertEquals(shown[i][1], text(row, R.id.favorite_item_flag_TextView));
			list.performItemClick(row, i, i);
			assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// A second click with no row view checks the extras: the status screen gets the flight
		// number and the destination from the serialized bean.
		list.performItemClick(null, 2, 2);
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals("CA1501", again.getStringExtra("nums"));
		assertEquals("上海", again.getStringExtra("fato"));
		list.performItemClick(null, 3, 3);
		again = shadowOf(a).getNextStartedActivity();
		assertEquals("1001", again.getStringExtra("hotelid"));
		assertEquals("2026-12-20", again.getStringExtra("startDate"));
	}
}

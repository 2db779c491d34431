/*
 * Drives the flight status screens end to end under Robolectric. status() fills the flight form
 * with a fixed route and an optional flight number, presses search, and builds the status activity
 * from the intent the form asked to start. The first test checks the listed flights, sorting
 * through the Button01 chooser, a flight's details, sharing and saving it as a favorite, and a new
 * status search built from the saved bean. The second test checks number filtering, the
 * empty-result panel, and the panel shown when http.proxyPort points at a closed socket, which the
 * refresh menu clears once the port is restored.
 */
package cc.etouch.etravel.flight;

import static cc.etouch.etravel.flight.FlightSearchTest.form;
import static cc.etouch.etravel.flight.FlightSearchTest.pick;
import static cc.etouch.etravel.flight.FlightSearchTest.shows;
import static cc.etouch.etravel.flight.FlightSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.flight.net.Flybean;
import cc.etouch.etravel.train.db.HistoryDbManager;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The flight status search, its list and a flight's status details. */
public class FlightStatusTest extends AppTestCase {

	/**
	 * rows(list, NUM) reads this view from every row, so comparing its result to a list checks the
	 * row order.
	 */
	static final int NUM = R.id.flightactivity_result_item_flightNum_TextView;
	static final int TITLE = R.id.flightactivity_result_title_2_TextView;

	/** Searches the status from 北京 to 上海 with the flight number typed. */
	static Flight_status_Activity status(String number) throws Exception {
		FlightActivity a = form();
		a.findViewById(R.id.Button01).performClick();
		pick(a, R.id.AutoCompleteTextView01, "北京");
		pick(a, R.id.AutoCompleteTextView02, "上海");
		((EditText) a.findViewById(R.id.EditText02)).setText(number);
		a.findViewById(R.id.flightactivity_search_Button).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds the
		// status activity from that intent and runs its lifecycle through setup().
		return Robolectric.buildActivity(Flight_status_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void statusListsTheRouteSortsAndOpensAFlightToShareAndSave() throws Exception {
		// An empty flight number applies no filter, so all four flights on the route are listed.
		Flight_status_Activity s = status("");
		// The title separates its parts with tabs, and the expected text has to match them
		// exactly.
		shows(s, TITLE, "北京\t至\t上海,共4班次");
		ListView list = s.findViewById(R.id.ListView01);
		assertEquals(List.of("MU5138", "CA1501", "HU7605", "CZ3907"), rows(list, NUM));
		// Passing null as the convertView makes the adapter inflate and bind a new row, so the
		// values checked come straight from the first item.
		View row = list.getAdapter().getView(0, null, list);
		// Seven text views of the row are joined with single spaces so that one comparison covers
		// all of them.
		assertEquals("到达 北京 07:00 07:05 上海 09:10 09:08", String.join(" ",
				text(row, R.id.flightactivity_status_item_flightstatus_TextView),
				text(row, R.id.flightactivity_status_item_flightDp_TextView),
				text(row, R.id.flightactivity_status_item_flightDtime_TextView),
				text(row, R.id.flightactivity_status_item_rstart_TextView),
				text(row, R.id.flightactivity_status_item_flightAp_TextView),
				text(row, R.id.flightactivity_status_item_flightAtime_TextView),
				text(row, R.id.flightactivity_status_item_realend_TextView)));

		// This order is the server's order reversed, which is what sort choice 2 (planned
		// departure, late to early) gives for these four flights.
		List<String> late = List.of("CZ3907", "HU7605", "CA1501", "MU5138");
		choose(s.findViewById(R.id.Button01), 2);
		// The reordering does not land during the click itself, so the test waits until the rows
		// match before asserting.
		idleUntil(() -> rows(list, NUM).equals(late));
		assertEquals(late, rows(list, NUM));
		assertEquals("计划起飞从晚到早", text(s, R.id.Button01));

		// In the late-first order, position 1 is HU7605, the flight the details screen is then
		// expected to show.
		list.performItemClick(null, 1, 1);
		Flight_Status_details_Activity d = Robolectric.buildActivity(Flight_Status_details_Activity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		// The fields are joined with '|' rather than spaces because the values themselves contain
		// tabs.
		assertEquals("HU7605|起飞|北京\t--\t上海|12:25\t--\t14:45|12:30\t--\t---|T1", String.join("|",
				text(d, R.id.flightactivity_status_flightNum_TextView), text(d, R.id.flightactivity_status_details_TextView),
				text(d, R.id.flightactivity_status_city_TextView06), text(d, R.id.flightactivity_status_planetime_TextView),
				text(d, R.id.flightactivity_status_realtime_TextView), text(d, R.id.flightactivity_status_tower_TextView)));
		d.findViewById(R.id.flight_details_share_Button).performClick();
		// Only the text before the first '#' is compared, so anything the share text carries after
		// it is left unchecked.
		assertEquals("航班号:HU7605\n状态:起飞\n航线:北京-上海\n计划时间:12:25-14:45\n实际时间:12:30----\n航站楼:T1\n",
				shadowOf(d).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).split("#")[0]);

		d.findViewById(R.id.flight_details_favorite_Button).performClick();
		// The favorite button opens a dialog whose editable note is prefilled with the route, and
		// its positive button saves the entry.
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("北京--上海", ((EditText) shadowOf(note).getView()).getText().toString());
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Columns 3, 14, 16 and 17 are read by index, so the assertion depends on the favorite
		// table's column order.
		HistoryDbManager db = new HistoryDbManager(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getFavorite();
		assertEquals("HU7605航班状态 #1FKING8# 北京--上海 plane", String.join(" ", c.getString(3), c.getString(14),
				c.getString(16), c.getString(17)));
		// Column 15 holds the serialized flight; parsing it back gives the places and flight id
		// that feed the next search.
		Flybean saved = (Flybean) new Flybean().stringToBean(c.getString(15));
		db.close();

		// the saved flight searches its status again
		Flight_status_Activity again = Robolectric.buildActivity(Flight_status_Activity.class, new Intent()
				.putExtra("fafrom", saved.getStartplace()).putExtra("fato", saved.getEndplace())
				.putExtra("nums", saved.getFlyid())).setup().get();
		// The saved flight id goes in as "nums", so the new search narrows the route to that one
		// flight.
		shows(again, TITLE, "北京\t至\t上海,共1班次");

		// the default order is the server's again
		settled(() -> choose(s.findViewById(R.id.Button01), 0));
		// The first status screen's list is used, so sort choice 0 here undoes its earlier choice
		// 2 and brings back the server's order.
		assertEquals(List.of("MU5138", "CA1501", "HU7605", "CZ3907"), rows(list, NUM));
	}

	@Test
	public void numberFiltersAndNothingOrNoNetworkShowsThePanel() throws Exception {
		// The lower-case number with surrounding spaces still matches CA1501, which shows the
		// typed number is trimmed and compared regardless of case.
		Flight_status_Activity s = status(" ca1501 ");
		shows(s, TITLE, "北京\t至\t上海,共1班次");

		s = status("XX999");
		// No flight matches XX999, so the result panel shows the "no flights" text and the list is
		// hidden.
		View panel = s.findViewById(R.id.ScrollView01);
		Flight_status_Activity none = s;
		idleUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("抱歉,暂无北京至上海的航班信息", text(s, R.id.flightactivity_result_come_listNull_TextView));
		assertEquals(View.GONE, s.findViewById(R.id.ListView01).getVisibility());
		// The panel's button finishes the status activity.
		s.findViewById(R.id.flightactivity_result_come_listNull_Button).performClick();
		assertTrue(none.isFinishing());

		// the server out of reach: the panel, and the refresh menu searches again
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port from the system; closing it right away leaves a port
		// with no listener, so every connection through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		s = status("");
		View down = s.findViewById(R.id.ScrollView01);
		idleUntil(() -> down.getVisibility() == View.VISIBLE);
		// The port is set back only after the failure panel is visible, so the refresh below can
		// reach the server again.
		System.setProperty("http.proxyPort", port);
		assertEquals(View.VISIBLE, down.getVisibility());
		shadowOf(s).clickMenuItem(R.id.refresh_item);
		// A refresh that succeeds brings back all four flights and hides the failure panel.
		shows(s, TITLE, "北京\t至\t上海,共4班次");
		assertEquals(View.GONE, down.getVisibility());
	}
}

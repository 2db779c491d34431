/*
 * Opens a flight's detail screen from the first result of FlightSearchTest's 北京 to 上海 search and
 * checks what it shows and does. details clicks a result row and builds Flight_details_Activity
 * from the intent that click started; shown reads a view's visibility. The first test walks the
 * agent list, an agent's panel and the Back key that closes panels one layer at a time, then share
 * and favourite, reading the saved favourite back through HistoryDbManager. The second test checks
 * the map buttons with a map app, with only a browser, and with an airport that has no
 * coordinates.
 */
package cc.etouch.etravel.flight;

import static cc.etouch.etravel.flight.FlightSearchTest.MONDAY;
import static cc.etouch.etravel.flight.FlightSearchTest.form;
import static cc.etouch.etravel.flight.FlightSearchTest.pick;
import static cc.etouch.etravel.flight.FlightSearchTest.results;
import static cc.etouch.etravel.flight.FlightSearchTest.search;
import static cc.etouch.etravel.flight.FlightSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.train.db.HistoryDbManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A flight's details: its agents, the maps, share and favourite. */
public class FlightDetailsTest extends AppTestCase {

	static Flight_details_Activity details(Flight_Result_Activity r, int position) {
		((ListView) r.findViewById(R.id.flightactivity_result_1_ListView)).performItemClick(null, position, position);
		// The intent must be taken right after the click, since getNextStartedActivity returns the
		// oldest start not yet read.
		return Robolectric.buildActivity(Flight_details_Activity.class, shadowOf(r).getNextStartedActivity()).setup().get();
	}

	static int shown(Flight_details_Activity d, int id) {
		return d.findViewById(id).getVisibility();
	}

	@Test
	public void detailsListTheAgentsAndSaveAFavourite() throws Exception {
		// Position 0 is CA1501, first in the default order.
		Flight_details_Activity d = details(search(form()), 0);
		assertEquals(String.join("|", "CA1501  中国国际航空", "波音777", "￥850", MONDAY.toString(), "北京--上海", "08:30--10:40",
				"北京首都机场", "上海虹桥机场"), String.join("|", text(d, R.id.flightactivity_details_flightNum_TextView),
				text(d, R.id.flightactivity_details_jixing_TextView), text(d, R.id.TextView06_price),
				text(d, R.id.flightactivity_details_date_TextView), text(d, R.id.flightactivity_details_daCity_TextView),
				text(d, R.id.flightactivity_details_daTime_TextView), text(d, R.id.flightactivity_details_dp_TextView),
				text(d, R.id.flightactivity_details_ap_TextView)));

		// list is the panel holding all agents, and agent is the panel for the one agent tapped.
		int list = R.id.flightactivity_details_list_LinearLayout, agent = R.id.flightactivity_details_piaofan_LinearLayout;
		d.findViewById(R.id.flight_details_otherPiaoFan_Button).performClick();
		// The agent list fills after the button is pressed, so the test waits for its panel to
		// appear.
		idleUntil(() -> shown(d, list) == View.VISIBLE);
		ListView agents = d.getListView();
		assertEquals(List.of("蓝天票务(经济舱)", "畅游旅行网(经济舱)", "国航直销柜台(公务舱)"),
				rows(agents, R.id.flightactivity_details_item_title_TextView));
		assertEquals(List.of("￥830", "￥860", "￥2350"), rows(agents, R.id.flightactivity_details_item_price_TextView));

		// A row view built through the adapter, whose click handlers are exercised directly
		// instead of the row on screen.
		View row = agents.getAdapter().getView(0, null, agents);
		row.findViewById(R.id.flightactivity_details_item_note_LinearLayout).performClick();
		assertEquals(View.VISIBLE, shown(d, agent));
		assertEquals("蓝天票务|010-65001234|￥830(7.3折)|经济舱|退票收取票面20%手续费,不得签转", String.join("|",
				text(d, R.id.flightactivity_details_piaofan_piaofanName_TextView),
				text(d, R.id.flightactivity_details_piaofan_mobile_TextView),
				text(d, R.id.flightactivity_details_piaofan_price_TextView),
				text(d, R.id.flightactivity_details_piaofan_cangxing_TextView),
				text(d, R.id.flightactivity_details_piaofan_noteTextView)));
		// Clicking the agent panel itself hides it again.
		d.findViewById(agent).performClick();
		assertEquals(View.GONE, shown(d, agent));
		// The call area opens the dialer with that agent's number as a tel: URI.
		row.findViewById(R.id.flightactivity_details_item_call_LinearLayout).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:010-65001234", dial.getAction() + " " + dial.getDataString());
		row.findViewById(R.id.flightactivity_details_item_note_LinearLayout).performClick();
		// Back closes the innermost open panel first: one press hides the agent panel, the next
		// hides the list. A null KeyEvent is passed, so onKeyDown must not read the event.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, shown(d, agent));
		assertEquals(View.VISIBLE, shown(d, list));
		d.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, shown(d, list));

		d.findViewById(R.id.flight_details_share_Button).performClick();
		String share = shadowOf(d).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(share, share.startsWith(MONDAY + " CA1501 中国国际航空\n北京(08:30)--上海(10:40)\n最低票价:￥850\n"
				+ "蓝天票务(经济舱)-￥830 tel:010-65001234\n"));

		d.findViewById(R.id.flight_details_favorite_Button).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		// The favourite dialog's view is the EditText itself, prefilled with the route. The saved
		// note below reads "出差", so the surrounding spaces are trimmed before saving.
		EditText edit = (EditText) shadowOf(note).getView();
		assertEquals("北京--上海", edit.getText().toString());
		edit.setText(" 出差 ");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// open returns the manager itself, so the calls chain.
		HistoryDbManager db = new HistoryDbManager(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getFavorite();
		// Columns are read by position without moving the cursor first, so the cursor from
		// getFavorite must already be on the saved row.
		assertEquals("北京 上海 CA1501 BJS SHA 出差 plane", String.join(" ", c.getString(1), c.getString(2),
				c.getString(3), c.getString(7), c.getString(8), c.getString(16), c.getString(17)));
		db.close();
	}

	@Test
	public void mapButtonsOpenAMapAppOrTheWebMapAndNeedCoordinates() throws Exception {
		Flight_details_Activity d = details(search(form()), 0);
		d.findViewById(R.id.flightactivity_details_dplocal_Button).performClick();
		Intent geo = shadowOf(d).getNextStartedActivity();
		// The departure button sends the map app a geo URI with the airport's latitude, longitude
		// and name, zoom 15.
		assertEquals("com.autonavi.minimap.ACTION geo:40.080,116.603,北京首都机场,北京首都机场, ?z=15",
				geo.getAction() + " " + geo.getDataString());

		// no map app: the browser gets the web map
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
		d.findViewById(R.id.flightactivity_details_aplocalButton).performClick();
		// The web map URL ends with the arrival airport's coordinates as its query.
		assertTrue(shadowOf(d).getNextStartedActivity().getDataString().endsWith("&q=31.198,121.336"));

		FlightActivity a = form();
		pick(a, R.id.AutoCompleteTextView01, "北京");
		pick(a, R.id.AutoCompleteTextView02, "徐州");
		Flight_details_Activity x = details(results(a), 0);
		x.findViewById(R.id.flightactivity_details_aplocalButton).performClick();
		// 徐州's airport has no coordinates, so the button only shows a toast. The looper is idled
		// so pending main-thread work runs before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无该机场的位置", ShadowToast.getTextOfLatestToast());
	}
}

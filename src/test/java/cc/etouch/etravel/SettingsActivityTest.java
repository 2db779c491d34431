/*
 * Tests the settings list. Its nine rows open the update and theme screens, send share and mail
 * intents and show an about dialog. Three switch rows store their state in myPreferences and
 * change their check icon and the start grid. Clearing the history asks first and then empties the
 * stored train searches.
 */
package cc.etouch.etravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.HistoryDbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTestCase {

	/**
	 * Builds the row view and clicks it, then returns the activity that the click started, or null
	 * if it started none.
	 */
	static Intent click(SettingsActivity a, int row) {
		ListView l = a.getListView();
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Reads which drawable resource the row's check icon was built from, such as
	 * R.drawable.check_true for a switch that is on.
	 */
	static int check(SettingsActivity a, int row) {
		ListView l = a.getListView();
		return shadowOf(l.getAdapter().getView(row, null, l).findViewById(R.id.settings_item_view_ImageView)
				.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsOpenScreensAndSendIntents() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(9, a.getListView().getAdapter().getCount());
		assertEquals(UpdateActivity.class.getName(), click(a, 0).getComponent().getClassName());
		assertEquals(ThemeActivity.class.getName(), click(a, 5).getComponent().getClassName());
		Intent share = click(a, 6);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Etravel.apk"));
		Intent mail = click(a, 7);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:"));
		click(a, 8);
		String about = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The about text begins with the version and contains the support mail address from the
		// string resources.
		assertTrue(about, about.startsWith("版本: 1.0") && about.contains(a.getString(R.string.support_email)));
	}

	@Test
	public void switchesAreStoredAndObeyed() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(R.drawable.check_true, check(a, 2));
		// Rows 2 to 4 each toggle one switch, and after one click each, picture loading, auto
		// update and subway display are all off.
		click(a, 2);
		click(a, 3);
		click(a, 4);
		assertEquals(R.drawable.check_false, check(a, 2));
		assertEquals(R.drawable.check_false, check(a, 4));
		myPreferences p = myPreferences.getInstance(a);
		assertFalse(p.getIsLoadPic());
		assertFalse(p.getAutoUpdate());
		assertFalse(p.getsubwayshow());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With subway display off, a fresh start screen has seven cells instead of eight.
		assertEquals(7, ((GridView) start.findViewById(R.id.start_GridView)).getAdapter().getCount());
		click(a, 4);
		assertTrue(p.getsubwayshow());
	}

	@Test
	public void clearHistoryAsksThenClears() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		HistoryDbManager db = new HistoryDbManager(a).open();
		db.insertToTrain("北京", "上海", "", "ss");
		db.close();
		click(a, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing runs behind a progress dialog, so the test waits until that dialog is the
		// latest one and has been dismissed.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		HistoryDbManager after = new HistoryDbManager(a).open();
		assertEquals(0, after.getTrain("ss").getCount());
		after.close();
	}
}

/*
 * Tests the start screen. Its grid of eight cells opens the train and hotel screens. The
 * disclaimer, titled with the app name, shows at each start until its negative button is chosen.
 * When no activity resolves the plugin intent, the subway cell offers a plugin download, and the
 * cell can be hidden from the grid.
 */
package cc.etouch.etravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cc.etouch.etravel.hotel.HotelActivity;
import cc.etouch.etravel.train.TrainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartActivityTest extends AppTestCase {

	static String label(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)
				.findViewById(R.id.start_item_TextView)).getText().toString();
	}

	/**
	 * Finds the showing alert dialog whose title is the app name, or returns null when none is
	 * showing.
	 */
	static AlertDialog disclaimer() {
		String title = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void gridShowsCellsAndOpensThem() throws Exception {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.start_GridView);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("列车", label(grid, 0));
		assertEquals("设置", label(grid, 7));
		grid.performItemClick(null, 0, 0);
		assertEquals(TrainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 2, 2);
		assertEquals(HotelActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disclaimerShowsAtEveryStartUntilNoPromptIsChosen() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		// The positive button closes the dialog for this start only, so the next start shows it
		// again.
		disclaimer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
		assertEquals(null, disclaimer());
		Robolectric.buildActivity(StartActivity.class).setup();
		// The negative button stores the no-prompt choice, so the third start shows no disclaimer.
		disclaimer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(null, disclaimer());
	}

	@Test
	public void subwayCellWithoutPluginOffersDownloadAndCanBeHidden() throws Exception {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.start_GridView);
		// With activity checking on, starting an intent that no installed activity handles fails,
		// so the subway cell finds no plugin and shows its dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		grid.performItemClick(null, 4, 4);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("未检测到地铁插件 下载并安装插件?",
				((TextView) d.findViewById(R.id.TextView01)).getText().toString());
		// Checking is turned off before Button01 is clicked, so the download ACTION_VIEW intent is
		// recorded instead of failing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		d.findViewById(R.id.Button01).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("Etravel_subway.apk"));
		assertFalse(d.isShowing());

		grid.performItemClick(null, 4, 4);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		grid.performItemClick(null, 4, 4);
		d = ShadowDialog.getLatestDialog();
		// Button03 hides the subway cell: the grid drops to seven cells and the next cell, 订单,
		// moves into position 4.
		d.findViewById(R.id.Button03).performClick();
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("订单", label(grid, 4));
	}
}

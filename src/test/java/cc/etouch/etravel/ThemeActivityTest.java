/*
 * Tests the theme list of four themes: the built-in one shows a radio button and the others a
 * download button. Choosing the built-in theme stores its package name, and tapping one that is
 * not installed sends a download intent without changing the stored theme.
 */
package cc.etouch.etravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cc.etouch.etravel.common.myPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ThemeActivityTest extends AppTestCase {

	static View row(ListView l, int position) {
		return l.getAdapter().getView(position, null, l);
	}

	@Test
	public void defaultThemeIsChosenAndMissingOnesOfferTheirDownload() throws Exception {
		ThemeActivity a = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		ListView l = a.findViewById(R.id.ListView01);
		assertEquals(4, l.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.RadioButton01).getVisibility());
		assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.Button01).getVisibility());

		// The rows are rebuilt after the click, so the checked state comes from the stored theme
		// and not from an old view.
		l.performItemClick(row(l, 0), 0, 0);
		assertEquals("cc.etouch.etravel", myPreferences.getInstance(a).getTheme());
		assertTrue(((RadioButton) row(l, 0).findViewById(R.id.RadioButton01)).isChecked());

		l.performItemClick(row(l, 2), 2, 2);
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("orange.apk"));
		assertEquals("cc.etouch.etravel", myPreferences.getInstance(a).getTheme());
	}
}

/*
 * Runs the app's launcher screen in Robolectric and lets about three seconds of looper work pass.
 * It then prints the activity's class and every visible, non-empty text of its window and of each
 * dialog still showing, indented two spaces per view level.
 */
package cc.etouch.etravel;


import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the manifest's launcher activity in Robolectric with the
 * replacement server running, and prints what the screen shows.
 */
public class RunApp extends AppTestCase {
	@Test
	public void run() throws Exception {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		long shown = System.currentTimeMillis() + 3000;
		idleUntil(() -> System.currentTimeMillis() > shown);
		System.out.println("== " + a.getClass().getName());
		print(a.getWindow().getDecorView(), "");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== dialog");
				print(d.getWindow().getDecorView(), "");
			}
		}
	}

	static void print(View v, String indent) {
		// A hidden view hides its whole subtree, so its children are not printed either.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}

/*
 * Base for the Robolectric tests. It starts and stops the replacement server once per class, and
 * before every test it wipes the app's SD card folder, clears the static singletons and re-arms
 * the unpack flag. It also offers helpers that drive the main looper, wait for worker threads and
 * read text from views and lists. The waiting helpers pair a snapshot of the live threads with
 * joinStarted, so only the threads an action starts are joined, and settled repeats until a round
 * starts no new thread.
 */
package cc.etouch.etravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.common.ZipManager;
import cc.etouch.stubs.ReplacementServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the app's tests: the replacement server runs for each test class, the SD card folder
 * of the app and the static singletons start empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReplacementServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetApp() throws Exception {
		// Deleting this folder before each test means no file left there by an earlier test is
		// seen.
		delete(new File("/sdcard/etouch"));
		reset(cc.etouch.etravel.common.myPreferences.class, "instance");
		reset(cc.etouch.etravel.bus.common.myPreferences.class, "instance");
		reset(cc.etouch.etravel.manager.NetManager.class, "instance");
		reset(etouch.update.UpdatePreferences.class, "instance");
		// A test that stops an unpack leaves the static flag false, and every later unpack would
		// then write nothing.
		ZipManager.setjieyaflag(true);
	}

	/** Unpacks the offline train DB the app ships, as the start screen does at first start. */
	public static void unpack() throws Exception {
		ZipManager.extnativeZipFileList(RuntimeEnvironment.getApplication().getAssets().open("etouch_train.zip"));
	}

	/** Runs the main looper until the condition holds, at most about 30 seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 1500 rounds with a 20 ms sleep give the ceiling of about 30 seconds. The final idle runs
		// posted work even when the condition held at once, so idleUntil(() -> true) just drains
		// the looper.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the screen up and waits for the threads that its opening starts, such as its first read of
	 * the history, so that an input changed next does not race them.
	 */
	public static <T extends Activity> ActivityController<T> opened(ActivityController<T> c) throws InterruptedException {
		settled(() -> c.setup());
		return c;
	}

	/**
	 * Does the action, then waits for the threads that it starts and those that their messages start,
	 * such as a list's image downloads, running what they post in between.
	 */
	public static void settled(Runnable action) throws InterruptedException {
		// Threads alive before the action are marked as seen, so only the ones the action starts
		// are joined.
		Set<Thread> seen = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		action.run();
		boolean started;
		do {
			started = joinStarted(seen);
			// Running the posted messages may start further threads, such as image downloads, so
			// the loop goes on until a round finds none.
			idleUntil(() -> true);
		} while (started);
	}

	/**
	 * Does the action and waits for the threads that it starts, running nothing that they post to the
	 * main thread, so that a test sees the screen as it is before their messages arrive.
	 */
	public static void offTheMainThread(Runnable action) throws InterruptedException {
		Set<Thread> seen = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		action.run();
		joinStarted(seen);
	}

	/** Waits for the app's worker threads that are not in seen yet, adding them; whether there were any. */
	static boolean joinStarted(Set<Thread> seen) throws InterruptedException {
		boolean started = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads with the default Thread- name count as the app's workers. Each is
			// joined for at most 10 seconds, and a thread that outlives that still counts as
			// started.
			if (seen.add(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
				started = true;
			}
		}
		return started;
	}

	/** The text of the TextView with that id in the view tree. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The first ListView in the view tree, e.g. a dialog's. */
	public static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// Depth-first search that checks children in order, so the first list met in a preorder
		// walk is returned, or null if there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** The text of view id in each row of the list. */
	public static List<String> rows(ListView list, int id) {
		List<String> r = new ArrayList<String>();
		// Each row is built fresh through getView with no recycled view, and a list without an
		// adapter gives an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			r.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return r;
	}

	/** Clicks the button and the item of the list dialog that it opens. */
	public static void choose(View button, int which) {
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Nulling the static instance field makes a lazy getInstance, such as NetManager's, build
		// a fresh object with the current context.
		f.set(null, null);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}

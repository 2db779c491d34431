/*
 * Covers the update check that StartActivity starts. When the server's release is newer than the
 * installed versionCode and the last check is old enough, the check posts notification 0. Its
 * content intent opens etouch.update.UpdateActivity, which loads an HTML release page into a
 * WebView. The version test runs three starts that share UpdatePreferences' last check time, so
 * their order matters.
 */
package cc.etouch.etravel.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The app update notice: the start screen's check, its notification and the page it opens. */
public class AppUpdateNoticeTest extends AppTestCase {
	/**
	 * Base for release files: the page's download link and screenshots are this plus a file name,
	 * and ApkDownloadTest builds its URLs the same way.
	 */
	static final String DOWNLOAD = "http://update.example/etravel/download.jsp?file=";

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the activity, then waits for the worker threads it started. */
	static StartActivity startAndJoin() throws Exception {
		return opened(Robolectric.buildActivity(StartActivity.class)).get();
	}

	@Test
	public void startNotifiesNewerReleaseAndNotificationOpensItsPage() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		// The notice arrives asynchronously, so the test waits for it.
		idleUntil(() -> shadowOf(notifications()).getNotification(0) != null);
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("易行升级提示", String.valueOf(shadowOf(n).getContentTitle()));
		assertEquals("点此查看详情", String.valueOf(shadowOf(n).getContentText()));

		// getSavedIntent gives the intent wrapped in the PendingIntent without sending it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(etouch.update.UpdateActivity.class.getName(), open.getComponent().getClassName());
		etouch.update.UpdateActivity page = Robolectric.buildActivity(etouch.update.UpdateActivity.class, open)
				.setup().get();
		// The WebView is the first child of the page's content view.
		ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
		// the page's colour codes have '#', which a data URL would read as the start of a fragment
		idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		// data is the HTML string as passed to loadDataWithBaseURL.
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<body bgcolor='#fdf5e2'") && html.endsWith("</body></html>"));
		assertTrue(html, html.contains("易行&nbsp;&nbsp;&nbsp;&nbsp;2.0"));
		assertTrue(html, html.contains("新增航班动态查询,列车余票查询更快,修正若干问题"));
		assertTrue(html, html.contains("href=\"" + DOWNLOAD + "etravel_2.0.apk\""));
		assertTrue(html, html.contains("src=\"" + DOWNLOAD + "etravel_2.0_shot1.png\""));
		assertTrue(html, html.contains("src=\"" + DOWNLOAD + "etravel_2.0_shot2.png\""));
	}

	@Test
	public void noticeOnlyForNewerVersionAndAtMostEveryThreeHours() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With versionCode 2 the app is not older than the release, so there is no notice.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		startAndJoin();
		assertNull(shadowOf(notifications()).getNotification(0));

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		// versionCode 1 is older, but the previous start checked moments ago, so again there is no
		// notice.
		startAndJoin();
		assertNull(shadowOf(notifications()).getNotification(0));

		// Moving the last check back three hours lets the next start check again, and it now posts
		// the notice.
		etouch.update.UpdatePreferences.getInstance(app).setUpdateTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		startAndJoin();
		assertEquals("易行升级提示", String.valueOf(shadowOf(shadowOf(notifications()).getNotification(0)).getContentTitle()));
	}
}

/*
 * Runs DownApkThread against the download URL and checks what it leaves: the written file, the
 * progress notification and the install intent, or a toast and no intent when the file is missing.
 * download() joins the thread, then calls idleUntil before the asserts.
 */
package cc.etouch.etravel.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.install.DownApkThread;
import cc.etouch.stubs.Data;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The APK chain: DownApkThread downloads with a progress notification, InstallReceiver installs. */
public class ApkDownloadTest extends AppTestCase {
	/**
	 * Download target; its parent directory is created before each run.
	 */
	static final String APK = "/sdcard/etouch/etravel_2.0.apk";

	static void download(String file) throws Exception {
		new File(APK).getParentFile().mkdirs();
		DownApkThread t = new DownApkThread(RuntimeEnvironment.getApplication(), AppUpdateNoticeTest.DOWNLOAD + file, APK);
		t.start();
		// The timeout keeps a hung download from blocking; the asserts then fail instead.
		t.join(10000);
		idleUntil(() -> true);
	}

	@Test
	public void downloadShowsProgressAndEndsInTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		download("etravel_2.0.apk");
		byte[] apk = Files.readAllBytes(Data.file("etravel_2.0.apk").toPath());
		assertArrayEquals(apk, Files.readAllBytes(new File(APK).toPath()));

		Notification n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(1);
		assertEquals("下载完成", String.valueOf(n.tickerText));
		assertEquals(R.drawable.download, n.icon);
		// The RemoteViews are inflated to read the bar; once done, its max and progress both equal
		// the file size.
		ProgressBar bar = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.ProgressBar01);
		assertEquals(apk.length, bar.getMax());
		assertEquals(apk.length, bar.getProgress());

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer opens a file URI of the downloaded path with the APK mime type.
		assertEquals("file://" + APK, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadToastsAndInstallsNothing() throws Exception {
		// A file the server does not have.
		download("etravel_9.9.apk");
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// Null means no activity, in particular no installer, was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}

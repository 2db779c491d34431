/*
 * Follows the offline database update from StartActivity's offer to
 * cc.etouch.etravel.UpdateActivity, which shows the server release, downloads the zip to
 * /sdcard/etouch_train.zip, unpacks it and records the new version. Offers are picked by title
 * from all shown dialogs, since another dialog can be the latest. The second test points the stub
 * server at a temporary data directory, then sends the download through dropPartway's proxy.
 * Afterwards it clears the property and sets the proxy port back to the server's port, so later
 * requests reach the normal data.
 */
package cc.etouch.etravel.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import cc.etouch.etravel.AppTestCase;
import cc.etouch.etravel.R;
import cc.etouch.etravel.StartActivity;
import cc.etouch.etravel.UpdateActivity;
import cc.etouch.etravel.common.ZipManager;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.stubs.Data;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The offline train DB update: the start screen's offer, then UpdateActivity downloading and applying it. */
public class TrainDbUpdateTest extends AppTestCase {
	/**
	 * The release text as it appears in the offer and at the top of UpdateActivity's text.
	 */
	static final String RELEASE = "服务器版本:1.1\n更新描述:新版列车离线数据库(车次&售票点)\n更新时间:2011-06-20 08:00:00";

	static String title(AlertDialog d) {
		// A null dialog gives null rather than an exception.
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	/** The update offers shown so far, the latest last. */
	static List<AlertDialog> offers() {
		List<AlertDialog> offers = new ArrayList<AlertDialog>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs with the offer title count; progress and other dialogs are
			// skipped.
			if (d instanceof AlertDialog && "更新提示".equals(title((AlertDialog) d))) {
				offers.add((AlertDialog) d);
			}
		}
		return offers;
	}

	static UpdateActivity open(Intent intent) throws Exception {
		UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		// The text stays empty until the release information is shown.
		idleUntil(() -> ((TextView) a.findViewById(R.id.TextView01)).length() > 0);
		return a;
	}

	static String text(UpdateActivity a) {
		return ((TextView) a.findViewById(R.id.TextView01)).getText().toString();
	}

	@Test
	public void startOffersNewerDbAndUpdateActivityDownloadsAndAppliesIt() throws Exception {
		// A first start puts the shipped 1.0 database in place and may already offer; before
		// counts those offers so only the new start's offer is taken.
		AppUpdateNoticeTest.startAndJoin();
		int before = offers().size();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// the start's progress dialog may show after the offer, so the offer is looked for among the shown ones
		idleUntil(() -> offers().size() > before);
		AlertDialog offer = offers().get(before);
		assertEquals("列车离线数据库有可用更新,要立即更新吗?\n" + RELEASE, String.valueOf(shadowOf(offer).getMessage()));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		UpdateActivity a = open(shadowOf(start).getNextStartedActivity());
		assertTrue(text(a), text(a).startsWith(RELEASE + "\n本地版本:1.0\n本地数据库更新时间:"));
		Button b = a.findViewById(R.id.update_db_update_Button);
		assertTrue(b.isEnabled());
		// After this, progress reads 100.00% and the dialog closes. The version becomes 1.1 with
		// versioncode 2, and the button turns off since nothing newer remains. The downloaded zip
		// is deleted.
		b.performClick();
		idleUntil(() -> "数据库更新完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100.00%", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.my_progress_dialog_progress_TextView)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(a), text(a).startsWith(RELEASE + "\n本地版本:1.1\n"));
		assertFalse(b.isEnabled());
		assertEquals(2, new TrainDbManager().SearchVersion().versioncode);
		assertFalse(new File("/sdcard/etouch_train.zip").exists());

		int offers = offers().size();
		AppUpdateNoticeTest.startAndJoin();
		// With the database current, a further start adds no offer.
		assertEquals(offers, offers().size());
	}

	@Test
	public void noNewerReleaseKeepsButtonOffAndFailedDownloadKeepsOldDb() throws Exception {
		// Unpacking the 1.1 zip directly makes the local database current, so the screen toasts
		// that no update exists and keeps the button off.
		ZipManager.extnativeZipFileList(new FileInputStream(Data.file("etouch_train_2.zip")));
		UpdateActivity a = open(new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class));
		assertEquals("无可用数据库更新", ShadowToast.getTextOfLatestToast());
		assertTrue(text(a), text(a).contains("本地版本:1.1"));
		assertFalse(a.findViewById(R.id.update_db_update_Button).isEnabled());

		// unpack() restores the shipped 1.0 database, which enables the button.
		unpack();
		a = open(new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class));
		Button b = a.findViewById(R.id.update_db_update_Button);
		assertTrue(b.isEnabled());
		// the server has the release but lost its file
		File stubs = Files.createTempDirectory("stubs").toFile();
		new File(stubs, "data").mkdir();
		Files.copy(Data.file("db_releases.tsv").toPath(), new File(stubs, "data/db_releases.tsv").toPath());
		Files.copy(Data.file("app_releases.tsv").toPath(), new File(stubs, "data/app_releases.tsv").toPath());
		// stubs.dir makes the stub server read this directory for the click; finally clears it and
		// removes the files.
		System.setProperty("stubs.dir", stubs.getPath());
		try {
			b.performClick();
			idleUntil(() -> b.isEnabled());
		} finally {
			System.clearProperty("stubs.dir");
			// Reverse path order deletes files before their directories.
			Files.walk(stubs.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		assertEquals("本地文件操作异常,请检查网络和SD卡状况", ShadowToast.getTextOfLatestToast());
		// The failed update leaves both the database's version and the stored preference at 1.
		assertEquals(1, new TrainDbManager().SearchVersion().versioncode);
		assertEquals(1, myPreferences.getInstance(a).getDbVersionCode());

		// the connection drops partway through the download
		ShadowToast.reset();
		// Port 0 takes any free port; only one request is proxied.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> dropPartway(proxy)).start();
		// http.proxyPort routes the app's request through the proxy.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			b.performClick();
			idleUntil(() -> b.isEnabled());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			proxy.close();
		}
		assertEquals("本地文件操作异常,请检查网络和SD卡状况", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new TrainDbManager().SearchVersion().versioncode);
	}

	@Test
	public void startRestoresTheShippedDbAfterAnUnpackWasCancelled() throws Exception {
		// what confirming the cancel while the update unpacks leaves: no DB, and the unpack's stop flag set
		ZipManager.setjieyaflag(false);
		// With no database and that flag set, a start still restores the shipped zip, giving
		// versioncode 1.
		AppUpdateNoticeTest.startAndJoin();
		assertEquals(1, new TrainDbManager().SearchVersion().versioncode);
	}

	/** A proxy for one request: passes on the first 2 KB of the answer, then resets the connection. */
	static void dropPartway(ServerSocket proxy) {
		// app is the client's connection; to goes straight to the test server.
		try (Socket app = proxy.accept(); Socket to = new Socket("127.0.0.1", server.port())) {
			byte[] b = new byte[2048];
			// Forwards only what the first read returns, at most 2048 bytes of the request.
			to.getOutputStream().write(b, 0, app.getInputStream().read(b));
			// readNBytes blocks until 2048 bytes or end of stream, so at most the first 2 KB of
			// the answer reaches the client.
			app.getOutputStream().write(b, 0, to.getInputStream().readNBytes(b, 0, b.length));
			// Waits up to 500 × 20 ms, ten seconds, until the app has written part of the zip.
			for (int i = 0; i < 500 && new File("/sdcard/etouch_train.zip").length() == 0; i++) {
				Thread.sleep(20);
			}
			// Linger on with a zero timeout makes the close send a reset instead of an orderly
			// end.
			app.setSoLinger(true, 0);
		} catch (Exception e) {
			// The socket calls throw checked exceptions, which dropPartway does not declare.
			throw new RuntimeException(e);
		}
	}
}

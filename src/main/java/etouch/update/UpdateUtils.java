/*
 * Checks for a newer app version at most once every three hours and posts a status-bar notice that
 * opens UpdateActivity. CheckUpdate stores the context, then a worker thread compares the current
 * time with the saved last-check time, saves the new time, fetches the update record and compares
 * its version code with the installed one. The notice is built in the handler, which belongs to
 * the thread that created this object, so that thread needs a Looper.
 */
package etouch.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import cc.etouch.etravel.R;

import java.util.Date;

public class UpdateUtils {

	// 上下文
	private Context ctx;

	// update的Bean
	private UpdateBean ub;

	// 更新Handler
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String ns = Context.NOTIFICATION_SERVICE;
				String appname = ctx.getResources().getString(R.string.app_name);
				
				
				Notification notification = new Notification(R.drawable.icon, appname,
						System.currentTimeMillis());

				notification.icon = R.drawable.icon;
				// 声明在您选中状态栏的通知项之后自动取消通知
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Intent notificationIntent = new Intent(ctx,
						UpdateActivity.class);
				// The pending intent just opens UpdateActivity, which fetches the record again
				// itself.
				PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
						notificationIntent, 0);

				notification.setLatestEventInfo(ctx, appname + "升级提示",
						"点此查看详情", contentIntent);

				NotificationManager mNotificationManager = (NotificationManager) ctx
						.getSystemService(ns);
				// A fixed id of 0 makes a later notice replace an earlier one.
				mNotificationManager.notify(0, notification);

				break;

			}
		}
	};

	/**
	 * 
	 * 联网解析xml
	 * 
	 */
	public void CheckUpdate(Context ctx) {

		this.ctx = ctx;
		new Thread() {
			public void run() {
				long nowTime = new Date().getTime();
				// 60 × 60 × 1000 × 3 = 10,800,000 ms, which is three hours and fits in an int. The
				// time is saved before fetching, so a failed fetch still waits three hours before
				// the next try.
				if (nowTime - UpdatePreferences.getInstance(ctx).getUpdateTime() >= 60 * 60 * 1000 * 3) {
					UpdatePreferences.getInstance(ctx).setUpdateTime(nowTime);

					try {
						ApplicationInfo ai = ctx.getPackageManager()
								.getApplicationInfo(ctx.getPackageName(),
										PackageManager.GET_META_DATA);
						String updateKey = (String) ai.metaData
								.get("UpdateKey");

						PackageManager pm = ctx.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(ctx
								.getPackageName(), 0);
						UpdateSax us = new UpdateSax();
						us.parserXml(updateKey);
						ub = us.getResult();

						System.out.println(ub.vesioncode + "   "
								+ pi.versionCode);

						// A failed fetch leaves the code at 0, which never beats an installed
						// version, so no notice is posted.
						if (ub.vesioncode > pi.versionCode)
							handler.sendEmptyMessage(1);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

}

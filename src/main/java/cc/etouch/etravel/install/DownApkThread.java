/*
 * Downloads a file from a URL to a local path on a background thread, shows progress in a single
 * status-bar notification and broadcasts the outcome. run calls getRemoteFile, which streams the
 * response into the file and updates the shared progress fields F_nowSize and F_totleSize. Each
 * chunk refreshes the notification through NotifyandDownload. The result goes out as a
 * 'cc.etouch.etravel.download' broadcast carrying a status, plus the path on success, and
 * InstallReceiver handles it.
 */
package cc.etouch.etravel.install;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cc.etouch.etravel.R;
import cc.etouch.etravel.StartActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件线程类
 */
public class DownApkThread extends Thread {
    public static int SUCCESS = 0, FAILURE = 1;
    private String pathname ,apk_url;
    /**
     * Progress counters read by NotifyandDownload when it draws the bar; the total starts at 1 and
     * is replaced by the response's content length once the connection opens.
     */
    private float  F_nowSize = 0;
    private float  F_totleSize = 1;
    private Context context;
    private Intent broadcastIntent;

    public DownApkThread(Context context,String strurl,String pathname){
        this.context = context;
        this.apk_url = strurl;
        this.pathname = pathname;
    }
    @Override
    public synchronized void run() {
        try {
            NotifyandDownload(context,pathname);
            boolean downloadresult = getRemoteFile(apk_url,pathname);

            if(downloadresult){//下载成功
                broadcastIntent = new Intent("cc.etouch.etravel.download");
                broadcastIntent.putExtra("path", pathname);
                broadcastIntent.putExtra("status", SUCCESS);
                context.sendBroadcast(broadcastIntent);
            }else{
                broadcastIntent = new Intent("cc.etouch.etravel.download");
                broadcastIntent.putExtra("status", FAILURE);
                context.sendBroadcast(broadcastIntent);
            }
            NotifyandDownload(context,"下载完成");
        } catch (Exception e) {
            e.printStackTrace();

            //如果下载失败，则发送下载失败消息
            broadcastIntent = new Intent("cc.etouch.etravel.download");
            broadcastIntent.putExtra("status", FAILURE);
            context.sendBroadcast(broadcastIntent);
        }
        super.run();
    }

    @SuppressWarnings("deprecation")
    private boolean getRemoteFile(String strUrl,String fileName) throws IOException {
        // Any earlier file at the path is removed; the FileOutputStream below creates it again.
        File file = new File(fileName);
        if (file.exists())
            file.delete();
        else
            file.createNewFile();

        // 构造URL
        URL url = new URL(strUrl);

        // 打开连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        F_totleSize = conn.getContentLength();
        F_nowSize = 0;

        //以流的方式读取文件
        DataInputStream input = new DataInputStream(conn.getInputStream());
        DataOutputStream output = new DataOutputStream(new FileOutputStream(fileName));
        byte[] buffer = new byte[8 * 1024];
        int count = 0; // 循环写入文件
        try {
            // Each chunk of up to 8192 bytes refreshes the notification. After two full reads of a
            // 20000-byte file the text is '16384.0/20000.0', because the counters are floats.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
                F_nowSize = F_nowSize + count;

                NotifyandDownload(context,F_nowSize+"/"+F_totleSize);
            }
        } finally {
            output.close();
            input.close();
        }
        return true;
    }

    /**
     * 在通知栏显示下载进度
     * @param context 上下文
     * @param temp 通知文字
     */
    private void NotifyandDownload(Context context ,String temp){
        NotificationManager mynotimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context,StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification mynoti = new Notification();
        mynoti.icon = R.drawable.download;
        mynoti.tickerText = temp;
        // 使用默认的指示灯效果
        mynoti.defaults = Notification.DEFAULT_LIGHTS;
        mynoti.contentView = new RemoteViews(context.getPackageName(),R.layout.notification);
        // The float counters are truncated to int for the bar's maximum and current value.
        mynoti.contentView.setProgressBar(R.id.ProgressBar01, (int)F_totleSize, (int)F_nowSize, false) ;
        mynoti.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // The fixed id 1 makes each call replace the same notification instead of adding a new
        // one.
        mynotimanager.notify(1, mynoti);
    }
}

/*
 * Reacts to the download broadcast from DownApkThread: a FAILURE status shows a toast, and any
 * other status opens the package installer on the file at the broadcast's path.
 */
package cc.etouch.etravel.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.etouch.etravel.util.Util;

/**
 * Apk 安装广播接收类
 */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra counts as FAILURE.
        int result = intent.getIntExtra("status", DownApkThread.FAILURE);
        if(result == DownApkThread.FAILURE){//下载失败
            Util.setToast(context,"下载失败");
        }else{
            String installPath = intent.getStringExtra("path");
            InstallAction(context,installPath);
        }
    }

    /**
     * 安装自动更新软件
     * @param c 上下文
     * @param strpath 下载下来的apk文件路径
     */
    private void InstallAction(Context c, String strpath){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setDataAndType(Uri.parse("file://"+strpath), "application/vnd.android.package-archive");
            c.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            Util.setToast(c, "无法安装"+strpath);
        }
    }
}

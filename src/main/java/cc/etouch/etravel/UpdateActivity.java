/*
 * Checks a remote server for a newer train timetable database, shows remote and local version
 * details, and on request downloads and unpacks the new database onto the SD card. onCreate runs
 * Init only when an SD card is present. Init records the local database version in preferences and
 * starts UpdateThread, which parses the server's version list into the shared list field. The
 * button starts DownloadFile, which streams the zip, unpacks it through ZipManager and reports
 * progress. The worker threads never touch views: they post codes in msg.arg1 to handler, and they
 * share the static flag_download and progress fields with the cancel dialog.
 */
package cc.etouch.etravel;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.ZipManager;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.common.myProgressDialog;
import cc.etouch.etravel.manager.NetManager;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_version_Bean;
import cc.etouch.etravel.update.UpdateBean;
import cc.etouch.etravel.update.UpdateSAXParser;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Pattern;

public class UpdateActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		tv_traindb=(TextView) this.findViewById(R.id.TextView01);
		// Without an SD card a dialog that cannot be dismissed is shown instead, and its OK button
		// closes the activity.
		if(Util.isSDExist()){
			Init();
		}else{
			this.resultDialog(this, "警告", "请检查您的SD卡状况");
		}
		MobclickAgent.onError(this);//umeng
	}
	private void resultDialog(Context context, String title, String content) {
		Builder ab = new Builder(context);
		ab.setTitle(title);
		ab.setMessage(content);
		ab.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UpdateActivity.this.finish();
					}
		});
		ab.setCancelable(false);
		ab.show();
	}

	private TextView tv_traindb;
	private Button B_db_update;
	private List<UpdateBean> list;
	private myPreferences preference;
	/**
	 * Static, and created anew on each DOWNLOAD_START; the DOWNLOADING, JIEYA, DOWNLOADED,
	 * NOTENTOUCHROOM and USERCANCELED cases all act on this instance.
	 */
	private static myProgressDialog mydialog;
	private static final int DOWNLOAD_START = 1;// 下载开始
	private static final int DOWNLOADING = 2;
	private static final int JIEYA = 3;
	private static final int DOWNLOADED = 4;
	private static final int UPDATED = 5;
	private static final int UPDATEFAILURE = 6;
	private static final int NOTENTOUCHROOM = 7;
	private static final int USERCANCELED = 8;
	private static final int NODATAUPDATE = 9;
	/**
	 * DownloadFile resets these to 0 and 1 at each start, and getRemoteFile then replaces the
	 * total with the server's content length.
	 */
	private static float F_nowSize = 0;//当前下载进度
	private static float F_totleSize = 1;//总的下载进度
	/**
	 * Both patterns use find() on the exception text, so a substring is enough:
	 * "java.io.IOException: download failed" matches PIOPROBLEM.
	 */
	private static final Pattern PNETPROBLEM=Pattern.compile("net");
	private static final Pattern PIOPROBLEM=Pattern.compile("io");
	
	/**
	 * getRemoteFile sets this true and the cancel confirmation sets it false; the copy loop and
	 * the unzip step both check it.
	 */
	public static boolean flag_download;
	public void Init() {
		B_db_update = (Button) findViewById(R.id.update_db_update_Button);
		B_db_update.setEnabled(false);
		// 显示数据库最后更新日期，先判断数据库是否存在,本地版本是否最新
		try {
			if (Util.isSDExist() == true) {
				// If the local database cannot be read, the catch below shows an error, deletes
				// the file at GloableData.trainDbDir and closes the screen.
				TrainDbManager manager=new TrainDbManager();
				Train_version_Bean bean=manager.SearchVersion();
				B_db_update.setOnClickListener(onClick());
				preference = myPreferences.getInstance(this);
				preference.setDbVersionCode(bean.versioncode);
				preference.setDbVersionName(bean.versionname);
				// Started only after preference is set, because the thread compares against
				// preference.getDbVersionCode.
				new UpdateThread().start();
			} else {
				Util.setToast(this, "没有检测到SD卡:(");
			}
		} catch (Exception e) {
			Util.setToast(this,R.string.train_err);
			new File(GloableData.trainDbDir).delete();
			finish();
		}
	}

	public OnClickListener onClick() {
		return new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.update_db_update_Button:
					DownloadFile df = new DownloadFile();
					df.start();
					UpdateActivity.this.B_db_update.setEnabled(false);
					break;
				}
			}
		};
	}

	/**
	 * Created on the main thread, so messages sent from the worker threads are handled there; the
	 * case is chosen by arg1, not by what.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case UPDATED:
				tv_traindb.setText(list.get(0).toString() + "\n本地版本:"
						+ preference.getDbVersionName() + "\n本地数据库更新时间:"
						+ getModified());
				// Remote version is parsed as an int, so remote "12" against local code 11 enables
				// the button, while 11 against 11 leaves it disabled.
				if (Integer.valueOf(list.get(0).version) > preference
						.getDbVersionCode()) {
					UpdateActivity.this.B_db_update.setEnabled(true);
				}
				break;
			case UPDATEFAILURE:
				if(PNETPROBLEM.matcher(msg.obj.toString()).find()){
					Util.setToast(UpdateActivity.this, "无法连接网络");
				}else{
					Util.setToast(UpdateActivity.this, msg.obj.toString());
				}
				UpdateActivity.this.B_db_update.setEnabled(false);
				break;
			case DOWNLOAD_START:
				// 显示一个进度条
				mydialog = new myProgressDialog(UpdateActivity.this);
				// Cancelling the progress dialog asks for confirmation only while a download is
				// still running.
				mydialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (flag_download == true) {
							StopDownloadDialog(UpdateActivity.this);
						}//end if 下载中才询问是否取消
					}//end cancel
				});
				mydialog.show();
				B_db_update.setEnabled(false);
				break;
			case DOWNLOADING:
				mydialog.setProgress(F_nowSize, F_totleSize);
				break;
			case JIEYA:
				mydialog.showJieYa();
				break;
			case DOWNLOADED:
				// Stores the remote version as local, so the check below normally finds them equal
				// and leaves the button disabled.
				preference.setDbUpdateTime(list.get(0).date);
				preference.setDbVersionCode(Integer.valueOf(list.get(0).version));
				preference.setDbVersionName(list.get(0).name);
				Util.setToast(UpdateActivity.this, "数据库更新完毕");
				mydialog.dismiss();
				UpdateActivity.this.tv_traindb.setText(list.get(0).toString()
						+ "\n本地版本:" + preference.getDbVersionName()
						+ "\n本地数据库更新时间:" + UpdateActivity.this.getModified());
				if (Integer.valueOf(list.get(0).version) > preference
						.getDbVersionCode()) {
					UpdateActivity.this.B_db_update.setEnabled(true);
				}
				break;
			// Any failure in downloading, unzipping or closing the zip arrives here, and the
			// button is re-enabled for a retry.
			case NOTENTOUCHROOM:
				mydialog.dismiss();
				if(PIOPROBLEM.matcher(msg.obj.toString()).find()){
					Util.setToast(UpdateActivity.this, "本地文件操作异常,请检查网络和SD卡状况");
				}else{
					Util.setToast(UpdateActivity.this, "下载失败,请重试");	
				}
				UpdateActivity.this.B_db_update.setEnabled(true);
				break;
			case USERCANCELED:
				Util.setToast(UpdateActivity.this, "用户取消下载");
				mydialog.cancel();
				B_db_update.setEnabled(true);
				break;
			case NODATAUPDATE:
				tv_traindb.setText(list.get(0).toString() + "\n本地版本:"
						+ preference.getDbVersionName() + "\n本地数据库更新时间:"
						+ getModified());
				Util.setToast(UpdateActivity.this, "无可用数据库更新");
				B_db_update.setEnabled(false);
				break;
			}
		}
	};

	// 线程db更新
	class UpdateThread extends Thread {
		/**
		 * Request URL is this base string followed by "traindb".
		 */
		private String UPDATEURL=Util.getStr(UpdateActivity.this, R.string.updateurl);
		private String TRAINDB="traindb";

		@Override
		public void run() {
			Message msg1 = new Message();
			String responseString;
			try {
				responseString = NetManager.getInstance(UpdateActivity.this).dogetAsString(UPDATEURL+TRAINDB);
				UpdateSAXParser p = new UpdateSAXParser(responseString);
				// Only the first parsed entry is used; an empty list throws, and the catch reports
				// it as UPDATEFAILURE with the exception text.
				list = p.parse();
				if (Integer.valueOf(list.get(0).version) > preference.getDbVersionCode()) {
					msg1.arg1 = UPDATED;
					handler.sendMessage(msg1);
				} else {
					msg1.arg1 = NODATAUPDATE;
					handler.sendMessage(msg1);
				}
			} catch (Exception e) {
				msg1.obj = e.toString();
				msg1.arg1 = UPDATEFAILURE;
				handler.sendMessage(msg1);
			}
		}
	}
		// 线程ZIP下载数据库
	class DownloadFile extends Thread {
		@Override
		public void run() {
			// Posted first so the progress dialog is on screen before network work begins.
			Message msg = new Message();
			msg.arg1 = DOWNLOAD_START;
			handler.sendMessage(msg);
			InputStream read=null;
			F_nowSize = 0;
			F_totleSize = 1;// 从0到1的进度变化
			try {
				String strurl = list.get(0).resourceURL;
				// getRemoteFile returns false instead of throwing; turning that into an
				// IOException routes it to the same failure message as other errors.
				if (!this.getRemoteFile(strurl,"/sdcard/etouch_train.zip"))
					throw new IOException("download failed");
			} catch (Exception e) {
				Message msg3 = new Message();
				msg3.obj=e.toString();
				msg3.arg1 = NOTENTOUCHROOM;// 下载失败
				handler.sendMessage(msg3);
				return;
			}
			// False here means the user confirmed cancelling during the download; USERCANCELED was
			// already posted by the dialog, so the thread just ends.
			if (flag_download == true) {
				Message msg2 = new Message();
				msg2.arg1 = JIEYA;
				handler.sendMessage(msg2);
				String filename="/sdcard/etouch_train.zip";
				try {
					System.out.println("Start to jieya...");
					read = new FileInputStream(new File(filename));;
					// Set true before unpacking; the cancel confirmation clears it, which the
					// check after extraction reads.
					ZipManager.setjieyaflag(true);
					ZipManager.extnativeZipFileList(read);
					System.out.println("End to jieya...");
				}catch(Exception e){
					Message msg3 = new Message();
					msg3.obj=e.toString();
					msg3.arg1 =NOTENTOUCHROOM;//下载失败
					handler.sendMessage(msg3);
					return;
				}finally{
					if(read != null){
						try{
							read.close();
						}catch(Exception e){
							Message msg3 = new Message();
							msg3.obj=e.toString();
							msg3.arg1 =NOTENTOUCHROOM;//下载失败
							handler.sendMessage(msg3);
							return;
						}
					}
				}
				// Cleared flag means unpacking was cancelled, so the extracted database is deleted
				// and DOWNLOADED is never sent.
				if(ZipManager.getjieyaflag() == false ){
					File dbfile = new File("/sdcard/etouch/etravel/etouch_train.db");
					dbfile.delete();
					return;
				}//判断文件解压不存在
				// Zip is removed only after a complete, uncancelled extraction.
				File file = new File(filename);
				if (file.exists()) {
					file.delete();
				}
				Message msg3 = new Message();
				msg3.arg1 = DOWNLOADED;
				handler.sendMessage(msg3);
			}// 是否中途取消的判定 是否有取下载消息的判定
		}

		/**
		 * Deletes any old file, then copies the response in 8192-byte chunks until read returns no
		 * bytes or the download is cancelled. A cancelled copy deletes the partial file but still
		 * returns true, leaving run to check flag_download.
		 */
		private boolean getRemoteFile(String strUrl, String fileName)
				throws IOException {
			flag_download = true;
			File f = new File(fileName);
			if (f.exists()) {	
					f.delete();
			}
			try {
				HttpURLConnection conn=NetManager.getInstance(UpdateActivity.this).getURLConnection(strUrl);
				F_totleSize = conn.getContentLength();
				DataInputStream in = new DataInputStream(
						conn.getInputStream());
				DataOutputStream out = new DataOutputStream(
						new FileOutputStream(fileName));
				byte[] buffer = new byte[8192];
				try {
					while (true) {
						int count = in.read(buffer);
						if (count > 0 && flag_download == true) {
							// One DOWNLOADING message is posted per chunk; the handler reads the
							// shared size fields when it runs, so it shows the latest total.
							Message msg = new Message();
							msg.arg1 = DOWNLOADING;
							handler.sendMessage(msg);
							// Three full chunks give 3 × 8192 = 24576 bytes.
							F_nowSize += count;
							out.write(buffer, 0, count);
						} else {
							break;
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (flag_download == false) {
					f.delete();
				}
				
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Confirming clears both flags and posts USERCANCELED; choosing to continue or backing out
	 * shows the progress dialog again, because cancelling it had dismissed it.
	 */
	public void StopDownloadDialog(Context context) {
		Builder builer = new Builder(context);
		builer.setTitle("取消下载?");
		builer.setMessage("你确定取消数据库的下载?");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				flag_download = false;
				ZipManager.setjieyaflag(false);
				Message msg1 = new Message();
				msg1.arg1 = USERCANCELED;
				handler.sendMessage(msg1);
				
			}
		});
		builer.setNegativeButton("继续下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mydialog.show();
					}
				});
		builer.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mydialog.show();
			}
		});
		builer.show();
	}

	// 数据库修改时间
	public String getModified() {
		String pattern = "yyyy-MM-dd  HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		File database = new File("/sdcard/etouch/etravel/etouch_train.db");
		return sdf.format(database.lastModified());
	}

}

/*
 * Static helpers shared across the app: date padding and comparison, form checks, shortcuts for
 * resources and toasts, numeric character reference decoding, file saving, version lookups, a
 * free-space check, and intents for URLs and sharing. getAboutdialog builds on getVersionName and
 * getStr, and Notify uses both version getters. Where a method catches a checked exception, it
 * prints the trace and returns a default instead of throwing.
 */
package cc.etouch.etravel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import cc.etouch.etravel.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/*
	 * 对日期进行格式化
	 */
	public static String format(int x) {
		// Pads one-digit values with a zero, so 7 becomes "07" and 12 stays "12"; -5 already has
		// two characters and stays "-5".
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	/*
	 * 检查开始与结束日期
	 */
	public static boolean check_time(String time_first, String time_second) {
		// Both strings must be yyyy-MM-dd. The result is true when the first date is on or before
		// the second, so equal dates give true, and it is false if either string fails to parse.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		boolean flag = false;
		try {
			Date date_first = df.parse(time_first);
			Date date_second = df.parse(time_second);
			if (date_first.getTime() <= date_second.getTime())
				flag = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/*
	 * 判断表单输入是否合法
	 */
	public static boolean check_et(AutoCompleteTextView autotextview) {
		// True for any non-empty text, including text made only of spaces.
		return !"".equals(autotextview.getText().toString());
	}

	/*
	 * 获得drawable资源
	 */

	public static Drawable getdrawable(Context c, int resid) {
		return c.getResources().getDrawable(resid);
	}

	/*
	 * 显示消息框
	 */
	public static void setToast(Context c, int resid) {
		Toast.makeText(c, getStr(c, resid), Toast.LENGTH_SHORT).show();
	}

	public static void setlongToast(Context c, int resid) {
		Toast.makeText(c, getStr(c, resid), Toast.LENGTH_LONG).show();
	}

	public static void setToast(Context c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 得到String资源
	 */
	public static String getStr(Context c, int resid) {
		return c.getString(resid);
	}

	public static String[] getStrarray(Context c, int resid) {
		return c.getResources().getStringArray(resid);
	}

	public static int[] getIntarray(Context c, int resid) {
		return c.getResources().getIntArray(resid);
	}

	public static String decode_Unicode(String Html) {
		// Turns "&#65;&#66;" into ",65,66;" and then ",65,66,", which split makes ["", "65",
		// "66"]. The loop therefore starts at index 1 and returns "AB"; any text before the first
		// reference lands in s[0] and is dropped.
		String[] s = Html.replaceAll(";&#", ",").replace("&#", ",")
				.replaceAll(";", ",").replace(" ", "").split(",");
		StringBuffer buffer = new StringBuffer();
		for (int i = 1; i < s.length; i++) {
			// Radix 10 accepts only decimal references; a hex piece such as x41 throws
			// NumberFormatException.
			int v = Integer.parseInt(s[i], 10);
			buffer.append((char) v);
		}
		System.out.println(buffer.toString());
		return buffer.toString();
	}

	public static boolean isSDExist() {
		// 始终视为SD卡存在
		return true;
	}

	/*
	 * 保存文件到指定位置
	 */
	public static boolean saveDocument(String strDoc, String path) {
		boolean flag = false;

		Log.d("path", path);
		try {
			// The path is trimmed first, and a missing parent directory makes createNewFile throw
			// an IOException, which yields false.
			java.io.File filex = new java.io.File(path.trim());
			if (!filex.exists()) {
				filex.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filex);
			// Existing contents are replaced, and the text is stored as GBK bytes.
			fos.write(strDoc.getBytes("GBK"));
			fos.flush();
			fos.close();
			flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/*
	 * 显示关于对话框
	 */
	public static void getAboutdialog(final Context c) {
		String msg = "版本: " + getVersionName(c) + "\n反馈: "
				+ getStr(c, R.string.support_email) + "\n官网: "
				+ getStr(c, R.string.web_site) + "\n"+"官方产品群:12345678";
		new AlertDialog.Builder(c).setIcon(R.drawable.icon)
				.setTitle(getStr(c, R.string.app_name)).setMessage(msg)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					// AlertDialog buttons dismiss the dialog themselves, so the listener needs no
					// body.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 获取版本名称 versionName
	 */
	public static String getVersionName(Context c) {
		// Stays "" if the app's own package cannot be found.
		String versionName = "";
		PackageManager pm = c.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取版本号 versionCode
	 */
	public static int getVersionCode(Context c) {
		// Falls back to 1 if the package lookup fails.
		int versionCode = 1;
		PackageManager pm = c.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	// 检测要保存的文件大小是否能存到的sd卡上
	public static boolean isavaiablespace(int sizeMb) {
		boolean flag = false;
		String sdcard = "/sdcard";

		File file = new File(sdcard);
		StatFs statFs = new StatFs(file.getPath());

		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// 预留4个块，以防sdcard被写满
		int availableSpare = (int) (((blocks - 4) * blockSize) / (1024 * 1024));
		if (availableSpare >= sizeMb) {
			flag = true;
		}
		return flag;
	}

	/*
	 * 启动Url到浏览器
	 */

	public static void goToUrl(Context c, String Url) {
		// Unlike Share, this does not catch a failure to find an activity for the URI.
		Uri uri = Uri.parse(Url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		c.startActivity(intent);
	}

	public static void Share(Context c, String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			c.startActivity(intent);
		} catch (Exception e) {
			// If no share target can be started, the user sees a toast instead of an exception.
			Util.setToast(c, "Operation not supported");
		}
	}

}

/*
 * Shows an upgrade page in a full-screen WebView. onCreate reads the UpdateKey meta-data and calls
 * CheckUpdate, whose worker thread asks the handler to show a progress dialog, fetches the record
 * with UpdateSax, then asks the handler to close the dialog and build the page. Both messages run
 * in order on the main thread, so the dialog exists before message 2 cancels it. ub is written
 * before message 2 is sent, so the handler sees the fetched record. makeHtml escapes every server
 * value before it enters the markup.
 */
package etouch.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

public class UpdateActivity extends Activity {

	// WebView
	private WebView web;

	// update的Bean
	private UpdateBean ub;

	// 进度条
	private ProgressDialog pdialog;

	// 进度条处理
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pdialog = new ProgressDialog(UpdateActivity.this);
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				// UpdateSax always hands back a record, so a failed fetch still builds a page from
				// the empty default fields.
				if (ub != null)
					makeHtml();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置属性
		web = new WebView(UpdateActivity.this);
		UpdateActivity.this.setContentView(web);

		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			String updateKey = (String) ai.metaData.get("UpdateKey");
			CheckUpdate(updateKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 联网解析xml
	 * 
	 */
	public void CheckUpdate(final String key) {

		new Thread() {
			public void run() {

				// 显示进度条
				handler.sendEmptyMessage(1);

				UpdateSax us = new UpdateSax();
				us.parserXml(key);
				ub = us.getResult();

				// 处理控件
				handler.sendEmptyMessage(2);
			}

		}.start();

	}

	/**
	 * 
	 * 生成并显示升级页面
	 * 
	 */
	public void makeHtml() {

		StringBuffer sb = new StringBuffer();
		sb
				.append("<html><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"><body bgcolor='#fdf5e2' align=\"center\">");
		sb
				.append("<h4 style='color:#963;font-size:20px;margin:10px;'>"
						+ escapeMarkup(ub.appname) + "&nbsp;&nbsp;&nbsp;&nbsp;"
						+ escapeMarkup(ub.versionname) + "</h4>");
		sb
				.append("<br/><a style='color:#fff;font-size:18px;padding:10px 20px; text-decoration:none;background-color:#f77e08; border:1px solid #630;' href=\""
						+ escapeMarkup(ub.resoucreurl)
						+ "\">立即免费升级</a><br/>"
						+ "<br/><div style='color:#7d5a23; text-align:left; background-color:#fff;padding:10px; border:1px solid #b8a577;'>"
						+ escapeMarkup(ub.versiondescription) + "</div>"
						+ "<img style='padding:3px; background-color:#fff; border:1px solid #b8a577; margin:10px;' src=\""
						+ escapeMarkup(ub.image1)
						+ "\"/>"
						+"<img style='padding:3px; background-color:#fff; border:1px solid #b8a577;' src=\""
						+ escapeMarkup(ub.image2)
						+ "\"/>"
						+ "</body></html>");

		// The page is passed as UTF-8 text to match its meta tag, with no base URL.
		web.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

	}

	private static String escapeMarkup(String s) {
		// Null becomes "", so missing fields render blank.
		if (s == null)
			return "";
		// Quotes are escaped too, because values are placed inside the href and src attributes.
		return s.replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}

/*
 * Looks up the bus lines that stop at one station, lists them, and opens SearchLine for the line
 * the user picks. onCreate reads the city code and station name from the intent. getLineResult
 * then runs a worker thread that posts arg1 codes to handler: 1 shows the progress dialog, 404
 * reports no network, and 2 shows either the list or the empty panel. Because handler runs these
 * in order on the main thread, code 1 creates pdialog before code 404 or 2 cancels it.
 */
package cc.etouch.etravel.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.Gongjiao_Station_sax;
import cc.etouch.etravel.common.CheckNet;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class SearchStation extends Activity implements AdapterView.OnItemClickListener {
	String S_cityCode = "";
	String S_stationName = "";
	private ListView listview;
	/**
	 * The worker thread replaces this with its result; the adapter and the item click both read
	 * whatever list holds at the time.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	ProgressDialog pdialog;
	private ViewGroup V_isNULL;
	private Button btn_isNULL;
	private TextView t_isNULL;

	/**
	 * This handler is created on the main thread, so the worker's messages run here, where views
	 * may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 404:
				pdialog.cancel();
				// Closing the dialog finishes the screen, because without a network the search
				// cannot run.
				new AlertDialog.Builder(SearchStation.this)
						.setTitle(R.string.notice)
						.setMessage(R.string.notice_content)
						.setPositiveButton(R.string.complete,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
				break;
			case 1:
				pdialog = new ProgressDialog(SearchStation.this);
				pdialog.setMessage("正在查询");
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();

				// An empty result shows R.string.bus_isnull with the station name filled in,
				// instead of an empty list.
				if (list.size() > 0) {
					listview.setAdapter(new MyLineAdapter());
					listview.setVisibility(View.VISIBLE);
					V_isNULL.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					V_isNULL.setVisibility(View.VISIBLE);
					t_isNULL.setText(getResources().getString(
							R.string.bus_isnull, S_stationName));
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_search_s);
		findViews();

		// The starting intent must carry extras with cityCode and stationName; with no extras
		// getExtras returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		S_cityCode = bundle.getString("cityCode");
		S_stationName = bundle.getString("stationName");

		// Messages from the thread run only after onCreate returns, so the views from findViews
		// and the theme are in place before any result arrives.
		getLineResult(SearchStation.this, S_cityCode, S_stationName);

		setTheme();

	}

	/**
	 * The theme preference names a package, and its context supplies the background looked up by
	 * this app's a_main_bg id. If that context cannot be created, any exception falls back to this
	 * activity's own resources.
	 */
	public void setTheme() {

			myPreferences p = myPreferences.getInstance(SearchStation.this);
			Context friendcontext = null;
			try {
				 friendcontext = createPackageContext(
						p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);

			} catch (Exception e) {
				friendcontext = SearchStation.this;
			}
			ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
			parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	

	}
	private void findViews() {
		listview = (ListView) findViewById(R.id.ListView01);
		listview.setOnItemClickListener(this);

		btn_isNULL = (Button) findViewById(R.id.listNull_Button);
		btn_isNULL.setOnClickListener(onClick());
		t_isNULL = (TextView) findViewById(R.id.listNull_TextView);

		V_isNULL = (ViewGroup) findViewById(R.id.ScrollView01);
		// The empty panel stays hidden until code 2 finds no lines.
		V_isNULL.setVisibility(View.GONE);
	}

	/*
	 * ----------------------------------------------------------------------
	 * Method: onClick()
	 * 
	 * @returns OnClickListener()
	 * 
	 * @description To create the onClick Listeners for the buttons on the main
	 * UI.
	 * ----------------------------------------------------------------------
	 */

	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listNull_Button:
					finish();
					break;
				}
			}
		};
	}

	/**
	 * Runs the lookup off the main thread; ctx is used only for the network check and the parser.
	 */
	public void getLineResult(final Context ctx, final String cityCode,
			final String station) {
		new Thread() {

			public void run() {

				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);

				// With no network the thread posts 404 and never posts 2, so no request is made.
				if (!CheckNet.isNetworkAvailable(ctx)) {
					Message msg404 = new Message();
					msg404.arg1 = 404;
					handler.sendMessage(msg404);
				} else {
					String baseUrl = "http://api.example:8080/etravel/SearchByStation_new?";
					Gongjiao_Station_sax gss = new Gongjiao_Station_sax(ctx);
					// This blocks the worker until the parser has handled the fixed endpoint with
					// the city code and station.
					gss.parserXml(baseUrl, cityCode, station);
					// The field is replaced before code 2 is posted, so the handler reads the new
					// lines.
					list = gss.getLineList();

					Message msg2 = new Message();
					msg2.arg1 = 2;
					handler.sendMessage(msg2);
				}
			}

		}.start();

	}

	@Override
	protected void onResume() {
		// Session calls to MobclickAgent are paired with the lifecycle: on resume before the
		// superclass, on pause after it.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A search still running when the screen goes must not leave its dialog behind.
		if (pdialog != null) {
			pdialog.dismiss();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SearchStation.this, SearchLine.class);
		Bundle bundle = new Bundle();
		bundle.putString("cityCode", S_cityCode);

		// Surrounding whitespace is trimmed from the shown name before it goes to SearchLine as
		// lineName, with the same city code.
		bundle.putString("lineName", list.get(position).trim());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	class MyLineAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Holder_title holder;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(SearchStation.this);
			// A reused row keeps its Holder in the view tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = li.inflate(R.layout.bus_search_s_item, null);
				holder = new Holder_title();
				holder.line = (TextView) convertView
						.findViewById(R.id.s_result_item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder_title) convertView.getTag();
			}

			holder.line.setText(list.get(position));

			return convertView;
		}

	}

	class Holder_title {
		TextView line;
	}

}

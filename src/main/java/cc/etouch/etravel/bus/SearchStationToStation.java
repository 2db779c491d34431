/*
 * Searches for bus routes between a start and an end station over the network and shows each route
 * as a titled entry. onCreate reads the city code and both station names, starts getResult and
 * only then binds the views. This order works because handler runs the thread's messages only
 * after onCreate returns. The worker posts arg1 codes 1 (show progress), 404 (no network, then a
 * dialog that closes the screen) and 2 (results or the empty panel). Results are Gongjiao_S_S_Bean
 * items whose title and content feed My_SS_Adapter.
 */
package cc.etouch.etravel.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.Gongjiao_S_S_Bean;
import cc.etouch.etravel.bus.common.Gongjiao_S_S_sax;
import cc.etouch.etravel.common.CheckNet;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class SearchStationToStation extends Activity implements View.OnClickListener {

	/**
	 * The worker thread swaps this for the parser's list just before it posts code 2.
	 */
	ArrayList<Gongjiao_S_S_Bean> list = new ArrayList<Gongjiao_S_S_Bean>();
	private ListView listview;
	String S_cityCode = "";
	String S_startStation = "";
	String S_endStation = "";
	ProgressDialog pdialog;
	private ViewGroup V_isNULL;
	private Button btn_isNULL;
	private TextView t_isNULL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_search_ss);

		// Extras with cityCode, startStation and endStation are required; otherwise getExtras
		// returns null and this line throws.
		Bundle bundle = getIntent().getExtras();
		S_cityCode = bundle.getString("cityCode");
		S_startStation = bundle.getString("startStation");
		S_endStation = bundle.getString("endStation");

		// Started before the views below are found; its messages wait until onCreate finishes, so
		// listview and the empty panel are set by the time they are handled.
		getResult(SearchStationToStation.this, S_cityCode, S_startStation,
				S_endStation);

		listview = (ListView) findViewById(R.id.ListView01);
		btn_isNULL = (Button) findViewById(R.id.listNull_Button);
		btn_isNULL.setOnClickListener(this);
		t_isNULL = (TextView) findViewById(R.id.listNull_TextView);

		V_isNULL = (ViewGroup) findViewById(R.id.ScrollView01);
		V_isNULL.setVisibility(View.GONE);

		setTheme();

	}

	/**
	 * The background comes from the package named in the theme preference, looked up by this app's
	 * a_main_bg id; if that package context cannot be created, the activity's own resources are
	 * used.
	 */
	public void setTheme() {

			myPreferences p = myPreferences.getInstance(SearchStationToStation.this);
			Context friendcontext = null;
			try {
				 friendcontext = createPackageContext(
						p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);

			} catch (Exception e) {
				friendcontext = SearchStationToStation.this;
			}
			ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
			parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));


	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 404:
				// The progress dialog from code 1 exists here, because the messages are handled in
				// the order they were sent.
				pdialog.cancel();
				new AlertDialog.Builder(SearchStationToStation.this)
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
				pdialog = new ProgressDialog(SearchStationToStation.this);
				pdialog.setMessage("正在查询...");
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();

				// An empty list shows R.string.bus_ssisnull with the start and end station names
				// filled in.
				if (list.size() > 0) {
					listview.setAdapter(new My_SS_Adapter());
					listview.setVisibility(View.VISIBLE);
					V_isNULL.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					V_isNULL.setVisibility(View.VISIBLE);
					t_isNULL.setText(getResources().getString(R.string.bus_ssisnull,S_startStation,S_endStation));
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the search on a worker thread so the main thread stays free while the request blocks.
	 */
	public void getResult(final Context ctx, final String cityCode,
			final String startStation, final String endStation) {

		new Thread() {
			public void run() {

				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);

				// Without a network only code 404 follows code 1; no request is made and list is
				// left as it was.
				if (!CheckNet.isNetworkAvailable(ctx)) {
					Message msg404 = new Message();
					msg404.arg1 = 404;
					handler.sendMessage(msg404);
				} else {

					String baseUrl = "http://api.example:8080/etravel/SearchByStationToStation_new";
					Gongjiao_S_S_sax gsss = new Gongjiao_S_S_sax(ctx);
					// This blocks the worker until the parser has handled the fixed endpoint with
					// the city code and both station names.
					gsss.parserXml(baseUrl, cityCode, startStation, endStation);
					list = gsss.getList();

					Message msg2 = new Message();
					msg2.arg1 = 2;
					handler.sendMessage(msg2);

				}
			}

		}.start();
	}

	@Override
	protected void onResume() {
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

	@Override
	public void onClick(View v) {
		// Only the empty panel's button is registered with this listener, and its click closes the
		// screen.
		switch (v.getId()) {
		case R.id.listNull_Button:
			finish();
			break;
		}
	}

	/**
	 * Shows each bean as a title row and a content row, and reuses row views through the Holder
	 * kept in each view tag.
	 */
	class My_SS_Adapter extends BaseAdapter {
		LayoutInflater inflater;
		Holder holder;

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
			LayoutInflater li = LayoutInflater.from(SearchStationToStation.this);
			if (convertView == null) {
				convertView = li.inflate(R.layout.bus_search_ss_item, null);
				holder = new Holder();
				holder.title = (TextView) convertView
						.findViewById(R.id.s_s_result_item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.s_s_result_item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

				holder.title
						.setText(list.get(position).title);
				// Each "##" in the content becomes a line break, so "A##B" shows A above B.
				holder.content
						.setText(list.get(position).content.replace("##", "\n"));

			return convertView;
		}

	}

	class Holder {
		TextView title;
		TextView content;
	}
}

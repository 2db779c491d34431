/*
 * Searches for a route between two stations in a local database instead of over the network, in
 * two steps. SearchSS_zhida queries with selectGet on a worker thread. If that finds rows they are
 * listed; otherwise the handler asks the user whether to run SearchSS_huancheng, which queries
 * with selectBus. Each step clears and refills the shared list, posts what code 0 to show a
 * progress dialog, then posts one result code: 1 or 2 for the first step, 3 or 4 for the second.
 * Each row becomes a Gongjiao_S_S_Bean that My_SS_Adapter shows as title and content.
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
import cc.etouch.etravel.bus.common.DbAdapter;
import cc.etouch.etravel.bus.common.Gongjiao_S_S_Bean;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SearchStationToStation_lixian extends Activity implements
		View.OnClickListener {
	String cityCode, startStation, endStation, cityname;
	/**
	 * Code 0 replaces this with a new dialog, so after a second search it refers to the newest
	 * one.
	 */
	ProgressDialog pd;
	ArrayList<Gongjiao_S_S_Bean> list = new ArrayList<Gongjiao_S_S_Bean>();
	private ListView listview;
	private ViewGroup V_isNULL;
	private Button btn_isNULL;
	private TextView t_isNULL;
	AlertDialog pd2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_search_ss);

		// A missing extra comes back as null instead of throwing, and is passed to the database
		// queries as it is.
		startStation = getIntent().getStringExtra("startStation");
		endStation = getIntent().getStringExtra("endStation");
		cityCode = getIntent().getStringExtra("cityCode");

		listview = (ListView) findViewById(R.id.ListView01);
		btn_isNULL = (Button) findViewById(R.id.listNull_Button);
		btn_isNULL.setOnClickListener(this);
		t_isNULL = (TextView) findViewById(R.id.listNull_TextView);
		V_isNULL = (ViewGroup) findViewById(R.id.ScrollView01);
		V_isNULL.setVisibility(View.GONE);

		setTheme();

		// The search starts after the views and theme are set, so the handler can use them as soon
		// as messages arrive.
		SearchSS_zhida(this, cityCode, startStation, endStation);
	}

	public void setTheme() {

			myPreferences p = myPreferences.getInstance(SearchStationToStation_lixian.this);
			Context friendcontext = null;
			try {
				 friendcontext = createPackageContext(
						p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);

			} catch (Exception e) {
				friendcontext = SearchStationToStation_lixian.this;
			}
			ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
			parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));


	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes travel in what, not arg1. Each search thread posts 0 before its result code,
			// so pd is set before it is dismissed.
			switch (msg.what) {
			case 0:
				pd = new ProgressDialog(SearchStationToStation_lixian.this);
				pd.setMessage(getResources().getString(R.string.searching));
				pd.show();
				break;
			case 1:

				pd.dismiss();

				// Codes 1, 3 and 4 share this logic: the list if it has rows, otherwise
				// R.string.bus_ssisnull with both station names.
				if (list.size() > 0) {
					listItemAdapter = new My_SS_Adapter();
					listview.setAdapter(listItemAdapter);
					listview.setVisibility(View.VISIBLE);
					V_isNULL.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					V_isNULL.setVisibility(View.VISIBLE);
					t_isNULL.setText(getResources().getString(
							R.string.bus_ssisnull, startStation, endStation));
				}

				break;
			case 2:

				pd.dismiss();
				// A screen the user has closed meanwhile asks nothing: its window is going away.
				if (isFinishing()) {
					break;
				}
				// The positive button starts the second query with the same city and stations; the
				// negative button closes the screen.
				new AlertDialog.Builder(SearchStationToStation_lixian.this)
						.setTitle(R.string.notice)
						.setMessage(R.string.bus_wu_zhida)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The new thread posts code 0 again, so a fresh progress
										// dialog replaces pd.
										SearchSS_huancheng(
												SearchStationToStation_lixian.this,
												cityCode, startStation,
												endStation);

									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();

									}
								}).show();
				break;
			// Codes 3 and 4 come from SearchSS_huancheng and are handled the same way as code 1.
			case 3:
				pd.dismiss();
				if (list.size() > 0) {
					listItemAdapter = new My_SS_Adapter();
					listview.setAdapter(listItemAdapter);
					listview.setVisibility(View.VISIBLE);
					V_isNULL.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					V_isNULL.setVisibility(View.VISIBLE);
					t_isNULL.setText(getResources().getString(
							R.string.bus_ssisnull, startStation, endStation));
				}

				break;

			case 4:

				pd.dismiss();
				if (list.size() > 0) {
					listItemAdapter = new My_SS_Adapter();
					listview.setAdapter(listItemAdapter);
					listview.setVisibility(View.VISIBLE);
					V_isNULL.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					V_isNULL.setVisibility(View.VISIBLE);
					t_isNULL.setText(getResources().getString(
							R.string.bus_ssisnull, startStation, endStation));
				}
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Runs selectGet for the two stations on a worker thread and turns each returned map into one
	 * bean. Whether it posts 1 or 2 depends only on whether any row came back.
	 */
	public void SearchSS_zhida(final Context ctx, final String cityCode,
			final String startStation, final String endStation) {

		new Thread() {
			public void run() {

				handler.sendEmptyMessage(0);

				// Both searches reuse the same list object, so it is emptied first; otherwise the
				// second search would add to the first one's rows.
				list.clear();
				DbAdapter myDbManager = new DbAdapter(cityCode);

				Vector<HashMap<String, String>> v = myDbManager.selectGet(ctx,
						startStation, endStation);
				for (int i = 0; i < v.size(); i++) {
					HashMap<String, String> hm = v.get(i);
					Gongjiao_S_S_Bean gssb = new Gongjiao_S_S_Bean();
					// Titles count from zero: three rows get titles ending in 0, 1 and 2.
					gssb.title = "方案" + i;
					// The content joins the row's values under keys "1", "2" and "3" with fixed
					// words between them; a missing key appears as the text null.
					gssb.content = "在" + hm.get("1") + "坐" + hm.get("2") + ",到"
							+ hm.get("3") + "下";
					list.add(gssb);
				}

				if (!v.isEmpty()) {

					handler.sendEmptyMessage(1);
				} else {

					handler.sendEmptyMessage(2);
				}
			}

		}.start();

	}

	/**
	 * Follows the same flow as SearchSS_zhida but queries with selectBus and reports with codes 3
	 * or 4 instead of 1 or 2.
	 */
	public void SearchSS_huancheng(final Context ctx,
			final String cityCode, final String startStation,
			final String endStation) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);

				list.clear();
				DbAdapter myDbManager = new DbAdapter(cityCode);

				Vector<HashMap<String, String>> v = myDbManager.selectBus(ctx,
						startStation, endStation);
				for (int i = 0; i < v.size(); i++) {
					HashMap<String, String> hm = v.get(i);
					Gongjiao_S_S_Bean gssb = new Gongjiao_S_S_Bean();
					gssb.title = "方案" + i;
					// Uses keys "2" to "5"; the values for "2" and "3" are joined with no
					// separator between them.
					gssb.content = "在" + hm.get("2") + hm.get("3") + "下,坐"
							+ hm.get("4") + "到" + hm.get("5");
					list.add(gssb);
				}
				if (!v.isEmpty()) {

					handler.sendEmptyMessage(3);
				} else {

					handler.sendEmptyMessage(4);
				}

			}
		}.start();

	}

	/**
	 * Holds the most recent adapter, set when code 1, 3 or 4 finds rows.
	 */
	My_SS_Adapter listItemAdapter;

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
		if (pd != null) {
			pd.dismiss();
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
	 * Reads the shared list on every call, so a cleared or refilled list changes what it reports.
	 * Row views are reused through the Holder kept in each view tag.
	 */
	class My_SS_Adapter extends BaseAdapter {

		LayoutInflater inflater;
		Holder holder;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater
					.from(SearchStationToStation_lixian.this);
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

			holder.title.setText(list.get(position).title);
			// Each "##" in the content becomes a line break.
			holder.content.setText(list.get(position).content
					.replace("##", "\n"));

			return convertView;
		}
	}

	class Holder {

		TextView title;
		TextView content;
	}
}

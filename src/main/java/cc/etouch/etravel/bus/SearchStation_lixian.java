/*
 * Shows the names found for one station in one city and opens a line search when a name is tapped.
 * The city code and station name come from the launching intent. A worker thread queries
 * DbAdapter, refills list from the key "1" of each returned row, and posts message 0 before the
 * query and message 1 after it. The handler then shows and dismisses the progress dialog and shows
 * either the list or the empty-result panel. setTheme takes the background drawable from the
 * package named by the saved theme, or from this app when that package cannot be opened.
 */
package cc.etouch.etravel.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import cc.etouch.etravel.bus.common.DbAdapter;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SearchStation_lixian extends Activity implements View.OnClickListener {
	private ArrayList<String> list = new ArrayList<String>();
	private ListView listview;
	String cityCode;
	String stationName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_search_s);

		// Both extras are used throughout: cityCode picks the database DbAdapter opens and is
		// passed on when a row is tapped, and stationName is the query and the argument of the
		// empty-result text.
		cityCode = getIntent().getStringExtra("cityCode");
		stationName = getIntent().getStringExtra("stationName");
		listview = (ListView) this.findViewById(R.id.ListView01);

		btn_isNULL = (Button) this.findViewById(R.id.listNull_Button);
		btn_isNULL.setOnClickListener(this);
		t_isNULL = (TextView) this.findViewById(R.id.listNull_TextView);
		// The empty-result panel starts hidden; message 1 shows it only when the query filled no
		// entries.
		V_isNULL = (ViewGroup) this.findViewById(R.id.ScrollView01);
		V_isNULL.setVisibility(View.GONE);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(SearchStation_lixian.this, SearchLine_lixian.class);
				in.putExtra("cityCode", cityCode);
				// Row positions match list indexes because getCount returns list.size(); trim
				// removes surrounding whitespace before the name is passed on.
				in.putExtra("lineName", list.get(position).trim());
				startActivity(in);
			}
		});
		
		// setTheme must run after setContentView, since it looks up FrameLayout01 in the inflated
		// layout.
		setTheme();
		SearchStation(this, cityCode, stationName);
	}

	
	public void setTheme(){
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = this.createPackageContext((p.getTheme()),Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			// An uninstalled or unreadable theme package makes createPackageContext throw, so this
			// activity's own resources supply the background instead.
			friendcontext = this;
		}
		ViewGroup parent=(ViewGroup)this.findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));	
	}
	
	
	ProgressDialog pd;
	private ViewGroup V_isNULL;
	private Button btn_isNULL;
	private TextView t_isNULL;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each search creates a new dialog here, and message 1 dismisses it; the worker always
			// sends 0 before 1, so pd is set when case 1 runs.
			case 0:
				pd = new ProgressDialog(SearchStation_lixian.this);
				pd.setMessage(getResources().getString(R.string.searching));
				pd.show();
				break;
			case 1:
				pd.dismiss();
				if (list.size() > 0) {
					listItemAdapter = new MyLineAdapter();
					listview.setAdapter(listItemAdapter);
					listview.setVisibility(View.VISIBLE);
					V_isNULL.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.GONE);
					V_isNULL.setVisibility(View.VISIBLE);
					t_isNULL.setText(getResources().getString(R.string.bus_isnull,stationName));
				}
				break;
			}
		}
	};

	MyLineAdapter listItemAdapter;

	public void SearchStation(final Context ctx, final String cityCode,
			final String stationName) {
		Thread workthread = new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				// Clearing first keeps a repeated search from appending to the previous results.
				list.clear();
				DbAdapter myDbManager = new DbAdapter(cityCode);
				Vector<HashMap<String, String>> v = myDbManager.selectlinename(
						ctx, stationName);
				for (int i = 0; i < v.size(); i++) {
					HashMap<String, String> hm = v.get(i);
					// Only the value under key "1" of each row is kept, in the order the rows came
					// back.
					list.add(hm.get("1"));
				}
				handler.sendEmptyMessage(1);
			}
		};
		workthread.start();
	}

	class Holder_title {
		TextView line;
	}

	/**
	 * Reads list directly on each call, so it shows whatever the worker left in it when message 1
	 * set this adapter.
	 */
	class MyLineAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Holder_title holder;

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
			LayoutInflater li = LayoutInflater.from(SearchStation_lixian.this);
			// A recycled row already carries its holder as a tag, so only new rows are inflated
			// and looked up.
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

	@Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
	
	@Override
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

	public void onClick(View v) {
		switch (v.getId()) {
		// The button on the empty-result panel simply closes this screen.
		case R.id.listNull_Button:
			finish();
			break;
		}
	}
}

/*
 * Shows the live status of flights between two places for a flight number, all three read from the
 * launching intent. searchStatus queries on a worker thread and reports through handler: START
 * turns on the title-bar spinner, ERR shows the empty notice, and NET_RST stores the list in
 * result, sorts it into bean by the chosen mode and shows it. The sort button reruns FlightSort
 * from result on a worker thread, and SORT_RST refreshes the adapter, which always reads bean.
 * result, bean and POSITION are written only on the UI thread; worker threads read only values
 * captured before they start.
 */
package cc.etouch.etravel.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.common.FlightSort;
import cc.etouch.etravel.flight.net.Flybean;
import cc.etouch.etravel.flight.net.SearchFlightStatus;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;

public class Flight_status_Activity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{


	private Button btn_sort;
	private Button btn_back;

	private TextView t_isNull;
	private TextView t_title;
	
	private ViewGroup V_isNull;

	private ListView listview;

	/**
	 * Created on the first non-empty result and replaced on each later one; it stays null until
	 * then, which the SORT_RST branch checks.
	 */
	private Adapter adapter;

	/**
	 * The list on screen; the adapter reads it on every call, so it is swapped only on the UI
	 * thread and followed by notifyDataSetChanged. In mode 0 it is the same list object as result.
	 */
	private ArrayList<Flybean> bean;
	/** The last search's list in the server's order, which every sort starts from. */
	private ArrayList<Flybean> result;
	/**
	 * Flight number, sent as the flyid query field.
	 */
	private String nums;
	/**
	 * Departure and arrival places, sent as start and end and shown in the title and the empty
	 * notice.
	 */
	private String fafrom;
	private String fato;

	/**
	 * Sort labels; the index of the chosen label is the mode passed to FlightSort.SortFlybean.
	 */
	private String[] S_sort;
	
	/**
	 * Current sort mode, starting at 0, which keeps the list in the order it arrived.
	 */
	private int POSITION=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Window features must be requested before setContentView or Android throws; this one
		// enables the title-bar spinner that the handler toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.flightactivity_status);
		btn_sort = (Button) findViewById(R.id.Button01);
		btn_back = (Button) findViewById(R.id.flightactivity_result_come_listNull_Button);

		btn_sort.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		t_isNull = (TextView) findViewById(R.id.flightactivity_result_come_listNull_TextView);
		t_title = (TextView) findViewById(R.id.flightactivity_result_title_2_TextView);

		V_isNull = (ViewGroup) findViewById(R.id.ScrollView01);
		// Hidden until a search fails or returns no flights.
		V_isNull.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.ListView01);
		listview.setOnItemClickListener(this);
		S_sort = Util.getStrarray(this, R.array.flight_status_sort);
		btn_sort.setText(S_sort[POSITION]);
		fafrom =  this.getIntent().getStringExtra("fafrom");
		fato = this.getIntent().getStringExtra("fato");
		nums = this.getIntent().getStringExtra("nums");
		t_title.setText(fafrom+"\t至\t"+fato);
		searchStatus(this);
		setTheme();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       	
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Takes the background from the package named by the saved theme, or from this app if that
	 * package context can't be created; the drawable is looked up there with this app's resource
	 * id.
	 */
	public void setTheme() {
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = this.createPackageContext(p.getTheme(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) this.findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(
				R.drawable.a_main_bg));
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			SortDialog(this);
			break;
		case R.id.flightactivity_result_come_listNull_Button:
			this.finish();
			return;
		default:
			return;
		}
	}
	/**
	 * position indexes bean, the list the adapter currently shows; the detail screen gets the
	 * flight as text in the msg extra.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,Flight_Status_details_Activity.class);
		intent.putExtra("msg", bean.get(position).beanToString());
		startActivity(intent);
	}

	/**
	 * Opens a single-choice list with the current mode checked; picking an entry sets POSITION and
	 * the button label before Sort starts, so the checks in Sort see the new mode.
	 */
	private void SortDialog(Context c){
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setSingleChoiceItems(S_sort, POSITION,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				POSITION = which;
				btn_sort.setText(S_sort[which]);
				dialog.dismiss();
				Sort(which);
			}
		});
		builder.show();
	}
	/**
	 * Runs on a worker thread. SORT_RST is sent even when sorting throws, so the progress spinner
	 * is always cleared. Before any results arrive result is null, the copy in SortFlybean throws,
	 * and bean stays as it was. The sorted list replaces bean on the UI thread, and only while
	 * its result and mode are still the current ones.
	 */
	private void Sort(final int mode){
		// Captured on the UI thread so the worker sorts one fixed list, and so a search that
		// replaces result in the meantime can be detected afterwards.
		final ArrayList<Flybean> list = result;
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = START;
				handler.sendMessage(msg);
				try{
					final ArrayList<Flybean> sorted = FlightSort.SortFlybean(list, mode);
					// Posted to the same handler before SORT_RST is sent, so bean is swapped
					// before notifyDataSetChanged runs.
					handler.post(new Runnable() {
						public void run() {
							if (list == result && mode == POSITION)
								bean = sorted;
						}
					});
				}catch (Exception e) {
					e.printStackTrace();

				}
				Message msg1 = new Message();
				msg1.what = SORT_RST;
				handler.sendMessage(msg1);
			};
		}.start();
	}
	/**
	 * Each call starts its own thread, so a refresh during a running search runs both; every
	 * NET_RST replaces result and bean.
	 */
	private void searchStatus(final Context c){
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = START;
				handler.sendMessage(msg);
				try {
					// Hashtable rejects null values, so a missing intent extra throws here and
					// ends in ERR.
					Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("flyid", nums);
					ht.put("start",fafrom);
					ht.put("end", fato);
					// The NET_RST branch below expects msg.obj to be an ArrayList of Flybean.
					new SearchFlightStatus(c).getMsgFromNetwork(handler,"", ht);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg1 = new Message();
					msg1.what = ERR;
					handler.sendMessage(msg1);
				}
			};
		}.start();
	}


	/**
	 * Created on the UI thread with the activity, so every branch runs there and may touch the
	 * views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				setProgressBarIndeterminateVisibility(true);
				break;
			case ERR:
				setProgressBarIndeterminateVisibility(false);
				V_isNull.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				t_isNull.setText(getResources().getString(R.string.flight_result_listNull,fafrom,fato));
				break;
			case NET_RST:
				setProgressBarIndeterminateVisibility(false);
				// New results keep the sort order that the button names.
				result = (ArrayList<Flybean>) msg.obj;
				// Sorted synchronously here, unlike the sort button's worker thread.
				bean = FlightSort.SortFlybean(result, POSITION);
				if (bean.size()>0) {
					// The title gains the flight count, e.g. three flights append ,共3班次 after the
					// places.
					t_title.setText(fafrom+"\t至\t"+fato+",共"+bean.size()+"班次");
					// A new adapter on each non-empty result; an empty result leaves the old
					// adapter attached to the hidden list.
					adapter = new Adapter();
					listview.setAdapter(adapter);
					V_isNull.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				else {
					listview.setVisibility(View.GONE);
					V_isNull.setVisibility(View.VISIBLE);
					t_isNull.setText(getResources().getString(R.string.flight_result_listNull,fafrom,fato));;
				}
				break;
			case SORT_RST:
				setProgressBarIndeterminateVisibility(false);
				// Sorting before any non-empty result only clears the spinner.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Reads bean on every call instead of holding its own copy, so replacing bean and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	class Adapter extends BaseAdapter{
		public int getCount() {
			return bean.size();
		}
		/**
		 * Returns the position, not the Flybean; onItemClick reads bean directly instead.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;
			// Inflates and tags a fresh Item only when there is no recycled row; the view lookups
			// below still run on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Flight_status_Activity.this)
						.inflate(R.layout.flightactivity_status_item, null);
				item = new Item();
				convertView.setTag(item);
			}
			item = (Item) convertView.getTag();
			item.t_flyid = (TextView) convertView
					.findViewById(R.id.flightactivity_result_item_flightNum_TextView);
			item.t_status = (TextView) convertView
					.findViewById(R.id.flightactivity_status_item_flightstatus_TextView);
			item.t_pstart = (TextView) convertView
					.findViewById(R.id.flightactivity_status_item_flightDtime_TextView);
			item.t_pend = (TextView) convertView
					.findViewById(R.id.flightactivity_status_item_flightAtime_TextView);

			item.t_start = (TextView) convertView
			.findViewById(R.id.flightactivity_status_item_flightDp_TextView);
			item.t_end = (TextView) convertView
			.findViewById(R.id.flightactivity_status_item_flightAp_TextView);
			item.t_rstart = (TextView) convertView
			.findViewById(R.id.flightactivity_status_item_rstart_TextView);
			item.t_rend = (TextView) convertView
			.findViewById(R.id.flightactivity_status_item_realend_TextView);
			

			Flybean flybean = bean.get(position);
			item.t_flyid.setText(flybean.getFlyid());
			item.t_status.setText(flybean.getStatus());
			item.t_pstart.setText(flybean.getPlanstarttime());
			item.t_pend.setText(flybean.getPlanendtime());
			item.t_start.setText(flybean.getStartplace());
			item.t_end.setText(flybean.getEndplace());
			item.t_rstart.setText(flybean.getRealstarttime());
			item.t_rend.setText(flybean.getRealendtime());
			return convertView;
		}
	}


	/**
	 * Text views of one status row, stored as that row's tag.
	 */
	class Item{
		TextView t_flyid;
		TextView t_status;
		TextView t_pstart;
		TextView t_start;
		TextView t_rstart;
		TextView t_pend;
		TextView t_tower;
		TextView t_end;
		TextView t_rend;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Refresh reruns the whole search, and the new NET_RST keeps the chosen sort mode.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh_item:
			 searchStatus(this);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Message codes for handler.what; NET_RST also carries the list in obj.
	 */
	public static final int START = 0;
	public static final int ERR = 1;
	public static final int NET_RST = 2;
	public static final int SORT_RST = 3;
}

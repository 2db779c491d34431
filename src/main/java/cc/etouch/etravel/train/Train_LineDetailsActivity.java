/*
 * Shows the stops of one train line as a list and offers sharing, saving as a favorite and a
 * remaining-ticket search. onCreate reads the line name and optional start and end stations from
 * the Intent, and Init wires the views and starts Line_search. Line_search queries the train
 * database on a worker thread and posts messages to the handler: arg1 1 shows a progress dialog, 2
 * installs the loaded rows and sets the title, and 7 confirms a saved favorite. The S_ header
 * fields are written by that worker thread before message 2 is sent, so main-thread code sees them
 * filled only after the list arrives.
 */
package cc.etouch.etravel.train;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_Line_Bean;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class Train_LineDetailsActivity extends ListActivity implements
		AdapterView.OnItemClickListener {
	private Button B_share, B_favorite, B_chayupiao;
	private TextView T_title;
	/**
	 * S_lineName starts as the Intent value and is replaced by the line id of the first matching
	 * database row; the two stations may stay null when the caller did not pass them.
	 */
	private String S_lineName = "", S_startStation = "", S_endStation = "";// 线路名、起点站、终点站
	/**
	 * Filled from the first result row only; until the search returns they are empty, so an early
	 * share or favorite uses empty strings.
	 */
	private String S_type = "", S_firstStation = "", S_lastStation = "";
	private MyLineDetailsAdapter myAdapter;
	/**
	 * Read directly by the adapter on every call and replaced as a whole in handler case 2 rather
	 * than appended to.
	 */
	private ArrayList<Train_Line_Bean> list = new ArrayList<Train_Line_Bean>();
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_line_details);
		setTitle(R.string.train_search_line);
		S_lineName = getIntent().getStringExtra("lineName");
		S_startStation = getIntent().getStringExtra("startStation");
		S_endStation = getIntent().getStringExtra("endStation");
		Init();
	}

	public void Init() {
		T_title = (TextView) findViewById(R.id.train_line_details_title_TextView);
		B_share = (Button) findViewById(R.id.train_line_details_share_Button);
		B_favorite = (Button) findViewById(R.id.train_line_details_favorite_Button);
		B_chayupiao = (Button) findViewById(R.id.train_line_details_searchYuPiao_Button);
		B_share.setOnClickListener(onClick());
		B_favorite.setOnClickListener(onClick());
		B_chayupiao.setOnClickListener(onClick());
		// The remaining-ticket search needs both stations, so the button is hidden when either one
		// is missing.
		if (S_startStation == null || S_endStation == null) {
			B_chayupiao.setVisibility(View.GONE);
		}
		myAdapter = new MyLineDetailsAdapter();
		setListAdapter(myAdapter);
		getListView().setOnItemClickListener(this);
		// The search is asynchronous, so the list first shows no rows until message 2 arrives.
		Line_search(S_lineName);
		setTheme();
	}

	/**
	 * Loads the background from the package named by the stored theme preference; if that package
	 * context cannot be created, any exception falls back to this activity's own resources.
	 */
	public void setTheme() {
		Context friendcontext = null;
		 myPreferences p = myPreferences.getInstance(this);
	        try {
	            friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
	    } catch (Exception e) {
	    friendcontext= this;
	    }
		ViewGroup layout = (ViewGroup) findViewById(R.id.LinearLayout01);
		layout.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}

	/**
	 * Returns a new listener on each call, and Init calls it three times; each instance picks its
	 * action by the clicked view's id.
	 */
	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.train_line_details_share_Button:
					StringBuffer sb = new StringBuffer();
					// For example, a header like "K1(type)A-B" is followed by one line per stop
					// such as "1 A 08:00-08:05", and the text ends with "@Etouch".
					sb.append(S_lineName + "(" + S_type + ")" + S_firstStation
							+ "-" + S_lastStation + "\n");
					for (int i = 0; i < list.size(); i++) {
						sb.append(list.get(i).num + " "
								+ list.get(i).Station + " "
								+ list.get(i).ATime + "-"
								+ list.get(i).DTime
								+ "\n");
					}
					sb.append("@Etouch");
					Util.Share(Train_LineDetailsActivity.this, sb.toString());
					break;
				case R.id.train_line_details_favorite_Button:
					final EditText edit = new EditText(
							Train_LineDetailsActivity.this);
					edit.setSelectAllOnFocus(true);
					// The note field is prefilled with "first--last" and selected on focus; the
					// trimmed text is stored as the favorite's note.
					edit.setText(S_firstStation + "--" + S_lastStation);
					new AlertDialog.Builder(Train_LineDetailsActivity.this)
							.setTitle(R.string.addnote)
							.setView(edit)
							.setPositiveButton(
									R.string.complete,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											inertToFavorite(
													Train_LineDetailsActivity.this,
													edit.getText().toString()
															.trim());
										}
									}).setNegativeButton(R.string.cancel, null)
							.show();
					break;
				case R.id.train_line_details_searchYuPiao_Button:
					// Calendar.MONTH is zero-based, so January is passed as 0 and the receiving
					// screen must expect that.
					Calendar cal = Calendar.getInstance();
					intent = new Intent(Train_LineDetailsActivity.this,
							Train_YupiaoSearchResultActivity.class);
					intent.putExtra("year", cal.get(cal.YEAR));
					intent.putExtra("month", cal.get(cal.MONTH));
					intent.putExtra("day", cal.get(cal.DAY_OF_MONTH));
					intent.putExtra("startStation", S_startStation);
					intent.putExtra("endStation", S_endStation);
					intent.putExtra("lineId", S_lineName);
					intent.putExtra("type", "1");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Created during construction on the main thread, so every message it handles runs on the UI
	 * thread; cases are chosen by arg1, not by what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				pdialog = new ProgressDialog(Train_LineDetailsActivity.this);
				pdialog.setMessage(getResources().getString(R.string.ss_loading));
				pdialog.show();
				break;
			case 2:
				// Relies on message 1 having created pdialog; both messages come from the same
				// worker thread in order, so 1 is handled before 2.
				pdialog.cancel();
				list = (ArrayList<Train_Line_Bean>) msg.obj;
				myAdapter.notifyDataSetChanged();
				// With no rows the title uses the not-found string formatted with the line name;
				// otherwise it shows name, type and end stations.
				if (list.size() < 1) {
					T_title.setText(getResources().getString(R.string.train_line_title_null,S_lineName));
				} else {
					T_title.setText(S_lineName + "(" + S_type + ")  "
							+ S_firstStation + "--" + S_lastStation);
				}
				break;
			case 7:
				Toast.makeText(Train_LineDetailsActivity.this,
						R.string.favorite_success, Toast.LENGTH_SHORT).show();

				break;
			}
		}

	};

	/**
	 * Runs the exact line query off the main thread, builds one bean per cursor row, and hands the
	 * finished list to the handler.
	 */
	public void Line_search(final String lineName) {

		Thread update = new Thread() {
			public void run() {
				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
				// The adapter reads the list field on every call, so the rows are gathered in a new
				// list here and message 2 hands it to that field on the main thread.
				ArrayList<Train_Line_Bean> lineList = new ArrayList<Train_Line_Bean>();
				TrainDbManager db = new TrainDbManager();
				db.openDatabase();
				Cursor cur = db.Line_search_jingque(lineName);
				// The line's header fields are read once from the first row; the loop then turns
				// every row, the first included, into a stop.
				if (cur.moveToFirst()) {
					S_lineName = cur.getString(cur
							.getColumnIndexOrThrow(TrainDbManager.S_Line_Id));
					S_type = cur.getString(cur
							.getColumnIndexOrThrow(TrainDbManager.S_type));
					S_firstStation = cur.getString(cur
							.getColumnIndexOrThrow(TrainDbManager.S_FS));
					S_lastStation = cur.getString(cur
							.getColumnIndexOrThrow(TrainDbManager.S_TS));
					do {
						Train_Line_Bean tlb = new Train_Line_Bean();
						tlb.Station = cur.getString(cur
								.getColumnIndexOrThrow(TrainDbManager.S_station));
						tlb.num = cur.getInt(cur
								.getColumnIndexOrThrow(TrainDbManager.S_no));
						tlb.ATime = cur.getString(cur
								.getColumnIndexOrThrow(TrainDbManager.S_aTime));
						tlb.DTime = cur.getString(cur
								.getColumnIndexOrThrow(TrainDbManager.S_dTime));
						String temp = cur.getString(cur
								.getColumnIndexOrThrow(TrainDbManager.S_p1));
						// The column holds up to eight values separated by '&', filled into the
						// price fields as mapped below; for example "a&b&c" sets p1=a, p2=b, p3=c
						// and leaves the rest unset, and String.split drops trailing empty pieces,
						// so "a&b&" yields two.
						if (!temp.trim().equals("")) {
							String[] str = temp.trim().split("&");
							int i = str.length;
							if (i > 0) {
								tlb.p1 = str[0];
							}
							if (i > 1) {
								tlb.p2 = str[1];
							}
							if (i > 2) {
								tlb.p3 = str[2];
							}
							if (i > 3) {
								tlb.p4 = str[3];
							}
							if (i > 4) {
								tlb.p5 = str[4];
							}
							if (i > 5) {
								tlb.p6 = str[5];
							}
							if (i > 6) {
								tlb.p8 = str[6];
							}
							if (i > 7) {
								tlb.p7 = str[7];
							}

						}
						lineList.add(tlb);
					} while (cur.moveToNext());

				}
				// The cursor and database are closed on both the empty and the found path before
				// the result is posted.
				cur.close();
				db.closeDataBase();
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = lineList;
				handler.sendMessage(msg);
			};
		};
		update.start();
	}

	/**
	 * Holds no rows of its own; because getCount and getView read the outer list field,
	 * reassigning that field and calling notifyDataSetChanged is enough to refresh.
	 */
	class MyLineDetailsAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Holder_content holder_content;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the station name rather than the bean, which onItemClick depends on.
			return list.get(position).Station;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater
					.from(Train_LineDetailsActivity.this);
			// A new row is inflated only when no recycled view is offered; its child lookups are
			// cached in a holder stored as the view tag and reused later.
			if (convertView == null) {
				convertView = li.inflate(R.layout.train_line_content_item, null);
				holder_content = new Holder_content();
				holder_content.num = (TextView) convertView
						.findViewById(R.id.train_line_content_item_num_TextView);
				holder_content.stationName = (TextView) convertView
						.findViewById(R.id.train_line_content_item_stationName_TextView);
				holder_content.aTime = (TextView) convertView
						.findViewById(R.id.train_line_content_item_aTime_TextView);
				holder_content.dTime = (TextView) convertView
						.findViewById(R.id.train_line_content_item_dTime_TextView);
				holder_content.p1 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p1_TextView);
				holder_content.p2 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p2_TextView);
				holder_content.p3 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p3_TextView);
				holder_content.p4 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p4_TextView);
				holder_content.p5 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p5_TextView);
				holder_content.p6 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p6_TextView);
				holder_content.p7 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p7_TextView);
				holder_content.p8 = (TextView) convertView
						.findViewById(R.id.train_line_content_item_p8_TextView);
				convertView.setTag(holder_content);
			} else {
				holder_content = (Holder_content) convertView.getTag();
			}
			Train_Line_Bean tlb = list.get(position);
			// Appending "" turns the int into text, since setText with an int would be taken as a
			// resource id.
			holder_content.num.setText(tlb.num + "");
			holder_content.stationName.setText(tlb.Station);
			holder_content.aTime.setText(tlb.ATime);
			holder_content.dTime.setText(tlb.DTime);
			holder_content.p1.setText(tlb.p1);
			holder_content.p2.setText(tlb.p2);
			holder_content.p3.setText(tlb.p3);
			holder_content.p4.setText(tlb.p4);
			holder_content.p5.setText(tlb.p5);
			holder_content.p6.setText(tlb.p6);
			holder_content.p7.setText(tlb.p7);
			holder_content.p8.setText(tlb.p8);
			return convertView;
		}
	}

	class Holder_content {
		TextView num;
		TextView stationName;
		TextView aTime;
		TextView dTime;
		TextView p1, p2, p3, p4, p5, p6, p7, p8;
	}

	/**
	 * Saves the current line id with the user's note and the "line" tag on a worker thread, then
	 * posts message 7 so the toast shows on the UI thread.
	 */
	public void inertToFavorite(final Context ctx, final String note) {
		Thread update = new Thread() {
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				db.insertToFavorite("", "", S_lineName, "", "", "", "", "", "",
						"", "", "", "", "", "", note, "line");
				db.close();

				Message msg = new Message();
				msg.arg1 = 7;
				handler.sendMessage(msg);
			}
		};
		update.start();
	}

	@Override
	protected void onResume() {
		// Analytics calls are paired with the activity lifecycle so each visit is recorded as a
		// session.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String stationName = String.valueOf(myAdapter.getItem(position).toString());
		// Only a non-empty name that is not the text "null" opens the station screen.
		if (!stationName.equals("") && !stationName.equals("null")) {
			Intent in_station = new Intent(Train_LineDetailsActivity.this,
					Train_StationActivity.class);
			in_station.putExtra("stationName", stationName);
			startActivity(in_station);
		}
		// The history row is written whether or not the station screen was opened.
		InsertInputHistroy(this, stationName, "", "", "station");
	}

	/**
	 * Writes one input-history row on a worker thread and sends nothing back to the handler.
	 */
	public void InsertInputHistroy(final Context ctx, final String startStation,
			final String endStation, final String lineId, final String flag) {
		Thread update = new Thread() {
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				db.insertToTrain(startStation, endStation, lineId, flag);
				db.close();
			}
		};
		update.start();

	}

}

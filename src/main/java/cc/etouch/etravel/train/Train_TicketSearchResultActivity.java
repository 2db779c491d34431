/*
 * Shows ticket outlets for a province and city as a two-level list. A background thread queries
 * the train database and groups rows by area into list (area names in order) and table (area name
 * to outlets). A Handler on the main thread then fills the area list. Tapping an area opens a
 * second list of that area's outlets, each with a button that opens the dialer, and the back key
 * closes that second list before it leaves the screen. Handler messages whose arg1 is 1, 2 or ERR
 * mark the start, success and failure of the query.
 */
package cc.etouch.etravel.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_ticket_Bean;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class Train_TicketSearchResultActivity extends Activity {
	private myTitleAdapter myTitleAdapter;
	private TextView T_title;
	private ListView myListView_title;
	private LinearLayout L_content;
	private ListView myListView_content;
	private String S_province="";
	private String S_city;
	private myContentAdapter myContentAdapter_2;

	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<Train_ticket_Bean> contentList = new ArrayList<Train_ticket_Bean>();
	/**
	 * Maps each area name held in list to its outlets; the search thread assigns new instances of
	 * both rather than clearing them.
	 */
	private Hashtable<String, ArrayList<Train_ticket_Bean>> table = new Hashtable<String, ArrayList<Train_ticket_Bean>>();
	private int totleNumber = 0;
	private int I_nowPosition = 0;
	/**
	 * 1 while only the area list is showing, 2 while the outlet list is open; onKeyDown uses it to
	 * decide whether back closes the outlet list or the whole activity.
	 */
	private int I_nowView = 1;
	
	private ProgressDialog pdialog;
	/**
	 * arg1 value for a failed query; start and success use the literals 1 and 2.
	 */
	private final int ERR = 3;
	
	private LinearLayout L_listNull;
	private TextView T_listNull;
	private Button B_listNull;
	private ViewGroup S_isNull;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_ticket_search_result);
		setTitle(R.string.train_ticket_search);
		
		// Used both as the query arguments and in the empty-result text.
		S_province = getIntent().getStringExtra("province");
		S_city = getIntent().getStringExtra("city");
		
		Init();
	}

	public void Init() {

		T_title = (TextView) findViewById(R.id.train_ticket_search_result_title_TextView);

		L_content = (LinearLayout) findViewById(R.id.train_ticket_search_reault_content_LinearLayout);
		// Hidden until an area is tapped; the empty-result views also start hidden and only the
		// handler shows them.
		L_content.setVisibility(View.GONE);
		
		S_isNull = (ViewGroup) findViewById(R.id.ScrollView01);
		S_isNull.setVisibility(View.GONE);

		myListView_title = (ListView) findViewById(R.id.train_ticket_search_reault_title_ListView);
		myListView_content = (ListView) findViewById(R.id.train_ticket_search_reault_content_ListView);

		// Query results come back through the handler on this same main thread, so they are
		// handled only after Init returns and the listeners below are attached.
		Ticket_search(S_province, S_city);

		myListView_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				I_nowView = 2;
				I_nowPosition = arg2;

				// The tapped row index maps through list to an area name, then through table to
				// that area's outlets. The title count is the size of that one group, not
				// totleNumber.
				contentList = table.get(list.get(I_nowPosition));

				L_content.setVisibility(View.VISIBLE);
				myContentAdapter_2 = new myContentAdapter();
				myListView_content.setAdapter(myContentAdapter_2);
				T_title.setText(getResources().getString(
						R.string.train_ticket_search_title, contentList.size()));
			}
		});

		L_listNull = (LinearLayout) findViewById(R.id.train_ticket_listNull_LinearLayout);
		L_listNull.setVisibility(View.GONE);

		T_listNull = (TextView) findViewById(R.id.train_ticket_listNull_TextView);

		B_listNull = (Button) findViewById(R.id.train_ticket_listNull_Button);
		B_listNull.setOnClickListener(onClick());
		
		//主题配置函数
		setTheme();
	}
	//主题配置函数
	public void setTheme() {
		// The theme preference names another package whose resources supply the background
		// drawable; if that package can't be opened, the activity's own resources are used.
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = this.createPackageContext(p.getTheme(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(
				R.drawable.a_main_bg));
	}

	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.train_ticket_listNull_Button:
					// This is the only view given this listener; it closes the screen from the
					// empty-result view.
					finish();
					break;
				}
			}
		};
	}

	public void Ticket_search(final String province, final String city) {
		new Thread() {
			@Override
			public void run() {
				// Sent before any work so the handler creates pdialog before the message 2 or ERR
				// that cancels it. The handler runs messages in the order they are sent.
				Message msg= new Message();
				msg.arg1=1;
				handler.sendMessage(msg);
				try {
					// Each search starts from empty collections and a zero count.
					totleNumber = 0;
					list = new ArrayList<String>();
					table = new Hashtable<String, ArrayList<Train_ticket_Bean>>();
					ArrayList<Train_ticket_Bean> list_item = new ArrayList<Train_ticket_Bean>();

					TrainDbManager db = new TrainDbManager();
					db.openDatabase();
					Cursor cur = db.Ticket_search(province, city);
					// The empty string means no group is open yet. Rows must arrive grouped by
					// area, because a new group starts only when the area differs from the
					// previous row. Example: areas A, A, B give list [A, B], with table holding
					// two outlets under A and one under B.
					String pre_area = "";

					if (cur.moveToFirst()) {
						do {
							String area = cur.getString(cur
									.getColumnIndexOrThrow(TrainDbManager.S_area));
							if (!pre_area.equals(area)) {
								// The first area change has no finished group to store; each later
								// change stores the previous group and starts a new one.
								if (!pre_area.equals("")) {
									table.put(pre_area, list_item);
									list_item = new ArrayList<Train_ticket_Bean>();
								}
								list.add(area);
								pre_area = area;
							}

							Train_ticket_Bean ttb = new Train_ticket_Bean();
							ttb.ticketName = cur.getString(cur
									.getColumnIndexOrThrow(TrainDbManager.S_ticketName));
							ttb.ticketPhone = cur.getString(cur
									.getColumnIndexOrThrow(TrainDbManager.S_ticketPhone));
							ttb.ticketAddress = cur
									.getString(cur
											.getColumnIndexOrThrow(TrainDbManager.S_ticketAddress));
							list_item.add(ttb);
							totleNumber++;
						} while (cur.moveToNext());
						// Stores the last group, since no area change follows it.
						if (!pre_area.equals(""))
							table.put(pre_area, list_item);
					}
					cur.close();
					db.closeDataBase();
					Message msg1= new Message();
					msg1.arg1=2;
					handler.sendMessage(msg1);
				} catch (Exception e) {
					Message msg1= new Message();
					msg1.arg1=ERR;
					handler.sendMessage(msg1);
				}

			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// Loading dialog shown while the worker thread runs.
			case 1:
				pdialog = new ProgressDialog(Train_TicketSearchResultActivity.this);
				pdialog.setMessage(getResources().getString(R.string.ss_loading));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				myTitleAdapter = new myTitleAdapter();
				myListView_title.setAdapter(myTitleAdapter);

				// No areas means the query returned no rows. The empty-state view then names the
				// searched province and city, and its button closes the screen.
				if (list.size() < 1) {
					S_isNull.setVisibility(View.VISIBLE);
					L_listNull.setVisibility(View.VISIBLE);
					T_listNull.setText(getResources().getString(
							R.string.train_ticket_listNull, S_province, S_city));
				}

				break;
			case ERR:
				pdialog.cancel();
				// Failure shows a toast, then the screen closes after the file below is removed.
				Util.setToast(Train_TicketSearchResultActivity.this, R.string.train_err);
				// 删除数据库文件
				new File(GloableData.trainDbDir).delete();
				finish();
				break;
			}
		};
	};

	private String PhoneParse(String ticketPhone) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 8 <= ticketPhone.length(); i += 8) {
			sb.append(ticketPhone.substring(i, i + 8));
			sb.append("\n");
		}
		return ticketPhone;
	}

	class myTitleAdapter extends BaseAdapter {
		Holder_title holder_title;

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
			LayoutInflater li = LayoutInflater
					.from(Train_TicketSearchResultActivity.this);
			// Recycled rows carry their Holder_title in the view tag, so findViewById runs only
			// when a row view is first inflated.
			if (convertView == null) {
				convertView = li.inflate(
						R.layout.train_ticket_search_result_title_item, null);
				holder_title = new Holder_title();
				holder_title.area = (TextView) convertView
						.findViewById(R.id.train_ticket_search_result_title_item_TextView);

				convertView.setTag(holder_title);
			} else {
				holder_title = (Holder_title) convertView.getTag();
			}
			holder_title.area.setText(list.get(position));
			return convertView;
		}
	}

	class Holder_title {
		TextView area;
	}

	class myContentAdapter extends BaseAdapter {
		Holder_content holder_content;

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater
					.from(Train_TicketSearchResultActivity.this);
			// Same holder pattern as the title list, with four child views cached per row.
			if (convertView == null) {
				convertView = li.inflate(
						R.layout.train_ticket_search_result_content_item, null);
				holder_content = new Holder_content();
				holder_content.ticketName = (TextView) convertView
						.findViewById(R.id.train_ticket_search_result_content_item_ticketName_TextView);
				holder_content.ticketPhone = (TextView) convertView
						.findViewById(R.id.train_ticket_search_result_content_item_ticketPhone_TextView);
				holder_content.ticketAddress = (TextView) convertView
						.findViewById(R.id.train_ticket_search_result_content_item_ticketAddress_TextView);
				holder_content.B_call = (Button) convertView
						.findViewById(R.id.train_ticket_search_result_content_item_call_Button);

				convertView.setTag(holder_content);
			} else {
				holder_content = (Holder_content) convertView.getTag();
			}

			final Train_ticket_Bean ttb = contentList.get(position);
			holder_content.ticketName.setText(ttb.ticketName);
			holder_content.ticketPhone.setText(ttb.ticketPhone);
			holder_content.ticketAddress.setText(ttb.ticketAddress);

			// The listener is set again on every bind because recycled rows are reused for other
			// outlets; ttb captures this row's outlet.
			holder_content.B_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri dialToUri = Uri.parse("tel:" + ttb.ticketPhone);
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent cIntent = new Intent(Intent.ACTION_DIAL, dialToUri);
					startActivity(cIntent);
				}
			});

			return convertView;
		}
	}

	class Holder_content {
		TextView ticketName;
		TextView ticketPhone;
		TextView ticketAddress;
		Button B_call;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open outlet list and returns to the area list; a second back
			// finishes the activity.
			if (I_nowView == 2) {
				L_content.setVisibility(View.GONE);
				I_nowView = 1;
			} else
				finish();
		}
		return false;
	}
	
	/**
	 * Paired with the MobclickAgent.onPause call in onPause.
	 */
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

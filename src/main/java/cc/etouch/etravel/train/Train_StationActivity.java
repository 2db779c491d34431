/*
 * Lists the train lines that pass a station given by the "stationName" extra and lets the user
 * filter them and open one line's details. Station_search queries TrainDbManager on a worker
 * thread and reports through the handler by arg1: 1 shows a progress dialog, 2 delivers the full
 * result, and ERR reports a failure. Choosing a filter runs SelectByCondition.Select_Station on
 * another worker thread, which returns the filtered list as message 3. myFirstList keeps the full
 * result, and list is what the adapter shows and what row taps index.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.SelectByCondition;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_Station_Bean;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class Train_StationActivity extends ListActivity {
	private String S_Station		 			= "";
	private TextView T_title,T_listNull;
	private Button B_selectCond,B_listNull;
	/**
	 * Option labels come from a string array resource; I_selectCond is the chosen index, starting
	 * at 0, and the button shows its label.
	 */
	private String[] S_selectCond;
	private LinearLayout L_listNull;
	private ViewGroup  S_isNull;
	private ArrayList<Train_Station_Bean> myFirstList	=new ArrayList<Train_Station_Bean>();//保存全部数据
	private ArrayList<Train_Station_Bean> list        	=new ArrayList<Train_Station_Bean>();//显示的列表
	private int I_selectCond =0;
	private ProgressDialog pdialog;
	
	/**
	 * Kept distinct from the codes 1, 2 and 3 so the handler can tell a failure apart from the
	 * other message types.
	 */
	private final int ERR=4;
	
	private MyStationAdapter myAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_station);
		setTitle(R.string.train_search_s);
		S_selectCond=getResources().getStringArray(R.array.train_selectCondition);//初始化筛选条件
		
		S_Station=getIntent().getStringExtra("stationName");	//获得站名
		
		Init();
	}
	public void Init(){
		T_title=(TextView)findViewById(R.id.train_station_title_TextView);//初始化抬头控件
		B_selectCond=(Button)findViewById(R.id.train_station_selectCondition_Button);//初始化筛选控件
		B_selectCond.setText(S_selectCond[I_selectCond]);
		B_selectCond.setOnClickListener(onClick());
		
		L_listNull=(LinearLayout)findViewById(R.id.train_station_listNull_LinearLayout);
		L_listNull.setVisibility(View.GONE);
		T_listNull=(TextView)findViewById(R.id.train_station_listNull_TextView);
		B_listNull=(Button)findViewById(R.id.train_station_listNull_Button);
		B_listNull.setOnClickListener(onClick());
		// Both the scroll view and the empty-state panel stay hidden unless message 2 delivers an
		// empty result.
		S_isNull=(ViewGroup)findViewById(R.id.ScrollView01);
		S_isNull.setVisibility(View.GONE);
		myAdapter=new MyStationAdapter();
		// The adapter reads the list field on every call, so reassigning list and then notifying
		// or re-setting the adapter refreshes the rows.
		setListAdapter(myAdapter);
		
		
		Station_search(S_Station);
		setTheme();	
	}
	/**
	 * 皮肤控制
	 */
	public void setTheme(){
		Context friendcontext;
		myPreferences p = myPreferences.getInstance(this);//皮肤控制 
		try {
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;	
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	public View.OnClickListener onClick(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.train_station_selectCondition_Button:
					new AlertDialog.Builder(Train_StationActivity.this)
					.setSingleChoiceItems(S_selectCond, I_selectCond, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Picking the option that is already selected only closes the dialog,
							// with no new filtering.
							if (I_selectCond!=which) {
								I_selectCond=which;
								B_selectCond.setText(S_selectCond[I_selectCond]);
								SelectByCondition(myFirstList, which);
							}
							dialog.cancel();
						}
					})
					.show();
					break;
				case R.id.train_station_listNull_Button:
					// The empty-state button just closes the screen, returning to whatever started
					// it.
					finish();
					break;
				}
			}
		};
		
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent in_line=new Intent(Train_StationActivity.this,Train_LineDetailsActivity.class);
		// The row's Line_Id is sent under the "lineName" key, together with that row's first and
		// last stations.
		in_line.putExtra("lineName", list.get(position).Line_Id);
		in_line.putExtra("startStation", list.get(position).FirstStation);
		in_line.putExtra("endStation", list.get(position).LastStation);
		startActivity(in_line);
	}
	
	
	
	public void Station_search(final String stationName){
		new Thread(){
    		public void run(){
    			// Message 1 is queued before any database work, and the same thread sends message
    			// 2 or ERR later, so the handler always creates pdialog before either of them
    			// cancels it.
    			Message msg=new Message();
    			msg.arg1=1;
    			handler.sendMessage(msg);
    			try{
    				ArrayList<Train_Station_Bean> firstList=new ArrayList<Train_Station_Bean>();
    				TrainDbManager db=new TrainDbManager();
    				db.openDatabase();
    				Cursor cur=db.Station_search(stationName);
    				if (cur.moveToFirst()) {
						do {
							Train_Station_Bean tsb=new Train_Station_Bean();
							// getColumnIndexOrThrow throws if a column is absent; the catch below
							// turns that, like any open or query failure, into an ERR message.
							tsb.Line_Id=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_Line_Id));
							tsb.Type=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_type));
							tsb.FirstStation=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_FS));
							tsb.LastStation=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_TS));
							firstList.add(tsb);
						} while (cur.moveToNext());
					}
					cur.close();
					db.closeDataBase();
					// Message 2 makes list and myFirstList the same object. Filtering replaces list
					// and always starts again from myFirstList.
					Message msg1=new Message();
	    			msg1.arg1=2;
	    			msg1.obj=firstList;
	    			handler.sendMessage(msg1);
    			}catch (Exception e) {
    				Message msg3 = new Message();
    				msg3.arg1 = ERR;
    				handler.sendMessage(msg3);
				}
    			
    			
    		}
    	}.start();
	}
	/**
	 * Created as a field, so it binds to the thread that builds the activity, and handleMessage
	 * runs there; this is what lets the worker threads touch the views only through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				pdialog = new ProgressDialog(Train_StationActivity.this);
				pdialog.setMessage(getResources().getString(R.string.ss_loading));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				list = myFirstList = (ArrayList<Train_Station_Bean>) msg.obj;
				// The title is formatted with the station name and the number of rows, for example
				// "stationName" with 12 lines found.
				T_title.setText(getResources().getString(R.string.train_station_title, S_Station,list.size()));
				myAdapter.notifyDataSetChanged();
				// Only an empty full result shows the empty-state panel; an empty filtered result
				// in message 3 just shows zero rows.
				if (list.size()<1) {
					S_isNull.setVisibility(View.VISIBLE);
					L_listNull.setVisibility(View.VISIBLE);
					T_listNull.setText(getResources().getString(R.string.train_station_listNull, S_Station));
				}
				
				break;
			case 3:
				// Message 3 does not touch pdialog, since filtering never shows one, and it
				// installs a new adapter rather than notifying the old one.
				list = (ArrayList<Train_Station_Bean>) msg.obj;
				T_title.setText(getResources().getString(R.string.train_station_title, S_Station,list.size()));
				myAdapter=new MyStationAdapter();
				setListAdapter(myAdapter);
				break;
			case ERR:
				pdialog.cancel();
				Util.setToast(Train_StationActivity.this,R.string.train_err);
				// Removes the file at GloableData.trainDbDir before closing the screen, so that
				// file is gone for the next search.
				new File(GloableData.trainDbDir).delete();
				finish();
				break;
			}
		};
	};
	/**
	 * 筛选
	 * @param mylist
	 * @param in
	 */
	public void SelectByCondition(final ArrayList<Train_Station_Bean> mylist,final int in)
	{
		new Thread(){
			public void run() {
				Message msg3 = new Message();
				msg3.arg1 = 3;
				// The filter itself runs on this worker thread, and its result becomes list
				// through the handler.
				msg3.obj = SelectByCondition.Select_Station(mylist, in);
				handler.sendMessage(msg3);
			}
		}.start();
		
	}
	
	
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Caches a row's four text views in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		TextView Line_Id,type,firstStation,lastStation;
	}
	
	
	
	class MyStationAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			inflater = LayoutInflater.from(Train_StationActivity.this);
			if (convertView == null) {
				// A null convertView means a new row is inflated and its Holder attached;
				// otherwise the Holder stored on the reused row is taken back.
				convertView = inflater.inflate(R.layout.train_station_item, null);
				holder = new Holder();
				holder.Line_Id = (TextView) convertView.findViewById(R.id.train_station_item_lineId_TextView);
				holder.type = (TextView) convertView.findViewById(R.id.train_station_item_type_TextView);
				holder.firstStation = (TextView) convertView.findViewById(R.id.train_station_item_firstStation_TextView);
				holder.lastStation = (TextView) convertView.findViewById(R.id.train_station_item_lastStation_TextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.Line_Id.setText(list.get(position).Line_Id);
			holder.type.setText(list.get(position).Type);
			holder.firstStation.setText(list.get(position).FirstStation);
			holder.lastStation.setText(list.get(position).LastStation);
			
			return convertView;
		}
	}
	
}

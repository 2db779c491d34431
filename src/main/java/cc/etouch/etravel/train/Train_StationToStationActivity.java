/*
 * Shows the trains that run from one station to another, read from the train database on a worker
 * thread and listed with one row per train. Each search, filter or sort runs on its own thread and
 * posts Message objects to the shared handler, keyed by arg1. The handler then updates the
 * progress indicators, swaps the list field and refreshes the adapter on the UI thread.
 * myFirstList keeps the full search result while list holds what is shown, so a filter starts from
 * the full result and a sort reorders the current view. Tapping a row opens that train's line
 * details.
 */
package cc.etouch.etravel.train;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.SelectByCondition;
import cc.etouch.etravel.train.common.TrainSort;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_StationToStation_Bean;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class Train_StationToStationActivity extends Activity implements AdapterView.OnItemClickListener{

	private ListView listview;
	private MyStationAdapter myAdapter;
	private TextView T_title; 
	private Button B_selectCond;
	private Button B_sort;
	private LinearLayout L_listNull;
	private TextView T_listNull;
	private Button B_listNull;
	private ViewGroup S_isNull;
	
	/**
	 * Labels for the filter and sort choices, loaded from resources in onCreate; I_selectCond and
	 * I_sort index into them and start at the first entry.
	 */
	private String[] S_selectCond;
	private String[] S_sort;
	
	private String S_startStation="";
	private String S_endStation="";
	/**
	 * Full result of the last database search; filtering reads from here, so a new filter choice
	 * does not narrow an already filtered list.
	 */
	private ArrayList<Train_StationToStation_Bean> myFirstList = new ArrayList<Train_StationToStation_Bean>();
	/**
	 * Rows the adapter shows and item clicks read; after a search it is the same object as
	 * myFirstList, and a filter or sort replaces it with the list it returns.
	 */
	private ArrayList<Train_StationToStation_Bean> list = new ArrayList<Train_StationToStation_Bean>();
	private ProgressDialog pdialog;
	
	private int I_selectCond = 0;
	private int I_sort = 0;
	
	/**
	 * arg1 codes the handler reads: 0 and 3 bracket a filter or sort, 1 and 2 bracket the database
	 * search, and 4 reports a search failure.
	 */
	private static final int START = 0;
	private static final int ERR = 4;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.train_stationtostation);
		setTitle(R.string.train_search_ss);
		// The station names come from the starting intent and are matched as prefixes of the
		// stored station names in SS_search.
		S_startStation = getIntent().getStringExtra("start_station");
		S_endStation = getIntent().getStringExtra("end_station");
		S_selectCond = getResources().getStringArray(R.array.train_selectCondition);
		S_sort = getResources().getStringArray(R.array.train_sort);
		// Init indexes the label arrays, so it has to run after they are loaded.
		Init();				
	}
    
    public void Init(){
    	T_title = (TextView)findViewById(R.id.train_stationTostation_title_TextView);
    	
    	B_selectCond = (Button)findViewById(R.id.train_stationTostation_selectConditions_Button);
    	B_sort = (Button)findViewById(R.id.train_stationTostation_sort_Button);
      	B_selectCond.setText(S_selectCond[I_selectCond]);
    	B_sort.setText(S_sort[I_sort]);
    	B_selectCond.setOnClickListener(onClick());
    	B_sort.setOnClickListener(onClick());
    	
    	L_listNull = (LinearLayout)findViewById(R.id.train_stationTostation_listNull_LinearLayout);
    	L_listNull.setVisibility(View.GONE);
    	T_listNull = (TextView)findViewById(R.id.train_stationTostation_listNull_TextView);
    	B_listNull = (Button)findViewById(R.id.train_stationTostation_listNull_Button);
    	B_listNull.setOnClickListener(onClick());
    	S_isNull = (ViewGroup)findViewById(R.id.ScrollView01);
    	S_isNull.setVisibility(View.GONE);
    	
    	listview = (ListView)findViewById(R.id.ListView01);
    	myAdapter = new MyStationAdapter();
    	listview.setAdapter(myAdapter);
    	listview.setOnItemClickListener(this);
    	// The search starts here; the list stays empty until the handler receives its result.
    	SS_search(S_startStation, S_endStation);
		setTheme();
    }
    
    
    /**
     * Loads the background from the package named by the theme preference and falls back to this
     * activity's own resources when that package cannot be opened. In both cases the drawable is
     * looked up with this app's resource ID.
     */
    public void setTheme()
	{
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try
		{
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (Exception e)
		{
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
    
    public View.OnClickListener onClick(){
    	return new View.OnClickListener(){
    		public void onClick(View v){
    			switch (v.getId()) {
				case R.id.train_stationTostation_selectConditions_Button:
					new AlertDialog.Builder(Train_StationToStationActivity.this)
					.setSingleChoiceItems(S_selectCond, I_selectCond, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							// Picking the current entry again only closes the dialog, so no new
							// thread is started.
							if(I_selectCond != which){
								I_selectCond = which;
								B_selectCond.setText(S_selectCond[I_selectCond]);
								// Filtering starts from the full search result, not from the list
								// on screen.
								SelectByCondition(myFirstList,which);
							}
							dialog.cancel();
						}
					})
					.show();
					break;
				case R.id.train_stationTostation_sort_Button:
					new AlertDialog.Builder(Train_StationToStationActivity.this)
					.setSingleChoiceItems(S_sort, I_sort, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							if(I_sort != which){
								I_sort = which;
								B_sort.setText(S_sort[I_sort]);
								// Sorting works on the list currently shown, so any filter stays
								// in place.
								Sort(list,which);
							}
							dialog.cancel();
						}
					})
					.show();		
					break;
				case R.id.train_stationTostation_listNull_Button:
					finish();
					break;
				default:
					break;
				}
    		}
    	};
    }
    
    /**
     * The handler runs on the thread that created the activity, so every view change requested by
     * the worker threads goes through here.
     */
    Handler handler = new Handler() {
    	public void handleMessage(Message msg){
    		switch (msg.arg1) {
			case START:
				setProgressBarIndeterminateVisibility(true);
				break;
			case 1:
				pdialog = new ProgressDialog(Train_StationToStationActivity.this);
				pdialog.setMessage(getResources().getString(R.string.ss_loading));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				// list and myFirstList become the same object here; a later filter or sort
				// replaces list with a new reference and leaves myFirstList as the full result.
				list = myFirstList = (ArrayList<Train_StationToStation_Bean>) msg.obj;
				T_title.setText(getResources().getString(R.string.train_ss_title,
						S_startStation,S_endStation,list.size()));
				myAdapter.notifyDataSetChanged();
				// When no trains match, the empty-state panel names the station pair, and its
				// button closes the activity.
				if(list.size() < 1){
					S_isNull.setVisibility(View.VISIBLE);
					L_listNull.setVisibility(View.VISIBLE);
					T_listNull.setText(getResources().getString(R.string.train_stationTostation_listNull,S_startStation,S_endStation));
				}
				break;
			case 3:
				setProgressBarIndeterminateVisibility(false);
				list = (ArrayList<Train_StationToStation_Bean>) msg.obj;
				T_title.setText(getResources().getString(R.string.train_ss_title, 
						S_startStation,S_endStation,list.size()));

		    	// A fresh adapter is set instead of notifying the old one; the adapter reads the
		    	// list field, so it shows the newly assigned list.
		    	myAdapter = new MyStationAdapter();
		    	listview.setAdapter(myAdapter);
				break;
			// Any exception during the search ends here. The activity shows a toast, tries to
			// delete the train database file and closes.
			case ERR:
				pdialog.cancel();
				Util.setToast(Train_StationToStationActivity.this, R.string.train_err);
				new File(GloableData.trainDbDir).delete();
				finish();
				break;
			default:
				break;
			}
    	}
    };
    
    
    /**
     * Reads the route rows for both stations on a new thread and pairs them into trip beans.
     * Progress and the result reach the handler as codes 1 and 2, and any exception as ERR.
     */
    public void SS_search(final String start,final String end){
    	new Thread(){
    		public void run(){
    			Message msg = new Message();
        		msg.arg1 = 1;
        		handler.sendMessage(msg);
				try {
					ArrayList<Train_StationToStation_Bean> firstList = new ArrayList<Train_StationToStation_Bean>();
					TrainDbManager db = new TrainDbManager();
					db.openDatabase();
					Cursor cur = db.SS_search(start, end);
					// The first row only seeds the previous values, so a pair needs at least two
					// rows.
					if(cur.moveToFirst()){
						String preLine_Id = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_Line_Id));
						String pre_station = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_station));
						String pre_dTime = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_dTime));
						// consecutive rows of the same line form a start/end station pair
						while(cur.moveToNext()){
							String nowLine_Id = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_Line_Id));
							String now_station = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_station));
							String now_dTime = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_dTime));
							// For example, rows (L1, A, departing 08:00) then (L1, B, arriving
							// 10:30), searched with start A and end B, give one bean for L1
							// leaving at 08:00 and arriving at 10:30. The previous values move on
							// after every row, so the start row of a line must directly precede
							// its end row, and rows of different lines never pair.
							if(nowLine_Id.equals(preLine_Id)){
								if(pre_station.startsWith(start) &&
										now_station.startsWith(end)){
									Train_StationToStation_Bean tsb = new Train_StationToStation_Bean();
									tsb.Line_Id = nowLine_Id;
									// Type, arrival time and the first and last stations are read
									// from the end-station row.
									tsb.Type = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_type));
									tsb.startTime = pre_dTime;
									tsb.endTime = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_aTime));
									tsb.firstStation = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_FS));
									tsb.lastStation = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_TS));
									firstList.add(tsb);
								}
							}
							preLine_Id = nowLine_Id;
							pre_station = now_station;
							pre_dTime = now_dTime;
						}
					}
					cur.close();
					db.closeDataBase();	
					Message msg1 = new Message();
            		msg1.arg1 = 2;
            		msg1.obj = firstList;
            		handler.sendMessage(msg1);
				} catch (Exception e) {
					Message msg1 = new Message();
            		msg1.arg1 = ERR;
            		handler.sendMessage(msg1);
				}
    		}
    	}.start();
    }
    
    /**
     * Runs the filter off the UI thread: START shows the title-bar spinner, then code 3 carries
     * the filtered list.
     */
    public void SelectByCondition(final ArrayList<Train_StationToStation_Bean> mylist, final int in){
    	new Thread(){
    		public void run(){
    			Message msg3 = new Message();
        		msg3.arg1 = START;
        		handler.sendMessage(msg3);
    			Message msg31 = new Message();
        		msg31.arg1 = 3;
        		msg31.obj = SelectByCondition.Select_StationToStation(mylist, in);
        		handler.sendMessage(msg31);
    		}
    	}.start();
    }
    
    /**
     * Follows the same flow as SelectByCondition but calls the sort helper, and the list passed in
     * is the one on screen.
     */
    public void Sort(final ArrayList<Train_StationToStation_Bean> mylist, final int in){
    	new Thread(){
    		public void run(){
    			Message msg3 = new Message();
        		msg3.arg1 = START;
        		handler.sendMessage(msg3);
    			Message msg31 = new Message();
        		msg31.arg1 = 3;
        		msg31.obj = TrainSort.Sort_StationToStation(mylist, in);
        		handler.sendMessage(msg31);
    		}
    	}.start();
    }
    
    
    
    /**
     * Reads the activity's list field on every call, so reassigning list changes what the adapter
     * shows.
     */
    class MyStationAdapter extends BaseAdapter{
    	LayoutInflater inflater;
    	public int getCount(){
    		return list.size();
    	}
    	public Object getItem(int position){
    		return list.get(position);
    	}
    	public long getItemId(int position){
    		return position;
    	}
    	public View getView(int position,View convertView,ViewGroup parent){
    		Holder holder;
    		inflater = LayoutInflater.from(Train_StationToStationActivity.this);
    		// Views are inflated only for rows that are not recycled, and their children are
    		// cached in a Holder tag, so reused rows skip findViewById.
    		if(convertView==null){
    			convertView = inflater.inflate(R.layout.train_stationtostation_item, null);
    			holder = new Holder();	 			
    			holder.Line_Id = (TextView)convertView.findViewById(R.id.train_stationtostation_item_lineId_TextView);
    			holder.type = (TextView)convertView.findViewById(R.id.train_stationtostation_item_type_TextView);
    			holder.firstStation = (TextView)convertView.findViewById(R.id.train_stationtostation_item_firstStation_TextView);
    			holder.lastStation = (TextView)convertView.findViewById(R.id.train_stationtostation_item_lastStation_TextView);
    			holder.startStation = (TextView)convertView.findViewById(R.id.train_stationtostation_item_startStation_TextView);
    			holder.endStation = (TextView)convertView.findViewById(R.id.train_stationtostation_item_endStation_TextView);
    			holder.startTime = (TextView)convertView.findViewById(R.id.train_stationtostation_item_startTime_TextView);
    			holder.endTime = (TextView)convertView.findViewById(R.id.train_stationtostation_item_endTime_TextView);
    			convertView.setTag(holder);
    		}else{
    			holder = (Holder)convertView.getTag();
    		}
    		Train_StationToStation_Bean tssb = list.get(position);
			holder.Line_Id.setText(tssb.Line_Id);
			holder.type.setText(tssb.Type);
			holder.firstStation.setText(tssb.firstStation);
			holder.lastStation.setText(tssb.lastStation);
			// Every row shares the queried station pair, so these two fields come from the
			// activity rather than the bean.
			holder.startStation.setText(S_startStation);
			holder.endStation.setText(S_endStation);
			holder.startTime.setText(tssb.startTime);
			holder.endTime.setText(tssb.endTime);
				
    		return convertView;
    	}   	
    }
    class Holder{
    	TextView Line_Id;
    	TextView type;
    	TextView firstStation;
    	TextView lastStation;
    	TextView startStation;
    	TextView endStation;
    	TextView startTime;
    	TextView endTime;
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
	 * Opens the line detail screen for the tapped train and passes the train's line ID together
	 * with the queried station pair.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in_line = new Intent(this,Train_LineDetailsActivity.class);
		
		in_line.putExtra("lineName", list.get(position).Line_Id);
		in_line.putExtra("startStation", S_startStation);
		in_line.putExtra("endStation", S_endStation);
		startActivity(in_line);
	}
}

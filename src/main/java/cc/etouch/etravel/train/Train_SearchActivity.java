/*
 * Shows one of three train searches (station to station, by line, or by station name), chosen by
 * the launching intent's "tag" extra, and passes the query to a result activity. Init hides all
 * three panels, shows the one for the tag and wires every button to listeners from onClick(). Each
 * search trims and checks its input, starts the result screen with extras, then records the query
 * through InsertInputHistroy on a worker thread. onResume reloads the history for the current tag
 * through getInputHistroy into list_ss, list_line or list_station, and the history dialogs read
 * those fields.
 */
package cc.etouch.etravel.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.ListDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.train.db.Train_StationToStation_History_Bean;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class Train_SearchActivity extends Activity {
	
	private EditText E_ss_startStation,E_ss_endStation,E_line_lineName,E_station_stationName;
	private LinearLayout L_ss,L_line,L_station;
	private Button B_ss_searchButton,B_ss_historyButton,btn_ss_switch,
				   B_line_searchButton,B_line_historyButton,
				   B_station_searchButton,B_station_historyButton;
	/**
	 * onCreate overwrites this default with the "tag" extra, so that extra is required: Init calls
	 * tag.equals on it.
	 */
	private String tag="ss";
	/**
	 * Only the list matching the tag is filled by getInputHistroy; the other two stay empty for
	 * the life of the activity.
	 */
	private ArrayList<Train_StationToStation_History_Bean> list_ss =new ArrayList<Train_StationToStation_History_Bean>();
	private ArrayList<String> list_station=new ArrayList<String>();
	private ArrayList<String> list_line=new ArrayList<String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_search);
		tag=getIntent().getStringExtra("tag");
		Init();
		
	}

	public void Init(){
		L_ss			=(LinearLayout)findViewById(R.id.train_search_ss_LinearLayout);
		// All three panels start hidden, so only the one picked by the tag check further down
		// becomes visible.
		L_ss.setVisibility(View.GONE);					//先隐藏站站查询
		E_ss_startStation=(EditText)findViewById(R.id.train_search_ss_startStation_EditText);	//初始化起点文本
		E_ss_endStation	=(EditText)findViewById(R.id.train_search_ss_endStation_EditText);		//初始化终点文本
		B_ss_searchButton=(Button)findViewById(R.id.train_search_ss_search_Button);				//初始化搜索按钮
		// Each call to onClick() builds a new listener, but every listener switches on the view
		// id, so all buttons reach the same handler.
		B_ss_searchButton.setOnClickListener(onClick());
		B_ss_historyButton=(Button)findViewById(R.id.train_search_ss_history_Button);			//初始化历史按钮
		B_ss_historyButton.setOnClickListener(onClick());
		btn_ss_switch	=(Button)findViewById(R.id.switch_city_Button);								//初始化切换按钮
		btn_ss_switch.setOnClickListener(onClick());
		
		L_line			=(LinearLayout)findViewById(R.id.train_search_line_LinearLayout);
		L_line.setVisibility(View.GONE);					//先隐藏线路查询
		E_line_lineName	=(EditText)findViewById(R.id.train_search_line_lineName_EditText);//初始化线路名文本
		B_line_searchButton=(Button)findViewById(R.id.train_search_line_search_Button);			//初始化搜索按钮
		B_line_searchButton.setOnClickListener(onClick());
		B_line_historyButton=(Button)findViewById(R.id.train_search_line_history_Button);		//初始化历史按钮
		B_line_historyButton.setOnClickListener(onClick());
		
		L_station		=(LinearLayout)findViewById(R.id.train_search_station_LinearLayout);
		L_station.setVisibility(View.GONE);					//先隐藏站名查询
		E_station_stationName=(EditText)findViewById(R.id.train_search_station_stationName_EditText);	//初始化站名文本
		B_station_searchButton=(Button)findViewById(R.id.train_search_station_search_Button);			//初始化搜索按钮
		B_station_searchButton.setOnClickListener(onClick());
		B_station_historyButton=(Button)findViewById(R.id.train_search_station_history_Button);		//初始化历史按钮
		B_station_historyButton.setOnClickListener(onClick());
		
		// Any tag other than "ss" or "line" falls to the station panel; for example, tag "s" shows
		// station-name search.
		if (tag.equals("ss")) {
			L_ss.setVisibility(View.VISIBLE);
			setTitle(R.string.train_search_ss);
		}else if (tag.equals("line")) {
			L_line.setVisibility(View.VISIBLE);
			setTitle(R.string.train_search_line);
		}else {
			L_station.setVisibility(View.VISIBLE);
			setTitle(R.string.train_search_s);
		}
		
		setTheme();
		
	}
	/**
	 * 皮肤控制
	 */
	public void setTheme(){
		// Loads the background from the package named by the theme preference and falls back to
		// this activity's own resources if that package context cannot be created.
		Context friendcontext;
		myPreferences p = myPreferences.getInstance(this);//皮肤控制 
		try {
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;	
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
		// The drawable id is this app's R value looked up in the skin package's resources, so the
		// skin package must carry a drawable under the same id.
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	protected void onResume() {
		// Reloads on every resume, so queries recorded before opening a result screen show up
		// after returning.
		getInputHistroy(this,tag);
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public View.OnClickListener onClick(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//切换起点和终点
				case R.id.switch_city_Button:
					// Swaps the two fields; for example, start "A" and end "B" become start "B"
					// and end "A".
					String msg1 	  = E_ss_startStation.getText().toString();
					String msg2		  = E_ss_endStation.getText().toString();
					E_ss_startStation.setText(msg2);
					E_ss_endStation.setText(msg1);
					break;
				//站站历史
				case R.id.train_search_ss_history_Button:
					final ListDialog ld_ss=new ListDialog(Train_SearchActivity.this);
					// Bean lists go through setListArray, while the line and station dialogs use
					// setList with plain strings; the tapped position indexes list_ss to fill both
					// fields.
					ld_ss.setListArray(list_ss, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							E_ss_startStation.setText(list_ss.get(arg2).startStation);
							E_ss_endStation.setText(list_ss.get(arg2).endStation);
							ld_ss.cancel();
						}
					} );
					ld_ss.show();
					
					break;
					//站站搜索
				case R.id.train_search_ss_search_Button:
					String start=E_ss_startStation.getText().toString().trim();
					String end	=E_ss_endStation.getText().toString().trim();
					// Input is trimmed first, so a field holding only spaces counts as empty and
					// shows the start-station toast.
					if (start.equals("")) {
						Toast.makeText(Train_SearchActivity.this, R.string.train_search_startStation_null, Toast.LENGTH_SHORT).show();
					}else if (end.equals("")) {
						Toast.makeText(Train_SearchActivity.this, R.string.train_search_endStation_null, Toast.LENGTH_SHORT).show();
					}else {
						Intent in_ss=new Intent(Train_SearchActivity.this,Train_StationToStationActivity.class);
						in_ss.putExtra("start_station", start);
						in_ss.putExtra("end_station", end);
						startActivity(in_ss);
						// The history row is written after the result screen is started;
						// station-to-station stores start and end with an empty line value.
						InsertInputHistroy(Train_SearchActivity.this,start,end,"",tag);
					}
				
					break;
				//线路历史	
				case R.id.train_search_line_history_Button:
					final ListDialog ld=new ListDialog(Train_SearchActivity.this);
					ld.setList(list_line, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							E_line_lineName.setText(list_line.get(arg2));
							ld.cancel();
						}
					} );
					ld.show();
					break;
					//线路搜索
				case R.id.train_search_line_search_Button:
					String lineName=E_line_lineName.getText().toString().trim();
					if (lineName.equals("")) {
						Toast.makeText(Train_SearchActivity.this, R.string.train_search_lineName_null, Toast.LENGTH_SHORT).show();
					}else {
						Intent in_line=new Intent(Train_SearchActivity.this,Train_LineActivity.class);
						in_line.putExtra("lineName", lineName);
						startActivity(in_line);
						// The line name goes into the third argument of insertToTrain, which
						// getInputHistroy reads back from column 3 for tag "line".
						InsertInputHistroy(Train_SearchActivity.this, "", "", lineName,tag);
					}
					
					break;
				//站名历史	
				case R.id.train_search_station_history_Button:
					final ListDialog ld_s=new ListDialog(Train_SearchActivity.this);
					ld_s.setList(list_station, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							E_station_stationName.setText(list_station.get(arg2));
							ld_s.cancel();
						}
					} );
					ld_s.show();
					break;
					//站名搜索
				case R.id.train_search_station_search_Button:
					String stationName =E_station_stationName.getText().toString().trim();
					if (stationName.equals("")) {
						Toast.makeText(Train_SearchActivity.this, R.string.train_search_stationName_null, Toast.LENGTH_SHORT).show();
					}else {
						Intent in_station=new Intent(Train_SearchActivity.this,Train_StationActivity.class);
						in_station.putExtra("stationName", stationName);
						startActivity(in_station);
						// The station name is stored in the start-station slot, and
						// getInputHistroy reads it back from column 1 for the station tag.
						InsertInputHistroy(Train_SearchActivity.this,stationName,"","",tag);
					}
					break;
				}
			}
		};
		
	}
	/**
	 * 获得历史记录
	 * @param ctx
	 * @param tag
	 */
	public void getInputHistroy(final Context ctx,final String tag){
		// The database is read off the main thread, and only the field assignment is posted back
		// through runOnUiThread.
		new Thread(){
    		public void run(){
    			HistoryDbManager db=new HistoryDbManager(ctx);
    			db.open();
    			// Columns 1 and 2 are read as start and end, 3 as the line name and 1 as the
    			// station name, matching where the click handlers put each value into
    			// insertToTrain.
    			Cursor cur=db.getTrain(tag);
    			if (tag.equals("ss")) {
    				// Each branch fills a new list and hands it to its field on the main thread,
    				// where the dialogs read the fields. A dialog opened before the reload keeps the
    				// list it was given.
    				final ArrayList<Train_StationToStation_History_Bean> ss=new ArrayList<Train_StationToStation_History_Bean>();
    				// Walks from the last row back to the first, so the last row of the cursor is
    				// listed first; an empty cursor makes moveToLast return false and leaves the
    				// list empty.
    				if (cur.moveToLast()) {
    					do {
    						Train_StationToStation_History_Bean tsshb=new Train_StationToStation_History_Bean();
    						tsshb.startStation=cur.getString(1);
    						tsshb.endStation=cur.getString(2);
    						ss.add(tsshb);
    					} while (cur.moveToPrevious());
    				}
    				runOnUiThread(new Runnable() { public void run() { list_ss=ss; } });
    			}else if(tag.equals("line")){
    				final ArrayList<String> line=new ArrayList<String>();
    				if (cur.moveToLast()) {
    					do {
    						line.add(cur.getString(3));
    					} while (cur.moveToPrevious());
    				}
    				runOnUiThread(new Runnable() { public void run() { list_line=line; } });
    			}else{
    				final ArrayList<String> station=new ArrayList<String>();
    				if (cur.moveToLast()) {
    					do {
    						station.add(cur.getString(1));
    					} while (cur.moveToPrevious());
    				}
    				runOnUiThread(new Runnable() { public void run() { list_station=station; } });
    			}
    			cur.close();
    			db.close();
    			
    		}
    	}.start();
		
	}
	
	/**
	 * 插入历史记录
	 * @param ctx
	 * @param startStation
	 * @param endStation
	 * @param lineId
	 * @param flag
	 */
	public void  InsertInputHistroy(final Context ctx,final String startStation,final String endStation,final String lineId,final String flag){
		// Fire-and-forget: any failure is only printed, so the search screen has already opened
		// whether or not the history write succeeds.
		new Thread() {
			public void run() {
				try {
					HistoryDbManager db = new HistoryDbManager(ctx);
					db.open();
					db.insertToTrain(startStation, endStation, lineId, flag);
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
}

/*
 * A bus search screen with three modes (station to station, line, single station), each with two
 * search buttons, working on a current city read from preferences. Switching city goes through
 * SelectCityActivity and onActivityResult, which reload suggestion lists from a per-city database
 * file on a background thread and enable the _lixian buttons only while that file exists. Each
 * search checks its box, starts a result activity with the city code and query as extras, and
 * writes a history row on a background thread. onResume reloads that history for the three history
 * dialogs, and the four AutoCompleteTextViews use BusAdapter, whose filter narrows the shared base
 * lists through per-box first-character caches.
 */
package cc.etouch.etravel.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.Bus_s_s_history_Bean;
import cc.etouch.etravel.bus.common.DbAdapter;
import cc.etouch.etravel.bus.common.myPreferences;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.train.common.ListDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class BusOnline extends Activity {
	
	//城市获取
	private String S_nowCityName = "";//现在所在城市名
	/**
	 * The code builds the suggestion database file name city<code>.db under GloableData.busDbDir
	 * and is passed to every result screen as the "cityCode" extra. History rows are keyed by
	 * S_nowCityName instead.
	 */
	private String S_nowCityUrl = "";//现在所在城市的代码
    //联想所需要的数据
	private ArrayList<String> notice_base_lines = new ArrayList<String>();
	/**
	 * Full line and station lists for the current city. They are assigned wholesale by
	 * getAutoCompleteData's background read and cleared on a city switch. The station list feeds
	 * three boxes (tags 1, 2 and 3).
	 */
	private ArrayList<String> notice_base_stations = new ArrayList<String>();
	
	/**
	 * Cache for the start box (tag 2): the base stations containing the last query's first
	 * character, with that character in the matching preFirstChar field. An empty preFirstChar
	 * never equals a one-character prefix, so the next query rebuilds the cache.
	 */
	private ArrayList<String> notice_startStaton = new ArrayList<String>();
	private String notice_startStation_preFirstChar = "";
	/**
	 * The end box (tag 3) has its own pair, separate from the start box, so typing in one box does
	 * not discard the other's cache.
	 */
	private ArrayList<String> notice_endStation = new ArrayList<String>();
	private String notice_endStation_preFirstChar = "";
    /**
     * Same cache pair for the line box (tag 0); the pair after it serves the single-station box
     * (tag 1).
     */
    private ArrayList<String> notice_line = new ArrayList<String>();
	private String notice_line_preFirstChar = "";
	private ArrayList<String> notice_station = new ArrayList<String>();
	private String notice_station_preFirstChar = "";
	//控件区 start
	private LinearLayout L_s_s,L_line,L_station;
	/**
	 * The mode tabs: exactly one shows option_on, and it matches the panel that is VISIBLE.
	 */
	private Button B_s_s_type,B_line_type,B_station_type;
	private Button B_switch_city;
	private Button B_s_s_history,B_line_history,B_station_history;
	private AutoCompleteTextView E_search_line_num,E_search_s_station,E_search_ss_start,E_search_ss_end;
	private Button B_line_btn,B_s_btn,B_ss_btn;
	//离线部分
	private Button B_line_lixian_btn,B_s_lixian_btn,B_ss_lixian_btn;
	//记录部分
	private ArrayList<Bus_s_s_history_Bean> bus_ss_history = new ArrayList<Bus_s_s_history_Bean>();
	/**
	 * Newest-first history strings, assigned as whole new lists by getInputHistory on the UI
	 * thread.
	 */
	private ArrayList<String> bus_line_history = new ArrayList<String>();
	private ArrayList<String> bus_station_history = new ArrayList<String>();
	//控件区 end
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_main);
		
		// Name and code come from the bus preferences store before any view is bound, because the
		// title and switch-city button text both use the name.
		S_nowCityName = myPreferences.getInstance(BusOnline.this).getNowCityName();
		S_nowCityUrl = myPreferences.getInstance(BusOnline.this).getNowCityUrl();
		
		setTitle(getResources().getString(R.string.main_nowCity, S_nowCityName));
		
		// findViews must run before getAutoCompleteData, which calls checkDbIsExists and uses the
		// _lixian buttons; before findViews those fields are still null.
		findViews();
		getAutoCompleteData(BusOnline.this,S_nowCityUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is reloaded on every resume, so rows added by searches show up after the user
		// returns from a result screen. The read runs on its own thread and swaps the lists in
		// later.
		getInputHistory(BusOnline.this);
		MobclickAgent.onResume(this);
		setTheme();
	}
	/**
	 * Loads the main background from the package named by the app-wide theme preference. The id is
	 * this app's R.drawable.a_main_bg, resolved in that package's resources. If the package cannot
	 * be opened, the catch falls back to this activity, so its own drawable is used. The layout
	 * must already be set, since R.id.ScrollView01 is looked up here.
	 */
	public void setTheme(){
	    cc.etouch.etravel.common.myPreferences p = cc.etouch.etravel.common.myPreferences.getInstance(this);
	    Context friendcontext;
		try {
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			//加载主题包失败
			friendcontext = this;
		}
	    ViewGroup parent = (ViewGroup) findViewById(R.id.ScrollView01);
        parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));   
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	/**
	 * Binds every widget and listener and sets the starting state: the station-to-station panel
	 * shown with its tab on, the other two panels GONE. Each box gets its own BusAdapter, whose
	 * tag picks the base list and cache its filter uses.
	 */
	private void findViews(){
		//统一定义
		L_s_s = (LinearLayout)findViewById(R.id.bus_main_s_s_search_LinearLayout);
		L_s_s.setVisibility(View.VISIBLE);
		L_line = (LinearLayout)findViewById(R.id.bus_main_line_search_LinearLayout);
		L_line.setVisibility(View.GONE);
		L_station = (LinearLayout)findViewById(R.id.bus_main_station_search_LinearLayout);
		L_station.setVisibility(View.GONE);
		
		B_s_s_type = (Button)findViewById(R.id.bus_main_s_s_type_Button);
		B_line_type = (Button)findViewById(R.id.bus_main_line_type_Button);
		B_station_type = (Button)findViewById(R.id.bus_main_station_type_Button);
		B_s_s_type.setOnClickListener(onClick());
		B_line_type.setOnClickListener(onClick());
		B_station_type.setOnClickListener(onClick());
		B_s_s_type.setBackgroundResource(R.drawable.option_on);
		B_line_type.setBackgroundResource(R.drawable.option_off);
		B_station_type.setBackgroundResource(R.drawable.option_off);
		//地区选择按钮
		B_switch_city = (Button)findViewById(R.id.bus_main_switch_city_Button);
		B_switch_city.setText(getResources().getString(R.string.bus_switch_city,S_nowCityName));
		B_switch_city.setOnClickListener(onClick());
		//记录按钮
		B_s_s_history = (Button)findViewById(R.id.bus_main_s_s_history_Button);
		B_s_s_history.setOnClickListener(onClick());
		B_line_history = (Button)findViewById(R.id.bus_main_line_history_Button);
		B_line_history.setOnClickListener(onClick());
		B_station_history = (Button)findViewById(R.id.bus_main_station_history_Button);
		B_station_history.setOnClickListener(onClick());
		//输入框和查询按钮
		E_search_line_num = (AutoCompleteTextView)findViewById(R.id.search_line_num);
		E_search_line_num.setAdapter(new BusAdapter(0));
		B_line_btn = (Button)findViewById(R.id.search_line_btn);
		E_search_s_station = (AutoCompleteTextView)findViewById(R.id.search_s_name);
		E_search_s_station.setAdapter(new BusAdapter(1));
		B_s_btn = (Button)findViewById(R.id.search_s_btn);
		E_search_ss_start = (AutoCompleteTextView)findViewById(R.id.search_station_start);
		E_search_ss_start.setAdapter(new BusAdapter(2));
		E_search_ss_end = (AutoCompleteTextView)findViewById(R.id.search_station_end);
		E_search_ss_end.setAdapter(new BusAdapter(3));
		B_ss_btn = (Button)findViewById(R.id.search_ss_btn);
		//添加事件
		B_line_btn.setOnClickListener(onClick());
		B_ss_btn.setOnClickListener(onClick());
		B_s_btn.setOnClickListener(onClick());
		//离线查询按钮查找
		B_line_lixian_btn = (Button)findViewById(R.id.search_line_lixian_btn);
		B_s_lixian_btn = (Button)findViewById(R.id.search_s_lixian_btn);
		B_ss_lixian_btn = (Button)findViewById(R.id.search_ss_lixian_btn);
		//添加事件
		B_line_lixian_btn.setOnClickListener(onClick());
		B_s_lixian_btn.setOnClickListener(onClick());
		B_ss_lixian_btn.setOnClickListener(onClick());
	}
	
	
	
	/**
	 * Each call builds a new listener. All of them dispatch on the clicked view's id, so this one
	 * switch serves every button on the screen.
	 */
	public View.OnClickListener onClick(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The three tab cases each show one panel, hide the other two and set the matching
				// button backgrounds, so tabs and panels stay in step.
				case R.id.bus_main_s_s_type_Button:
					L_s_s.setVisibility(View.VISIBLE);
					L_line.setVisibility(View.GONE);
					L_station.setVisibility(View.GONE);
					
					B_s_s_type.setBackgroundResource(R.drawable.option_on);
					B_line_type.setBackgroundResource(R.drawable.option_off);
					B_station_type.setBackgroundResource(R.drawable.option_off);
					break;
				case R.id.bus_main_line_type_Button:
					L_s_s.setVisibility(View.GONE);
					L_line.setVisibility(View.VISIBLE);
					L_station.setVisibility(View.GONE);
					
					B_s_s_type.setBackgroundResource(R.drawable.option_off);
					B_line_type.setBackgroundResource(R.drawable.option_on);
					B_station_type.setBackgroundResource(R.drawable.option_off);
					break;
				case R.id.bus_main_station_type_Button:
					L_s_s.setVisibility(View.GONE);
					L_line.setVisibility(View.GONE);
					L_station.setVisibility(View.VISIBLE);
					
					B_s_s_type.setBackgroundResource(R.drawable.option_off);
					B_line_type.setBackgroundResource(R.drawable.option_off);
					B_station_type.setBackgroundResource(R.drawable.option_on);
					break;
				case R.id.bus_main_switch_city_Button:
					// Suggestion data and all four caches are dropped before a city is chosen, so
					// the boxes offer nothing from the old city. They are refilled only if
					// onActivityResult finds the new city's database file.
					notice_base_lines.clear();
					notice_base_stations.clear();
					
					notice_startStaton.clear();
					notice_startStation_preFirstChar = "";
					notice_endStation.clear();
					notice_endStation_preFirstChar = "";
					
					notice_line.clear();
					notice_line_preFirstChar = "";
					notice_station.clear();
					notice_station_preFirstChar = "";
					
					Intent in = new Intent(BusOnline.this,SelectCityActivity.class);
					// Request code 0 is the one onActivityResult checks before taking the chosen
					// name and code.
					startActivityForResult(in, 0);
					break;
				case R.id.search_ss_btn:
					// The start box is checked first, so when both boxes are empty only the start
					// box shows the error and takes focus.
					if (E_search_ss_start.getText().toString().equals("")) {
						E_search_ss_start.requestFocus();
						E_search_ss_start.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else if (E_search_ss_end.getText().toString().equals("")) {
						E_search_ss_end.requestFocus();
						E_search_ss_end.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else {
						Intent intent_ss = new Intent(BusOnline.this, SearchStationToStation.class);
						Bundle bundle_ss = new Bundle();
						bundle_ss.putString("cityCode", S_nowCityUrl);
						bundle_ss.putString("startStation",E_search_ss_start.getText().toString());
						bundle_ss.putString("endStation",E_search_ss_end.getText().toString());
						intent_ss.putExtras(bundle_ss);
						// The history row stores start and end in the first two slots with flag
						// "ss"; getInputHistory reads them back for that flag.
						startActivity(intent_ss);
						
						//往历史记录里添加一条记录
						InsertInputHistroy(BusOnline.this, E_search_ss_start.getText().toString(), E_search_ss_end.getText().toString(), "", "ss", S_nowCityName);
					}
					
					break;
				case R.id.search_line_btn:
					// Only the line query is trimmed before its empty check; the other boxes
					// compare their raw text.
					String lineName = E_search_line_num.getText().toString().trim();
					if (lineName.equals("")) {
						E_search_line_num.requestFocus();
						E_search_line_num.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else {
						Intent intent = new Intent(BusOnline.this, SearchLine.class);
						Bundle bundle = new Bundle();
						bundle.putString("cityCode", S_nowCityUrl);
						bundle.putString("lineName",lineName);
						intent.putExtras(bundle);
						startActivity(intent);
						
						//往历史记录里添加一条记录
						InsertInputHistroy(BusOnline.this, "", "", E_search_line_num.getText().toString(), "line",S_nowCityName);
					}
					
					
					break;
				case R.id.search_s_btn:
					if (E_search_s_station.getText().toString().equals("")) {
						E_search_s_station.requestFocus();
						E_search_s_station.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else{
						// A single station is saved in the start slot with flag "station", the
						// slot getInputHistory reads for that flag.
						Intent intent_s = new Intent(BusOnline.this, SearchStation.class);
						Bundle bundle_s = new Bundle();
						bundle_s.putString("cityCode", S_nowCityUrl);
						bundle_s.putString("stationName",E_search_s_station.getText().toString());
						intent_s.putExtras(bundle_s);
						startActivity(intent_s);
						
						//往历史记录里添加一条记录
						InsertInputHistroy(BusOnline.this, E_search_s_station.getText().toString(), "", "", "station",S_nowCityName);
					}
					
					break;
				case R.id.bus_main_s_s_history_Button:
					// Each history button builds a new ListDialog over the current list. Picking
					// an entry only fills the box or boxes and closes the dialog, and the user
					// still has to press a search button.
					final ListDialog ld_ss = new ListDialog(BusOnline.this);
					ld_ss.setList_Bus_ss(bus_ss_history, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							E_search_ss_start.setText(bus_ss_history.get(position).startStation);
							E_search_ss_end.setText(bus_ss_history.get(position).endStation);
							ld_ss.cancel();
						}
					});
					ld_ss.show();
					break;
				case R.id.bus_main_line_history_Button:
					final ListDialog ld_line = new ListDialog(BusOnline.this);
					ld_line.setList(bus_line_history, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							E_search_line_num.setText(bus_line_history.get(position));
							ld_line.cancel();
						}
					});
					ld_line.show();
					break;
				case R.id.bus_main_station_history_Button:
					final ListDialog ld_station = new ListDialog(BusOnline.this);
					ld_station.setList(bus_station_history, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							E_search_s_station.setText(bus_station_history.get(position));
							ld_station.cancel();
						}
					});
					ld_station.show();
					break;
				case R.id.search_line_lixian_btn:
					String lineName_lixian = E_search_line_num.getText().toString().trim();
					if (lineName_lixian.equals("")) {
						E_search_line_num.requestFocus();
						E_search_line_num.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else {
						// A query made only of digits gets 路 appended before SearchLine_lixian
						// starts, so "15" becomes "15路", while "K15" or "15路" pass unchanged.
						// History still stores the box text as typed.
						if (lineName_lixian.matches("[0-9]*")) {
							lineName_lixian = lineName_lixian+"路";
						}
						Intent intent_lixian = new Intent(BusOnline.this, SearchLine_lixian.class);
						intent_lixian.putExtra("cityCode", S_nowCityUrl);
						intent_lixian.putExtra("lineName",lineName_lixian);
						startActivity(intent_lixian);
						
						//往历史记录里添加一条记录
						InsertInputHistroy(BusOnline.this, "", "", E_search_line_num.getText().toString(), "line",S_nowCityName);
					}
					
					break;
				case R.id.search_s_lixian_btn:
					if (E_search_s_station.getText().toString().equals("")) {
						E_search_s_station.requestFocus();
						E_search_s_station.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else{
						Intent intent_s_lixian = new Intent(BusOnline.this, SearchStation_lixian.class);
						intent_s_lixian.putExtra("cityCode", S_nowCityUrl);
						// Unlike search_s_btn, this passes the station name trimmed, while the
						// history row gets the untrimmed text.
						intent_s_lixian.putExtra("stationName",E_search_s_station.getText().toString().trim());
						startActivity(intent_s_lixian);
						
						//往历史记录里添加一条记录
						InsertInputHistroy(BusOnline.this, E_search_s_station.getText().toString(), "", "", "station",S_nowCityName);
					}
					
					break;
				case R.id.search_ss_lixian_btn:
					if (E_search_ss_start.getText().toString().equals("")) {
						E_search_ss_start.requestFocus();
						E_search_ss_start.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else if (E_search_ss_end.getText().toString().equals("")) {
						E_search_ss_end.requestFocus();
						E_search_ss_end.setError(getResources().getString(R.string.bus_can_not_be_null));
					}else {
						// The start and end names are trimmed for SearchStationToStation_lixian
						// but stored untrimmed in history, the same as the "ss" row from
						// search_ss_btn.
						Intent intent_ss_lixian = new Intent(BusOnline.this, SearchStationToStation_lixian.class);
						intent_ss_lixian.putExtra("cityCode", S_nowCityUrl);
						intent_ss_lixian.putExtra("startStation",E_search_ss_start.getText().toString().trim());
						intent_ss_lixian.putExtra("endStation",E_search_ss_end.getText().toString().trim());
						startActivity(intent_ss_lixian);
						
						//往历史记录里添加一条记录
						InsertInputHistroy(BusOnline.this, E_search_ss_start.getText().toString(), E_search_ss_end.getText().toString(), "", "ss", S_nowCityName);
					}
					
					break;
				default:
					break;
				}
			}
		};
	}
	
	
	
	
	
	//检测城市库是否存在
	public void checkDbIsExists(String cityCode){
		// The three _lixian buttons are enabled together exactly when the city's file exists. For
		// example, code 110 checks city110.db under GloableData.busDbDir.
		File file = new File(GloableData.busDbDir+"city"+cityCode+".db");
		if (file.exists()) {
			B_line_lixian_btn.setEnabled(true);
			B_s_lixian_btn.setEnabled(true);
			B_ss_lixian_btn.setEnabled(true);
		}else {
			B_line_lixian_btn.setEnabled(false);
			B_s_lixian_btn.setEnabled(false);
			B_ss_lixian_btn.setEnabled(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 0 changes the city. On a cancel the old name and code
		// stay, though the switch-city click has already cleared the suggestion lists.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				S_nowCityName = data.getStringExtra("name");
				S_nowCityUrl = data.getStringExtra("code");
				
				setTitle(getResources().getString(R.string.main_nowCity,S_nowCityName));
				B_switch_city.setText(getResources().getString(R.string.bus_switch_city,S_nowCityName));
				
				data.getStringExtra("dbPath");
				checkDbIsExists(S_nowCityUrl);
				
				// The file is checked again so the background load starts only when the database
				// exists. If it does not, the lists stay empty from the switch-city click and the
				// _lixian buttons were just disabled.
				File file = new File(GloableData.busDbDir+"city"+S_nowCityUrl+".db");
				if (file.exists()) {
					getAutoCompleteData(BusOnline.this,S_nowCityUrl);
				}
				
			}
		}
	}
	
	//从数据库获取联想词汇
	public void getAutoCompleteData(final Context ctx,final String cityCode){
		// The buttons are updated first on the calling thread, because the database read below
		// runs on a background thread. The suggestion lists are replaced when that read finishes,
		// and until then typing finds nothing; the per-box caches are then reset, so that the next
		// query rebuilds them from the loaded lists.
		checkDbIsExists(cityCode);
		
		new Thread(){
			public void run() {
				
				File file = new File(GloableData.busDbDir+"city"+cityCode+".db");
				if (file.exists()) {
					// Each DbAdapter is built from the city code and used for one query, lines
					// from the first and stations from the second. The results are assigned from
					// this background thread.
					DbAdapter bas = new DbAdapter(cityCode);
					notice_base_lines = bas.select_linename(ctx);
				    
					DbAdapter bas1 = new DbAdapter(cityCode);
				    notice_base_stations = bas1.select_station(ctx);
				    notice_line_preFirstChar = "";
				    notice_station_preFirstChar = "";
				    notice_startStation_preFirstChar = "";
				    notice_endStation_preFirstChar = "";
				    System.out.println("exist..............");
				}else {
					System.out.println("not exist..............");
				}
			};
			
		}.start();
		
	}
	
	/**
	 * Created when the activity object is built, on the main thread, so posted Runnables run
	 * there; getInputHistory posts its list swap through it. handleMessage does nothing, including
	 * for arg1 0.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				break;
			}
		};
	};
	
	/**
	 * 获取记录
	 * @param ctx
	 */
	public void getInputHistory(final Context ctx){
		// Rows are read from the last to the first, so the most recent search comes first in each
		// list. Columns: 1 start or station name, 2 end station, 3 line, 4 flag. New lists are
		// filled here and replace the fields on the UI thread once full, and the history dialogs
		// read whichever lists the fields hold when they are clicked.
		new Thread(){
			public void run() {
				// These locals shadow the fields of the same names, so the screen sees no change
				// until the posted Runnable assigns them.
				final ArrayList<Bus_s_s_history_Bean> bus_ss_history = new ArrayList<Bus_s_s_history_Bean>();
				final ArrayList<String> bus_line_history = new ArrayList<String>();
				final ArrayList<String> bus_station_history = new ArrayList<String>();
				
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				// History is selected by city name, the same value every caller of
				// InsertInputHistroy passes as city.
				Cursor cur = db.getBus(S_nowCityName);
				if(cur.moveToLast()){
					do{
						// Rows whose flag is not "ss", "line" or "station" are skipped.
						String flag =cur.getString(4); 
						if (flag.equals("ss")) {
							Bus_s_s_history_Bean bb = new Bus_s_s_history_Bean();
							bb.startStation = cur.getString(1);
							bb.endStation = cur.getString(2);
							bus_ss_history.add(bb);
						} else if (flag.equals("line")) {
							bus_line_history.add(cur.getString(3));
						} else if (flag.equals("station")) {
							bus_station_history.add(cur.getString(1));
						}
					}while(cur.moveToPrevious());
				}
				cur.close();
				db.close();
				handler.post(new Runnable() {
					public void run() {
						BusOnline.this.bus_ss_history = bus_ss_history;
						BusOnline.this.bus_line_history = bus_line_history;
						BusOnline.this.bus_station_history = bus_station_history;
					}
				});
			};
		}.start();
		
	}
	
	/**
	 * Writes one history row on a new thread, opening and closing its own HistoryDbManager.
	 * Callers pass empty strings for unused slots: "ss" fills start and end, "line" the line slot,
	 * "station" the start slot.
	 */
	public void InsertInputHistroy(final Context ctx,final String startStation,final String endStation,final String lineId,final String flag,final String city){
		new Thread(){
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				db.insertToBus(startStation, endStation, lineId, flag, city);
				db.close();
			};
		}.start();
		
	}
	
	/**
	 * Row view cache: the TextView is found once when a row is inflated and kept as that row's tag
	 * for reuse.
	 */
	class Holder {
		TextView label;
	}

	/**
	 * Suggestion adapter for one box. word holds the suggestions shown, and tag picks the base
	 * list and cache the filter uses. The caches are outer fields, so they survive between filter
	 * runs and are reset only by city changes and loads.
	 */
	public class BusAdapter extends BaseAdapter implements Filterable {
		ArrayList<String> word = new ArrayList<String>();
		private int tag = 0;
		public BusAdapter(int tag) {
			super();
			this.tag = tag;
		}
		
		@Override
		public int getCount() {
			return word.size();
		}

		@Override
		public Object getItem(int position) {
			return word.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * holder is set afresh on every getView call and carries nothing from one row to the next.
		 */
		Holder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(BusOnline.this);
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.bus_autocompletetextview_row, null);
				holder = new Holder();
				holder.label = (TextView) convertView
						.findViewById(R.id.autoCompleteTextView_row_TextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Guards against a position past the end of word, which publishResults can replace
			// with a shorter list.
			if (position < word.size()) {
				holder.label.setText(word.get(position));
			}
			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			return new Filter() {

				@Override
				protected FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults resoult = new FilterResults();
					// performFiltering runs on the filter's worker thread and fills a new list of
					// its own. publishResults hands it to word on the UI thread, where getCount and
					// getView read it.
					ArrayList<String> word = new ArrayList<String>();
					// A null or empty query yields an empty list with count 0, which
					// publishResults turns into notifyDataSetInvalidated so the dropdown clears.
					if (constraint == null || constraint.length() == 0) {
						resoult.count = word.size();
						resoult.values = word;
						
					} else {
						
						if (tag == 0) {
							// Each box keeps its own cache: a list of base entries containing the
							// query's first character, plus that character. While the first
							// character stays the same, only the cached list is searched.
							// Example: typing "1" scans every base line and caches those
							// containing "1"; typing "12" then searches only that cache. A
							// different first character rebuilds the cache from the base list.
							if(constraint.toString().substring(0, 1).equals(notice_line_preFirstChar)){
								for(int i=0;i<notice_line.size();i++){
									if(notice_line.get(i).contains(constraint.toString())){
										word.add(notice_line.get(i));
									}
								}
							}
							else{
								notice_line.clear();
								for(int i=0;i<notice_base_lines.size();i++){
									if(notice_base_lines.get(i).contains(constraint.toString().substring(0, 1))){
										notice_line.add(notice_base_lines.get(i));
										if(notice_base_lines.get(i).contains(constraint.toString())){
											word.add(notice_base_lines.get(i));
										}
									}
								}
								notice_line_preFirstChar = constraint.toString().substring(0, 1);
							}
						} else if (tag == 1) {		
							// Stations use the same first-character cache as the line box with the
							// branches swapped: rebuild when the first character differs from
							// notice_station_preFirstChar, otherwise search notice_station only.
							if(!constraint.toString().substring(0, 1).equals(notice_station_preFirstChar)){
								notice_station.clear();
								for(int i=0;i<notice_base_stations.size();i++){
									if(notice_base_stations.get(i).contains(constraint.toString().substring(0, 1))){
										notice_station.add(notice_base_stations.get(i));
										if(notice_base_stations.get(i).contains(constraint.toString())){
											word.add(notice_base_stations.get(i));
										}
									}
								}
								notice_station_preFirstChar = constraint.toString().substring(0, 1);
							}
							else{
								for(int i=0;i<notice_station.size();i++){
									if(notice_station.get(i).contains(constraint.toString())){
										word.add(notice_station.get(i));
									}
								}
							}
						} else if (tag == 2) {		
							// Same logic as tag 1 but on the start box's own cache, so moving
							// between the start and end boxes keeps each box's cache.
							if (!constraint.toString().substring(0, 1).equals(notice_startStation_preFirstChar)) {
								notice_startStaton.clear();
								for (int i = 0; i < notice_base_stations.size(); i++) {
									if (notice_base_stations.get(i).contains(constraint.toString().substring(0, 1))) {
										notice_startStaton.add(notice_base_stations.get(i));
										if (notice_base_stations.get(i).contains(constraint.toString())) {
											word.add(notice_base_stations.get(i));
										}
									}
								}
								notice_startStation_preFirstChar = constraint.toString().substring(0, 1);
							}else {
								for (int i = 0; i < notice_startStaton.size(); i++) {
									if (notice_startStaton.get(i).contains(constraint.toString())) {
										word.add(notice_startStaton.get(i));
									}
								}
							}
						} else if (tag == 3) {		
							// The end box rebuilds from the same station base list into
							// notice_endStation, keyed by its own first character.
							if (!constraint.toString().substring(0, 1).equals(notice_endStation_preFirstChar)) {
								notice_endStation.clear();
								for (int i = 0; i < notice_base_stations.size(); i++) {
									if (notice_base_stations.get(i).contains(constraint.toString().substring(0, 1))) {
										notice_endStation.add(notice_base_stations.get(i));
										if (notice_base_stations.get(i).contains(constraint.toString())) {
											word.add(notice_base_stations.get(i));
										}
									}
								}
								notice_endStation_preFirstChar = constraint.toString().substring(0, 1);
							}else {
								for (int i = 0; i < notice_endStation.size(); i++) {
									if (notice_endStation.get(i).contains(constraint.toString())) {
										word.add(notice_endStation.get(i));
									}
								}
							}
						}

						resoult.count = word.size();
						resoult.values = word;
					}
				
					return resoult;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// word is replaced by the new list, so getCount and getView use it at once. A
					// non-empty result refreshes the dropdown and an empty one invalidates it.
					word = (ArrayList<String>) results.values;
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
				
			};
		}

	}
}

/*
 * Shows the stations of one bus line read from a local database, for the city code and line name
 * in the starting intent. onCreate binds the views, hides the direction toggle and note, applies
 * the theme background, and then calls SearchLine. That method runs a worker thread which queries
 * DbAdapter, appends each station name to list, and signals handler with what 0 to show progress
 * and 1 to show the list or the empty message. Tapping a station opens SearchStation_lixian for it
 * in the same city.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.DbAdapter;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SearchLine_lixian extends Activity implements View.OnClickListener{
	ProgressDialog pd;
	String cityCode;
	String lineName;
	ListView listview;
	ToggleButton tb1,tb2;
	/**
	 * Raw query rows; each element is cast to a HashMap of strings.
	 */
	Vector v ;
	ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	/**
	 * Filled on the worker thread by appending, and read by the handler and by item clicks.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	MyLineAdapter listItemAdapter;
	
	private Button btn_isNULL;
	private TextView t_isNULL;
	private LinearLayout L_shangxiaxing;
	private TextView line_name,line_note;
	private ViewGroup V_isNULL;
	
	
	Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 // Messages are keyed by what, unlike the online screen, which uses arg1.
			 switch(msg.what){
				 case 0:
					 pd = new ProgressDialog(SearchLine_lixian.this);
					 pd.setMessage(getResources().getString(R.string.searching));
					 pd.show();
					 break;
				 case 1:
					 // Message 0 is sent before 1 from the same thread, so pd is set here.
					 pd.dismiss();
					 // With no stations, the empty view shows the line name in the bus_isnull
					 // format, and its button finishes the screen.
					 if(list.size()>0){
						 listItemAdapter = new MyLineAdapter(list);
						 listview.setAdapter(listItemAdapter);
						 listview.setVisibility(View.VISIBLE);
						 V_isNULL.setVisibility(View.GONE);
					}else{
						listview.setVisibility(View.GONE);
						V_isNULL.setVisibility(View.VISIBLE);
						t_isNULL.setText(getResources().getString(R.string.bus_isnull, lineName));
					}
			 }
		 }
	};
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_search_line);

        lineName = getIntent().getStringExtra("lineName");
        cityCode = getIntent().getStringExtra("cityCode");
        
        line_name=(TextView)findViewById(R.id.search_line_name);
		line_note=(TextView)findViewById(R.id.search_line_note_TextView);
		L_shangxiaxing= (LinearLayout)findViewById(R.id.search_line_shang_xia_xing_LinearLayout);
		L_shangxiaxing.setVisibility(View.GONE);
		// There is no note and no second direction here, so both views stay hidden.
		line_note.setVisibility(View.GONE);
		line_name.setText(lineName);
        listview = (ListView)findViewById(R.id.ListView01);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent in = new Intent(SearchLine_lixian.this,SearchStation_lixian.class);
				in.putExtra("cityCode", cityCode);
				// The list index equals the row position because the adapter is built on this same
				// list.
				in.putExtra("stationName", list.get(arg2));
				startActivity(in);
			}
        });
        btn_isNULL=(Button)findViewById(R.id.listNull_Button);
		btn_isNULL.setOnClickListener(this);
		t_isNULL=(TextView)findViewById(R.id.listNull_TextView);
		
		V_isNULL=(ViewGroup)findViewById(R.id.ScrollView01);
		V_isNULL.setVisibility(View.GONE);
		setTheme();
       
        // Runs last, after every view is bound and themed, so the handler can update them.
        SearchLine(this,cityCode,lineName);
	}
	
	public void setTheme(){
		myPreferences p=myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;
		}
		ViewGroup contentView = (ViewGroup) findViewById(R.id.LinearLayout01); //获得设置背景的控件
		contentView.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg)); //设置背景
	}
	
	public void SearchLine(final Context ctx, final String cityCode,final String lineName){
		new Thread(){
			public void run() {
				handler.sendEmptyMessage(0);
				// The database is chosen by city code and queried by line name.
				DbAdapter myDbManager = new DbAdapter(cityCode);
				 v = myDbManager.selectstation(ctx, lineName);
				for (int i = 0;i<v.size();i++) {
					HashMap<String,String> hm = (HashMap<String, String>) v.get(i);
					// The station name is stored under the key "1" of each row.
					list.add(hm.get("1"));
				}
				// Sent only after all rows are added, so the adapter is created from the full
				// list.
				handler.sendEmptyMessage(1);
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
	protected void onDestroy() {
		super.onDestroy();
		// A search still running when the screen goes must not leave its dialog behind.
		if (pd != null) {
			pd.dismiss();
		}
	}

	public void onClick(View v) {
		// Only the empty-result button is wired to this listener.
		switch(v.getId()){
		case R.id.listNull_Button:
			finish();
		}
	}
	class Holder_title{
		TextView station;
		TextView station_number;
	}
	/**
	 * Same row layout as the online screen: station name plus zero-based row number, reusing
	 * recycled views through Holder_title.
	 */
	class MyLineAdapter extends BaseAdapter{
		public MyLineAdapter(ArrayList<String> list) {
			this.mylist = list; 
		}
		ArrayList<String> mylist=new ArrayList<String>();
		Holder_title holder_title;
		LayoutInflater inflater;
		public int getCount() {
			return mylist.size();
		}
		public Object getItem(int position) {
			return mylist.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li=LayoutInflater.from(SearchLine_lixian.this);
			if(convertView==null){
				convertView=li.inflate(R.layout.bus_search_line_item, null);
				holder_title = new Holder_title();
				holder_title.station=(TextView)convertView.findViewById(R.id.search_line_item_station_TextView);
				holder_title.station_number=(TextView)convertView.findViewById(R.id.search_line_item_station_number);
				convertView.setTag(holder_title);
			}else {
				holder_title = (Holder_title) convertView.getTag();
			}
			holder_title.station.setText(mylist.get(position));
			// Position 0 shows "0", so numbering starts at zero.
			holder_title.station_number.setText(new StringBuilder().append(position).toString());
			return convertView;
		}
		
	}
}

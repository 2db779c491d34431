/*
 * Shows the stations of one bus line fetched online, for the city code and line name passed in the
 * starting intent. onCreate binds the views and starts getLineResult, whose worker thread posts
 * messages to handler: arg1 1 opens the progress dialog, 2 fills the list from the parsed result,
 * and 404 reports no network and closes the screen. The shared field list holds one
 * Gongjiao_Line_Bean per direction, index 0 for the up button and index 1 for the down button, and
 * the click listeners switch the ListView between them. Tapping a station opens SearchStation for
 * that station in the same city.
 */
package cc.etouch.etravel.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.Gongjiao_Line_Bean;
import cc.etouch.etravel.bus.common.Gongjiao_Line_sax;
import cc.etouch.etravel.common.CheckNet;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class SearchLine extends Activity implements AdapterView.OnItemClickListener{
	String S_cityCode=""; 	//城市代码
	String S_lineName="";	//计划查询的路线
	ProgressDialog pdialog;	//进度对话框
	private Button btn_isNULL;
	private TextView t_isNULL;
	private MyLineAdapter adapter;
	private LinearLayout L_shangxiaxing;
	private Button B_shangxing,B_xiaxing;
	private TextView line_name,line_note;
	private ViewGroup V_isNULL;
	
	/**
	 * One entry per direction of travel; it is replaced as a whole by the worker thread, and the
	 * UI reads it only after message 2 arrives.
	 */
	private ArrayList<Gongjiao_Line_Bean> list=new ArrayList<Gongjiao_Line_Bean>();
	Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 // Messages are told apart by arg1, not what, so the worker must set arg1.
			 switch(msg.arg1){
				 case 1: 		//开始查询，弹出进度框
					 pdialog = new ProgressDialog(SearchLine.this);
					 pdialog.setMessage("正在查询");
					 pdialog.show();
					 break;
				 case 2://获得查询结果，并显示在列表里
					 // Message 1 is always sent before 2 or 404, so pdialog already exists here.
					 pdialog.cancel();	
					 // For example, one bean hides the toggle and shows only its stations; two
					 // beans show the toggle with the up direction selected.
					 if(list.size()<2){	//如果没有结果，或只有一个方向的结果隐藏上下行按钮
						 L_shangxiaxing.setVisibility(View.GONE);
					 }else{
						 L_shangxiaxing.setVisibility(View.VISIBLE);
					 }
					 if(list.size()>0){
						 adapter = new MyLineAdapter(list.get(0).list); //创建一个适配器
						 listview.setAdapter(adapter); 					//将适配器中的数据显示在ListView中
						 if(list.get(0).note.trim().equals("")){
							 line_note.setVisibility(View.GONE);
						 }else{
							 line_note.setVisibility(View.VISIBLE);
						 }
						 line_note.setText(list.get(0).note);
						 // Replaces the name set in onCreate with the id from the first result.
						 line_name.setText(list.get(0).id);
						 listview.setVisibility(View.VISIBLE);
						 V_isNULL.setVisibility(View.GONE);
					 }else{
						 listview.setVisibility(View.GONE);
						 V_isNULL.setVisibility(View.VISIBLE);
						 // The line name is put into the bus_isnull string format.
						 t_isNULL.setText(getResources().getString(R.string.bus_isnull, S_lineName));
					 }
					 break;
				case 404:		//断网提醒
					pdialog.cancel();
					new AlertDialog.Builder(SearchLine.this) 
					.setTitle(R.string.notice)
					.setMessage(R.string.notice_content)
					.setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface diaog , int which){
							// Leaving the screen is the only way out of this alert.
							finish();
						}
					})
					.show();
					break;
			 	}
		 	}
	};
	private ListView listview;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_search_line);
		findViews();
		// The caller must supply both extras; without the bundle getString would fail.
		Bundle bd = this.getIntent().getExtras(); 
		S_cityCode = bd.getString("cityCode"); 
		S_lineName = bd.getString("lineName"); 
		// findViews must run first so line_name is bound; the result handler may later replace
		// this text.
		line_name.setText(getLineWithLu(S_lineName));
		getLineResult(this, S_cityCode,S_lineName);
		setTheme();
	}
	/**统一设置主题功能*/
	public void setTheme(){
		myPreferences p=myPreferences.getInstance(this);
		Context friendcontext;
		try {
			// Loads resources from the package named by the saved theme; if that package cannot be
			// opened, this activity's own resources are used.
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;
		}
		ViewGroup contentView = (ViewGroup) findViewById(R.id.LinearLayout01); //获得设置背景的控件
		// The drawable is looked up by this app's resource id in the chosen package's resources.
		contentView.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg)); //设置背景
	}
	private void findViews(){
		line_name=(TextView)findViewById(R.id.search_line_name);
		line_note=(TextView)findViewById(R.id.search_line_note_TextView);
		
		L_shangxiaxing= (LinearLayout)findViewById(R.id.search_line_shang_xia_xing_LinearLayout);
		// The direction toggle and the empty-result view start hidden until message 2 decides
		// which to show.
		L_shangxiaxing.setVisibility(View.GONE);
		
		B_shangxing=(Button)findViewById(R.id.search_line_shangxing_Button);
		B_xiaxing=(Button)findViewById(R.id.search_line_xiaxing_Button);
		B_shangxing.setBackgroundResource(R.drawable.option_on);
		B_xiaxing.setBackgroundResource(R.drawable.option_off);
		B_shangxing.setOnClickListener(onClick());
		B_xiaxing.setOnClickListener(onClick());
		listview = (ListView)findViewById(R.id.ListView01); //获得ListView控件
		listview.setOnItemClickListener(this);		//并为其设置监听
		
		btn_isNULL=(Button)findViewById(R.id.listNull_Button);
		btn_isNULL.setOnClickListener(onClick());
		t_isNULL=(TextView)findViewById(R.id.listNull_TextView);
		V_isNULL=(ViewGroup)findViewById(R.id.ScrollView01);
		V_isNULL.setVisibility(View.GONE);
	}
	/*上下行按钮监听*/
	public View.OnClickListener onClick(){
		// Each call returns a new listener; it tells the three buttons apart by view id.
		return new View.OnClickListener(){
	   		public void onClick(View v){//重写点击方法
		   		switch (v.getId()) {//判断按钮
		   			case R.id.search_line_shangxing_Button:
		   				// Highlights the up button and shows direction 0, if results exist.
		   				B_shangxing.setBackgroundResource(R.drawable.option_on);
		   				B_xiaxing.setBackgroundResource(R.drawable.option_off);
		   				if(list.size()>0){
		   					adapter = new MyLineAdapter(list.get(0).list); //创建一个适配器
						 	listview.setAdapter(adapter); 					//将适配器中的数据显示在ListView中
						 	if(list.get(0).note.trim().equals("")){
						 		 line_note.setVisibility(View.GONE);
						 	 }else{
						 		 line_note.setVisibility(View.VISIBLE);
						 	 }
						 	line_note.setText(list.get(0).note);
		   				}
		   				break;
		   			case R.id.search_line_xiaxing_Button:
		   				B_shangxing.setBackgroundResource(R.drawable.option_off);
		   				B_xiaxing.setBackgroundResource(R.drawable.option_on);
		   				// Requires a second direction; with only one, just the button highlight
		   				// changes.
		   				if(list.size()>1){
		   					adapter = new MyLineAdapter(list.get(1).list); 	//创建一个适配器 
						 	listview.setAdapter(adapter); 					//将适配器中的数据显示在ListView中
						 	if(list.get(1).note.trim().equals("")){
						 		 line_note.setVisibility(View.GONE);
						 	 }else{
						 		 line_note.setVisibility(View.VISIBLE);
						 	 }
						 	line_note.setText(list.get(1).note);
		   				}
		   				break;
		   			case R.id.listNull_Button:
		   				SearchLine.this.finish();
			    		break;
		   		}
	   	    }
	  	};
	}
	/**联网查询线路的功能*/
	public void getLineResult(final Context ctx, final String cityCode,final String lineName){
		/*
		 * 启动子线程，将数据查询出来放入list中，然后使用handler转发
		 * */
		new Thread(){
			public void run() {
				Message msg1 = new Message();
				// Sent first so the progress dialog is up before either result message cancels it.
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
				if(!CheckNet.isNetworkAvailable(ctx)){	//检测网络是否可用
					Message msg404 = new Message();
					msg404.arg1 = 404;
					handler.sendMessage(msg404);
				}else{
					String baseUrl = "http://wap.example:8080/etravel/SearchByLine_new";
					Gongjiao_Line_sax gls = new Gongjiao_Line_sax(ctx);
					// Blocks this thread while the XML is fetched and parsed; the result is read
					// back with getLineList.
					gls.parserXml(baseUrl, cityCode,lineName);
					list = gls.getLineList();
					Message msg2 = new Message();
					msg2.arg1 = 2;
					handler.sendMessage(msg2);
				}
		   }
		}.start();
	}
	/*以数字结尾的线路名后加上“路”*/
	public String getLineWithLu(String lineName){
		// Appends 路 when the name ends in a digit: "15" becomes "15路", "K3A" and "" stay as they
		// are. lineName must not be null.
		if(!lineName.equals("")){
			char temp=lineName.charAt(lineName.length()-1);
			if(temp>='0' && temp<='9'){
				return lineName+"路";
			}
		}
		return lineName;
	}
	
	/**
	 * Caches a row's two text views in its tag so recycled rows skip findViewById.
	 */
	class Holder_title{
		TextView station;
		TextView station_number;
	}
	
	/***
	 * listview数据适配器
	 */
	class MyLineAdapter extends BaseAdapter{
		/*
		 * 显示内容从list中获得，其中if中的是创建LIstView时要调用else中覆盖view的内容
		 */
		
		Holder_title holder_title;
		LayoutInflater inflater;
		ArrayList<String> mylist=new ArrayList<String>();
		
		public MyLineAdapter(ArrayList<String> list) {
			this.mylist = list; 
		}
		
		public int getCount() {return mylist.size();}
		
		public Object getItem(int position) {return mylist.get(position);}
		
		public long getItemId(int position) {return position;}

		/**
		 * Rows are recycled: a new view is inflated only when convertView is null, otherwise its
		 * cached holder is reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li=LayoutInflater.from(SearchLine.this);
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
			// Shows the zero-based position, so the first station is numbered 0.
			holder_title.station_number.setText(new StringBuilder().append(position).toString());
			return convertView;
		}
	}
	
	/*界面监听*/
	protected void onResume() {
		// The session tracking call comes before the superclass in onResume and after it in
		// onPause.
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
		if (pdialog != null) {
			pdialog.dismiss();
		}
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent(SearchLine.this,SearchStation.class);
		intent.putExtra("cityCode", S_cityCode);
		// Uses whichever direction's adapter is currently shown, so the station name matches the
		// visible row.
		intent.putExtra("stationName", adapter.getItem(position).toString());
		startActivity(intent);
	}
}

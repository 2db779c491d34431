/*
 * Shows one flight's details, taken entirely from the launching Intent's extras, and stacks two
 * sliding panels over them: a list of ticket offers and a card for a single offer. I_nowView
 * records which layer is on top (1 details, 2 list, 3 card). Click handlers, the adapter's row
 * listeners, the Back key and the Handler each move it and show or hide the panels to match. Offer
 * lookups and the favorite insert run on plain threads and report back through Handler messages
 * whose arg1 picks the action. Fetched offers are kept in list and list_other and reused on later
 * taps.
 */
package cc.etouch.etravel.flight;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.net.FlightSecondQueryResult_Bean;
import cc.etouch.etravel.flight.net.FlightSecondQueryResult_sax;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class Flight_details_Activity extends ListActivity {
	//Button
	private Button B_apLocal_button,B_dpLocal_button;
	private Button B_cancel,B_otherPiaoFan,B_share,B_favorite;
	//TextView
	private TextView T_flightNum,T_date,T_daCity,T_ap,T_dp,T_daTime,T_price,T_jixing,T_piaofan_Name,T_piaofan_mobile,T_piaofan_price,T_piaofan_cangxing,T_piaofan_note;
	/**
	 * L_list is the offer list panel (layer 2) and L_piaoFan the single-offer card (layer 3); both
	 * start GONE in Init.
	 */
	private LinearLayout L_list,L_piaoFan;
	
	//Adapter,自定义适配器
	private myFlightFirstAdapter  myAdapter;

	//变量
	//标记现在显示的页面：1为此页面,2为列表页,3为票贩页
	private int I_nowView=1;
	
	//控制和数据变量
	private  ProgressDialog pdialog;
	//第一次查询的时候的变量保存
	private String S_startCityCode,S_arriveCityCode,S_date,S_plane,S_planeCompany,S_startCityName,S_endCityName,S_startDp,S_endAp,S_DpLocal,S_Aplocal,S_dTime,S_aTime;
	private String S_jixing,S_price;
	/**
	 * list is filled by Query and list_other by Query_other. The share text reads both, so an
	 * unfilled one just adds no lines.
	 */
	private ArrayList<FlightSecondQueryResult_Bean> list=new ArrayList<FlightSecondQueryResult_Bean>();
	private ArrayList<FlightSecondQueryResult_Bean> list_other=new ArrayList<FlightSecondQueryResult_Bean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightactivity_details);
		setTitle(R.string.flight);
		Intent in=getIntent();
		S_startCityCode=in.getStringExtra("start_city_code");
		S_arriveCityCode=in.getStringExtra("arrive_city_code");
		S_date=in.getStringExtra("date");
		S_plane=in.getStringExtra("plane");
		S_planeCompany=in.getStringExtra("planeCompany");
		S_startCityName=in.getStringExtra("startCityName");
		S_endCityName=in.getStringExtra("endCityName");
		S_startDp=in.getStringExtra("startDp");
		S_endAp=in.getStringExtra("endAp");
		S_DpLocal=in.getStringExtra("Dplocal");
		S_Aplocal=in.getStringExtra("Aplocal");
		S_dTime=in.getStringExtra("dTime");
		S_aTime=in.getStringExtra("aTime");
		S_jixing=in.getStringExtra("jixing");
		S_price=in.getStringExtra("price");
		// Extras must be read before Init, because Init copies them into the TextViews. A missing
		// extra stays null, and string concatenation turns it into the text "null".
		Init();
	}
	public void Init(){
		//Button
		B_share=(Button) findViewById(R.id.flight_details_share_Button);
		// onCLick() builds a new listener on each call, but every instance branches the same way,
		// on the clicked view's id.
		B_share.setOnClickListener(onCLick());
		B_favorite=(Button) findViewById(R.id.flight_details_favorite_Button);
		B_favorite.setOnClickListener(onCLick());
		//TextView
		T_flightNum=(TextView) findViewById(R.id.flightactivity_details_flightNum_TextView);
		T_jixing=(TextView) findViewById(R.id.flightactivity_details_jixing_TextView);
		T_price=(TextView) findViewById(R.id.TextView06_price);
		T_date=(TextView) findViewById(R.id.flightactivity_details_date_TextView);
		T_daCity=(TextView) findViewById(R.id.flightactivity_details_daCity_TextView);
		T_daTime=(TextView) findViewById(R.id.flightactivity_details_daTime_TextView);
		T_ap=(TextView) findViewById(R.id.flightactivity_details_ap_TextView);
		T_dp=(TextView) findViewById(R.id.flightactivity_details_dp_TextView);
		
		//Button
		B_otherPiaoFan=(Button) findViewById(R.id.flight_details_otherPiaoFan_Button);
		B_otherPiaoFan.setOnClickListener(onCLick());
		B_dpLocal_button=(Button) findViewById(R.id.flightactivity_details_dplocal_Button);
		B_dpLocal_button.setOnClickListener(onCLick());
		B_apLocal_button=(Button) findViewById(R.id.flightactivity_details_aplocalButton);
		B_apLocal_button.setOnClickListener(onCLick());
		//LinearLayout
		L_list=(LinearLayout) findViewById(R.id.flightactivity_details_list_LinearLayout);
		// Both panels start hidden, so the screen opens on the details layer that I_nowView 1
		// assumes.
		L_list.setVisibility(View.GONE);
		//Button
		B_cancel=(Button) findViewById(R.id.flightactivity_details_cancel_Button);
		B_cancel.setOnClickListener(onCLick());
		//LinearLayout
		L_piaoFan=(LinearLayout) findViewById(R.id.flightactivity_details_piaofan_LinearLayout);
		L_piaoFan.setVisibility(View.GONE);
		// The card itself is clickable, so a tap anywhere on it closes it.
		L_piaoFan.setOnClickListener(onCLick());
		//TextView
		T_piaofan_Name=(TextView) findViewById(R.id.flightactivity_details_piaofan_piaofanName_TextView);
		T_piaofan_mobile=(TextView) findViewById(R.id.flightactivity_details_piaofan_mobile_TextView);
		T_piaofan_price=(TextView) findViewById(R.id.flightactivity_details_piaofan_price_TextView);
		T_piaofan_cangxing=(TextView) findViewById(R.id.flightactivity_details_piaofan_cangxing_TextView);
		T_piaofan_note=(TextView) findViewById(R.id.flightactivity_details_piaofan_noteTextView);
		//Set Value
		T_flightNum.setText(S_plane+"  "+S_planeCompany);
		T_jixing.setText(S_jixing);
		T_price.setText(S_price);
		T_date.setText(S_date);
		T_daCity.setText(S_startCityName+"--"+S_endCityName);
		T_daTime.setText(S_dTime+"--"+S_aTime);
		T_dp.setText(S_startDp);
		T_ap.setText(S_endAp);
		
		setTheme();
	}
	/**
	 * Loads the background from a theme package named in preferences. If that package can't be
	 * loaded, it falls back to this app's own resources.
	 */
	public void setTheme(){
		Context friendcontext=null;
		myPreferences p=myPreferences.getInstance(this);
		try {
			// createPackageContext throws when the named package isn't installed; the catch-all
			// falls back to this activity.
			friendcontext=createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;
		}
		ViewGroup parent = (ViewGroup)findViewById(R.id.LinearLayout01);
		// The drawable id comes from this app's R but is resolved against the chosen context's
		// resources. A theme package therefore has to provide its background under the same id.
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
		
	}
	/**
	 * Click类
	 */
	public View.OnClickListener onCLick(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.flight_details_share_Button:
					//分享
					StringBuffer shareText=new StringBuffer();
					// Example: one offer with agent A, class Y, price 800 and mobile M adds the
					// line "A(Y)-800 tel:M" after the date, route and lowest-fare lines.
					shareText.append(S_date+" "+S_plane+" "+S_planeCompany+"\n");
					shareText.append(S_startCityName+"("+S_dTime+")"+"--"+S_endCityName+"("+S_aTime+")"+"\n");
					shareText.append("最低票价:"+S_price+"\n");
					for(int i=0;i<list.size();i++){
						shareText.append(list.get(i).S_flightPiaoFan+"("+list.get(i).S_flightCangxing+")-"+list.get(i).S_flightPrice+" tel:"+list.get(i).S_flightPiaoFanMobile+"\n");
					}
					for(int i=0;i<list_other.size();i++){
						shareText.append(list_other.get(i).S_flightPiaoFan+"("+list_other.get(i).S_flightCangxing+")-"+list_other.get(i).S_flightPrice+" tel:"+list_other.get(i).S_flightPiaoFanMobile+"\n");
					}
					shareText.append("#特价机票#"+"\n");
					shareText.append("@tripnotes");
					Util.Share(Flight_details_Activity.this, shareText.toString());
					break;
				case R.id.flight_details_favorite_Button:
					//收藏,先输入备注
					final EditText edit=new EditText(Flight_details_Activity.this);
					// The box is prefilled with "Start--End" and selects all on focus, so typing
					// replaces it. The trimmed text becomes the favorite's note.
					edit.setSelectAllOnFocus(true);
					edit.setText(S_startCityName+"--"+S_endCityName);
					new AlertDialog.Builder(Flight_details_Activity.this)
					          .setTitle(R.string.addnote)      
					          .setView(edit)     
					          .setPositiveButton(R.string.complete, new  DialogInterface.OnClickListener() {            
					               public void onClick(DialogInterface dialog, int which) {        
					                   // The database write runs on a worker thread. Its toast
					                   // arrives later through Handler code 7.
					                   inertToFavorite(Flight_details_Activity.this, edit.getText().toString().trim());  
					               }    
					           }).setNegativeButton(R.string.cancel, null).show();
					
					break;
				case R.id.flightactivity_details_dplocal_Button:
					//导航到始发机场
					String[] local_p=S_DpLocal.split("#");
					if(local_p.length<2){
						Util.setToast(Flight_details_Activity.this, R.string.flight_details_nozuobiao);
						return;
					}
					if(local_p[1].equals("")){
						Util.setToast(Flight_details_Activity.this, R.string.flight_details_nozuobiao);
						return;
					}
					if(local_p[0].equals("")){
						Util.setToast(Flight_details_Activity.this, R.string.flight_details_nozuobiao);
						return;
					}
					try{
						//高德导航
						Intent geoIntent = new Intent("com.autonavi.minimap.ACTION",Uri.parse("geo:"+local_p[1]+","+local_p[0]+","+S_startDp+","+S_startDp+", ?z=15"));
						startActivity(geoIntent);
					}catch(Exception e){
						//调用googleMap
						Intent i_dp=new Intent(Intent.ACTION_VIEW,Uri.parse("http://ditu.google.cn/maps?"+"hl="+"zh"+"&mrt="+"loc"+"&q="+local_p[1]+","+local_p[0]));
						startActivity(i_dp);
					}
					
					break;
				case R.id.flightactivity_details_aplocalButton:
					//导航到目的机场
					String[] local_a=S_Aplocal.split("#");
					if(local_a.length<2){
						Util.setToast(Flight_details_Activity.this, R.string.flight_details_nozuobiao);
						return;
					}
					if(local_a[1].equals("")){
						Util.setToast(Flight_details_Activity.this, R.string.flight_details_nozuobiao);
						return;
					}
					if(local_a[0].equals("")){
						Util.setToast(Flight_details_Activity.this, R.string.flight_details_nozuobiao);
						return;
					}
					try {
						//高德导航
						Intent geoIntent = new Intent("com.autonavi.minimap.ACTION",Uri.parse("geo:"+local_a[1]+","+local_a[0]+","+S_endAp+","+S_endAp+", ?z=15"));
						startActivity(geoIntent);
					}catch(Exception e){
						//调用googleMap
						Intent i_ap=new Intent(Intent.ACTION_VIEW,Uri.parse("http://ditu.google.cn/maps?"+"hl="+"zh"+"&mrt="+"loc"+"&q="+local_a[1]+","+local_a[0]));
						startActivity(i_ap);
					}
					
					
					break;
				case R.id.flight_details_otherPiaoFan_Button:
					// Logs an analytics event before the lookup, so each tap is counted even when
					// cached offers are reused.
					MobclickAgent.onEvent(Flight_details_Activity.this, "航班电话订票按钮");
					Query_other(Flight_details_Activity.this);
					break;
				case R.id.flightactivity_details_cancel_Button:
					//取消
					AlphaAnimation hideListAlp=new AlphaAnimation(0.0f,0.0f);
					// Moves from 0 to 1 of its own height on Y over 300 ms, sliding the list down
					// off screen. The animation is started before the view is set GONE so the
					// framework keeps drawing it while it leaves.
					TranslateAnimation hideListTra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1);
					hideListTra.setDuration(300);
					L_list.startAnimation(hideListTra);
					L_list.setVisibility(View.GONE);
					I_nowView=1;
					break;
				case R.id.flightactivity_details_piaofan_LinearLayout:
					//对机票翻的页面点击任何地方均返回
					AlphaAnimation hidePiaoFanAlp=new AlphaAnimation(0.0f,0.0f);
					// Moves from 0 to -1 of its own width on X, sliding the card out to the left;
					// the list underneath becomes the top layer again.
					TranslateAnimation hidePiaoFanTra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
					hidePiaoFanTra.setDuration(300);
					L_piaoFan.startAnimation(hidePiaoFanTra);
					L_piaoFan.setVisibility(View.GONE);
					I_nowView=2;
					break;
				default:
					break;
				}
			}
		};
	}
	//第一次查询
	private void Query(final Context c){
		// The worker sends code 1 first so the progress dialog shows, fetches only while list is
		// empty, then always sends code 2. An empty result therefore still opens an empty list and
		// is fetched again on the next call.
		new Thread(){
			public void run() {
				Message m1=new Message();
				m1.arg1=1;
				handler.sendMessage(m1);
				if(list.size()<1){
					//开启查询
					String url_str="http://svc.travel-data.example/data_service/FlightSvc/ticket_2.php?tp=2"+"&from="+S_startCityCode+"&to="+S_arriveCityCode+"&date="+S_date+"&fnum="+S_plane;
					FlightSecondQueryResult_sax fqrs=new FlightSecondQueryResult_sax(c);
					// The XML is fetched and parsed synchronously on this worker thread; its
					// result replaces list.
					fqrs.parserXml(url_str);
					list=fqrs.getQueryResult();
				}
				Message m2=new Message();
				m2.arg1=2;
				handler.sendMessage(m2);
			};
		}.start();
		
	}
	//第二次查询
	private void Query_other(final Context c){
		// Same flow as Query but against a second endpoint, caching into list_other and finishing
		// with code 3.
		new Thread(){
			public void run() {
				Message m1=new Message();
				m1.arg1=1;
				handler.sendMessage(m1);
				if(list_other.size()<1){
					//开启查询
					String url_str="http://s.travel-data.example:8080/etravel/FlightQuery.jsp?from="+S_startCityCode+"&to="+S_arriveCityCode+"&date="+S_date+"&fnum="+S_plane;
					FlightSecondQueryResult_sax fqrs=new FlightSecondQueryResult_sax(c);
					fqrs.parserXml(url_str);
					list_other=fqrs.getQueryResult();
				}
				Message m2=new Message();
				m2.arg1=3;
				handler.sendMessage(m2);
			};
		}.start();
		
	}
		/**Activity类*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes one layer at a time: card to list, list to details, details finishes the
		// activity. Each step replays the matching hide animation.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(I_nowView==3){
				//如果是对机票翻的页面，返回列表页
				AlphaAnimation hidePiaoFanAlp=new AlphaAnimation(0.0f,0.0f);
				TranslateAnimation hidePiaoFanTra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
				hidePiaoFanTra.setDuration(300);
				L_piaoFan.startAnimation(hidePiaoFanTra);
				L_piaoFan.setVisibility(View.GONE);
				I_nowView=2;
			}else if(I_nowView==2){
				//如果是列表页，返回此页面
				AlphaAnimation hideListAlp=new AlphaAnimation(0.0f,0.0f);
				TranslateAnimation hideListTra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1);
				hideListTra.setDuration(300);
				L_list.startAnimation(hideListTra);
				L_list.setVisibility(View.GONE);
				I_nowView=1;
			}else{
				this.finish();
			}
		}
		// Returns false for every key, including Back after it was handled above.
		return false;
	}
	//insertToFavorite
	public void inertToFavorite(final Context ctx,final String note){
		// Opens the database, inserts and closes it on a worker thread. Two empty strings fill the
		// slots after the flight number, and "plane" is the last argument.
		new Thread(){
			public void run() {
				//插入数据
				HistoryDbManager db=new HistoryDbManager(ctx);
				db.open();
				db.insertToFavorite(S_startCityName, S_endCityName, S_plane, "", "", S_planeCompany, S_startCityCode, S_arriveCityCode, S_startDp, S_endAp, S_DpLocal, S_Aplocal, S_dTime, S_aTime, S_jixing, note, "plane");
				db.close();
				Message m=new Message();
				m.arg1=7;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	/**Handler类*/
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// A new dialog is made each time, and the one still shown is cancelled first.
				// Codes 2 and 3 cancel the last one made here.
				if(pdialog!=null)
					pdialog.cancel();
				pdialog= new ProgressDialog(Flight_details_Activity.this);
				pdialog.setMessage(getResources().getString(R.string.ss_loading));
		        pdialog.show();
				break;
			case 2:
				// Safe to cancel here because the same worker queued code 1 before code 2, so
				// pdialog is already set.
				pdialog. cancel();
				//填充列表2
				myAdapter=new myFlightFirstAdapter(list);
				setListAdapter(myAdapter);
				//显示列表2
				AlphaAnimation showListAlp=new AlphaAnimation(0.0f,0.0f);
				// Moves from 1 to 0 of its own height on Y, sliding the list up into place, and
				// marks layer 2 as on top.
				TranslateAnimation showListTra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1,Animation.RELATIVE_TO_SELF, 0);
				showListTra.setDuration(300);
				L_list.startAnimation(showListTra);
				L_list.setVisibility(View.VISIBLE);
				I_nowView=2;
				break;
			case 3:
				pdialog. cancel();
				//填充列表3
				myAdapter=new myFlightFirstAdapter(list_other);
				setListAdapter(myAdapter);
				//显示列表2
				AlphaAnimation showListAlp1=new AlphaAnimation(0.0f,0.0f);
				TranslateAnimation showListTra1=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1,Animation.RELATIVE_TO_SELF, 0);
				showListTra1.setDuration(300);
				L_list.startAnimation(showListTra1);
				L_list.setVisibility(View.VISIBLE);
				I_nowView=2;
				break;
			case 7:
				//收藏
				Toast.makeText(Flight_details_Activity.this,R.string.favorite_success,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
		};
	//----------活动统计----------
		@Override
		protected void onResume() {
			// MobclickAgent.onResume and onPause are paired so the analytics session covers
			// exactly the time this activity is in the foreground.
			MobclickAgent.onResume(this);
			super.onResume();
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		//Adapter类
		class Holder{
			TextView title,price;
			LinearLayout L_note,L_call;
		}
		class myFlightFirstAdapter extends BaseAdapter{
			/**
			 * This field shadows the activity's list. The adapter keeps the reference it was
			 * given, so a later reassignment of list or list_other does not reach an existing
			 * adapter.
			 */
			private ArrayList<FlightSecondQueryResult_Bean> list;
			public myFlightFirstAdapter (ArrayList<FlightSecondQueryResult_Bean> list){
				this.list=list;
			}
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * A row is inflated only when convertView is null. Text and both listeners are set
			 * again on every call, because a recycled row may have shown another position.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater li=LayoutInflater.from(Flight_details_Activity.this);
				Holder h;
				if(convertView==null){
					convertView=li.inflate(R.layout.flightactivity_details_item, null);
					h=new Holder();
					h.title=(TextView) convertView.findViewById(R.id.flightactivity_details_item_title_TextView);
					h.price=(TextView) convertView.findViewById(R.id.flightactivity_details_item_price_TextView);
					h.L_note=(LinearLayout) convertView.findViewById(R.id.flightactivity_details_item_note_LinearLayout);
					h.L_call=(LinearLayout) convertView.findViewById(R.id.flightactivity_details_item_call_LinearLayout);
					convertView.setTag(h);
				}else{
					h=(Holder) convertView.getTag();
				}
				final FlightSecondQueryResult_Bean fqrb=list.get(position);
				h.title.setText(fqrb.S_flightPiaoFan+"("+fqrb.S_flightCangxing+")");
				h.price.setText(fqrb.S_flightPrice);
				h.L_note.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//Set L_piaoFan的Layout
						AlphaAnimation showPiaoFanAlp=new AlphaAnimation(0.0f,0.0f);
						// Moves from -1 to 0 of its own width on X, sliding the card in from the
						// left. It then fills the card from this row's offer, with the discount
						// shown in brackets after the price.
						TranslateAnimation showPiaoFanTra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
						showPiaoFanTra.setDuration(300);
						L_piaoFan.startAnimation(showPiaoFanTra);
						L_piaoFan.setVisibility(View.VISIBLE);
						I_nowView=3;
						T_piaofan_Name.setText(fqrb.S_flightPiaoFan);
						T_piaofan_mobile.setText(fqrb.S_flightPiaoFanMobile);
						T_piaofan_price.setText(fqrb.S_flightPrice+"("+fqrb.S_flightZhekou+")");
						T_piaofan_cangxing.setText(fqrb.S_flightCangxing);
						T_piaofan_note.setText(fqrb.S_flightNote);
					}
				});
				h.L_call.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//拨打票贩电话
						Uri dialToUri = Uri.parse("tel:" + list.get(position).S_flightPiaoFanMobile);
						Intent cIntent = new Intent(Intent.ACTION_DIAL, dialToUri);
						startActivity(cIntent);
					}
				});
				return convertView;
			}
			
		}

}

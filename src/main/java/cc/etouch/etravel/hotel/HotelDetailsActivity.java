/*
 * Shows one hotel's details and room prices. onCreate reads the city, hotel and date extras, and
 * Init wires the views and a JavaScript bridge. getDetails then fetches the hotel info and the
 * room price list on a worker thread, posting arg1 codes 1 and 2 to handler to show and dismiss a
 * progress dialog. On code 2 the action buttons are enabled and loadData fills the header views
 * and builds HTML sections, which loadPicture joins with optional image tags and loads into the
 * WebView on the main thread. The page can open a booking screen for a room chosen by its index in
 * list_price, and saving a favorite writes a row off the main thread and reports back with code 7.
 */
package cc.etouch.etravel.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.hotel.common.HtmlMaker;
import cc.etouch.etravel.hotel.net.DetailsResult_Bean;
import cc.etouch.etravel.hotel.net.DetailsResult_sax;
import cc.etouch.etravel.hotel.net.PriceResult_Bean;
import cc.etouch.etravel.hotel.net.PriceResult_sax;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelDetailsActivity extends Activity{
	
	/**
	 * Created fresh on every code 1 message and cancelled on code 2.
	 */
	private ProgressDialog pdialog;
	private TextView T_hotelName;
	private RatingBar R_hotelStar;
	private TextView T_hotelAddress;
	private Button B_viewOnMap;
	private Button B_share;
	private Button B_favorite;
	private WebView W_hotelDetails;
	
	private String S_cityid = "";
	private String S_hotelid = "";
	private String S_startDate = "";
	private String S_endDate = "";
	
	/**
	 * Read from preferences in onCreate; when false, loadPicture leaves out every hotel image tag.
	 */
	private boolean isLoadPic = true;
	
/////////////////////////////js调用默认执行线程////////////////////////////////////////
	Handler mHandler = new Handler();
	
/////////////////////////获取详情所须数据列表////////////////////////////////////
	private ArrayList<PriceResult_Bean> list_price = new ArrayList<PriceResult_Bean>();
	/**
	 * Starts as an empty bean and is replaced as a whole by the worker thread in getDetails, so
	 * readers see the fetched values only after code 2.
	 */
	private DetailsResult_Bean details = new DetailsResult_Bean();
	
	/**
	 * Runs on the main thread, and arg1 picks the step: 1 opens the progress dialog, 2 closes it
	 * and shows the fetched data, 7 confirms a saved favorite; any other code is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.arg1){
				case 1:{
					pdialog = new ProgressDialog(HotelDetailsActivity.this);
					pdialog.setMessage(getResources().getString(R.string.searching));
					pdialog.show();
				}break;
				case 2:{
					// Code 2 is always sent after code 1 by the same worker, so pdialog has
					// already been created here.
					pdialog.cancel();
					// The buttons read details and list_price, so they stay disabled from Init
					// until both have been filled.
					B_viewOnMap.setEnabled(true);
					B_share.setEnabled(true);
					B_favorite.setEnabled(true);
					loadData();
				}break;
				
				case 7:{//添加到收藏成功
					Toast.makeText(HotelDetailsActivity.this, R.string.favorite_success, Toast.LENGTH_SHORT).show();
				}break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hotel_details);
		setTitle(R.string.hotel);
		
		S_cityid = getIntent().getStringExtra("cityid");
		S_hotelid = getIntent().getStringExtra("hotelid");
		S_startDate = getIntent().getStringExtra("startDate");
		S_endDate = getIntent().getStringExtra("endDate");
		isLoadPic = myPreferences.getInstance(this).getIsLoadPic();
		
		Init();
		
	}
	
	public void Init(){

		T_hotelName = (TextView)findViewById(R.id.hotel_deatils_hotelName_TextView);
		R_hotelStar = (RatingBar)findViewById(R.id.hotel_details_hotelStar_RatingBar);
		T_hotelAddress = (TextView)findViewById(R.id.hotel_deatils_hotelAddress_TextView);
		
		B_viewOnMap = (Button)findViewById(R.id.hotel_details_viewOnMap_Button);
		B_share = (Button)findViewById(R.id.hotel_details_share_Button);
		B_favorite = (Button)findViewById(R.id.hotel_details_favorite_Button);

		// Each call builds a new listener, and every listener dispatches on the clicked view's id.
		B_viewOnMap.setOnClickListener(onClick());
		B_share.setOnClickListener(onClick());
		B_favorite.setOnClickListener(onClick());
		
		// Kept off until the fetch finishes; code 2 turns them back on.
		B_viewOnMap.setEnabled(false);
		B_share.setEnabled(false);
		B_favorite.setEnabled(false);
		
		W_hotelDetails = (WebView)findViewById(R.id.hotel_details_hotelDeatils_WebView);
		W_hotelDetails.getSettings().setJavaScriptEnabled(true);
 	    
		// Exposed to page scripts under the name "hotel". Bridge methods are called on the
		// WebView's own thread, so the work is posted to mHandler, which belongs to the main
		// thread.
		W_hotelDetails.addJavascriptInterface(new Object()
	    {
			@SuppressWarnings("unused")
			public void clickOnAndroid(final int which) {	
				mHandler.post(new Runnable() {
					public void run() {
						// which is used directly as a list_price position, so the page must pass
						// an index below the list's size.
						PriceResult_Bean prb = list_price.get(which);
					
						// Only an all-digit first price counts as bookable: "268" matches, while
						// any non-numeric value falls through to the toast branch. room_prices
						// must hold at least one entry.
						Pattern p = Pattern.compile("^[0-9]+$");
						Matcher m1 = p.matcher(prb.room_prices[0]);
						if(m1.find()){
							
							MobclickAgent.onEvent(HotelDetailsActivity.this, "酒店预订按钮");
							
							// The booking screen gets the city and hotel from the parsed details,
							// the stay dates from this screen's extras, and the chosen room's
							// first price.
							Intent in = new Intent(HotelDetailsActivity.this,HotelBookActivity.class);
							in.putExtra("cityName",details.hotel_cityName);
							in.putExtra("cityId",details.hotel_cityId);
							in.putExtra("hotelName",details.hotel_Name);
							in.putExtra("hotelAddress",details.hotel_Address);
							in.putExtra("hotelId", S_hotelid);
							in.putExtra("startDate", S_startDate);
							in.putExtra("endDate", S_endDate);
							
							in.putExtra("roomName", prb.room_name);
							in.putExtra("roomId", prb.room_id);
							in.putExtra("roomPrice", prb.room_prices[0]);
							startActivity(in);
						}else{
							Toast.makeText(HotelDetailsActivity.this, getResources().getString(R.string.hotel_details_manfang), Toast.LENGTH_SHORT).show();
						}
					}
				});		
			}						
		}
		, "hotel");
		
		// Started only after the views and the bridge exist, because the results are shown through
		// them.
		getDetails(S_cityid,S_hotelid);
		
		setTheme();
	}
	
    /**
     * Tries to take the background from the package named by the saved theme. Any failure, such as
     * that package not being installed, falls back to this activity's own resources.
     */
    public void setTheme(){
 	   
	   myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {		
			friendcontext = HotelDetailsActivity.this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);		
		} catch (Exception e) {
			friendcontext = HotelDetailsActivity.this;
	    }
      	     
		ViewGroup parent = (ViewGroup)findViewById(R.id.ScrollView01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	
	public View.OnClickListener onClick(){
    	return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				switch(v.getId()){
					
					case R.id.hotel_details_viewOnMap_Button:{
						try {
							// Builds a geo: URI with map_y first and map_x second, then the
							// address and zoom 15, for a map app action. If no activity handles
							// it, startActivity throws and the catch opens a web map search for
							// the address instead.
							Intent geoIntent = new Intent(
							"com.autonavi.minimap.ACTION",
							Uri.parse("geo:" + details.map_y + "," +
							details.map_x + ","
							+ details.hotel_Address + ","
							+ details.hotel_Address + ", ?z=15"));
							
							startActivity(geoIntent);
							} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
							+ details.hotel_Address));
							startActivity(intent);
							}
					}break;
					
					case R.id.hotel_details_share_Button:{
						// The share text is the name with its star rating, then the address, then
						// one line per room with its first price, then a fixed tag and mention.
						StringBuffer str = new StringBuffer();
						str.append(details.hotel_Name+"("+details.hotel_Xingji+"星级)\n"+details.hotel_Address+"\n");
						for(int i = 0;i < list_price.size();i++){
							str.append(list_price.get(i).room_name+" " + list_price.get(i).room_prices[0] + "\n");
						}
						str.append("#实惠酒店#\n");
						str.append("@etouch");
						
						Util.Share(HotelDetailsActivity.this,str.toString());
					}break;
					
					case R.id.hotel_details_favorite_Button:{
						
						// The note starts with default text that is selected on focus, so typing
						// replaces it; the trimmed text is passed to inertToFavorite.
						final EditText edit = new EditText(HotelDetailsActivity.this);
						edit.setSelectAllOnFocus(true);
						edit.setText("不错的酒店哦");
						new AlertDialog.Builder(HotelDetailsActivity.this)
		                .setTitle(R.string.addnote)
		                .setView(edit)
		                .setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	inertToFavorite(HotelDetailsActivity.this,edit.getText().toString().trim());
	                        }
		                }).setNegativeButton(R.string.cancel, null).show();
					}break;
					
				}//switch
			}		
    	};		
    }
		
	/**
	 * Runs the two requests one after the other on a new thread. details and list_price are both
	 * reassigned before code 2 is sent, so the handler always shows the results of this fetch
	 * together.
	 */
	public void getDetails(final String cityid,final String hotelid){		
		new Thread(){
			@Override
			public void run(){
				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
							
				// cityid and hotelid are appended to the query exactly as received.
				String url_str = "http://un.zhuna.cn/api/utf-8/hotelinfo.asp?u=YOUR_USER_ID&m=YOUR_API_KEY&pg=1&Px=2&cityid="+cityid+"&hid="+hotelid;
				DetailsResult_sax drs = new DetailsResult_sax(HotelDetailsActivity.this);
				drs.parserXml(url_str);
				details = drs.getDetailsResult();
			
				// The price query also carries the stay dates taken from the intent.
				String url_price = "http://un.zhuna.cn/api/utf-8/room.asp?u=YOUR_USER_ID&m=YOUR_API_KEY&cityid="+cityid+"&hid="+hotelid+"&tm1="+S_startDate+"&tm2="+S_endDate;
				PriceResult_sax prs = new PriceResult_sax(HotelDetailsActivity.this);
				prs.parserXml(url_price);
				list_price = prs.getPriceResult();
				
				Message msg2 = new Message();//页面数据处理完成后
				msg2.arg1 = 2;
				handler.sendMessage(msg2);
			}
		}.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		loadData();
	}
	
	public void loadData(){
		T_hotelName.setText(details.hotel_Name);
		R_hotelStar.setRating(details.hotel_Xingji);
		T_hotelAddress.setText(details.hotel_Address);
		
		// Each section gets the screen width minus 20 pixels; for example, 480 becomes 460.
		int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels - 20;
		
		String S_yulejianshen = HtmlMaker.getHotelMessage(screenWidth, getResources().getString(R.string.hotel_details_title_yulejianshen), details.hotel_Yulejiansheng);
		String S_traffic = HtmlMaker.getHotelMessage(screenWidth, getResources().getString(R.string.hotel_details_title_traffic), details.hotel_Traffic);
		String S_service = HtmlMaker.getHotelMessage(screenWidth, getResources().getString(R.string.hotel_details_title_service), details.hotel_Service);
		String S_canyin = HtmlMaker.getHotelMessage(screenWidth, getResources().getString(R.string.hotel_details_title_canyin), details.hotel_Canyin);
		String S_card = HtmlMaker.getHotelMessage(screenWidth, getResources().getString(R.string.hotel_details_title_card), details.hotel_Card);
		
		String S_kefang = HtmlMaker.getHotelTypeAndPrice(screenWidth, getResources().getString(R.string.hotel_details_title_kefang), list_price);
				
		loadPicture(details.picture_url,details.picture_name,details.hotel_content,S_yulejianshen,S_traffic,S_service,S_canyin,S_card,S_kefang);
	}
	
	/**
	 * Urls and Names are paired by index, so Names must be at least as long as Urls. The HTML is
	 * built on a worker thread and loaded on the main thread through mHandler.
	 */
	public void loadPicture(final String [] Urls,final String [] Names,final String details,final String yulejianshen,final String traffic,final String service,final String canyin,final String card,final String kefang){
		new Thread(){
			@Override
			public void run(){
				
				String content = "";
				if(isLoadPic){	
					for(int i = 0;i<Urls.length;i++){
						// Each URL and caption is HTML-escaped before it goes into the markup.
						content=content+"<img style=\"padding:2px;border:1px solid #ccc;\" src=\""+TextUtils.htmlEncode(Urls[i])+"\"><br>"+TextUtils.htmlEncode(Names[i])+"<br>";
					}
				}
				
				// Only the hotel description is escaped here; the section strings from HtmlMaker
				// are inserted as they are, since they already carry markup.
				final String web = "<html><body bgcolor=\"#fff\" style=\"color:#666;\"><div align=\"center\" >"+content+"</div>"+
							TextUtils.htmlEncode(details)+yulejianshen+traffic+service+canyin+card+kefang+
							"</body></html>";
				
				mHandler.post(new Runnable() {
					public void run() {
						W_hotelDetails.loadDataWithBaseURL("", web, "text/html", "utf-8", "");
					}
				});
			}
		}.start();
	}
	
	/**
	 * Stores the dates, hotel id, hotel name, city id and note under the type "hotel", with blank
	 * strings for the other columns. Code 7 is sent only after the database has been closed.
	 */
	public void inertToFavorite(final Context ctx,final String note){
		new Thread(){
			@Override
			public void run(){
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				db.insertToFavorite(S_startDate, S_endDate, S_hotelid, details.hotel_Name, S_cityid, "", "", "", "", "", "", "", "", "", "", note, "hotel");
				db.close();
				
				Message msg7 = new Message();//添加到收藏成功
				msg7.arg1 = 7;
				handler.sendMessage(msg7);
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
	    // Analytics session tracking is paired with onPause below.
	    MobclickAgent.onResume(this);
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}

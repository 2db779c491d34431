/*
 * Lists the saved hotel orders. Init hides the empty-list panel, then getHotelOrderHistory reads
 * every "dingdan" row from the history database into list on a worker thread, sending handler
 * codes 1 and 2 to show and dismiss a progress dialog. Code 2 attaches a new adapter over list and
 * shows the empty panel if no rows were read. Tapping an order reopens HotelDetailsActivity with
 * that order's stored city, hotel and dates.
 */
package cc.etouch.etravel.hotel;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.HistoryDbManager;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class HotelOrderActivity extends ListActivity {
	
	/**
	 * A new adapter is built on every code 2, always over the current list.
	 */
	private MyHotelHistoryAdapter adapter;
	private ProgressDialog pdialog;
	private ViewGroup S_listNull;
	private TextView T_listNull;
	private Button B_listNull;
	
	
	/**
	 * Replaced by the worker thread before code 2 is sent; the adapter and item clicks read it by
	 * position.
	 */
	private ArrayList<HotelOrderBean> list = new ArrayList<HotelOrderBean>();
	/**
	 * Runs on the main thread: code 1 shows the progress dialog, and code 2 closes it and fills
	 * the list.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.arg1){
				case 1:{
					pdialog = new ProgressDialog(HotelOrderActivity.this);
					pdialog.setMessage(getResources().getString(R.string.searching));
					pdialog.show();
				}break;
				case 2:{
					pdialog.cancel();
					adapter = new MyHotelHistoryAdapter();
					setListAdapter(adapter);
					// The empty panel's button just finishes this screen.
					if(list.size()<1){
						S_listNull.setVisibility(View.VISIBLE);
					}
				}break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hotel_order);
		setTitle(R.string.hotel_order);
		Init();
	}
	
	public void Init(){

		// Hidden until a load ends with no rows.
		S_listNull = (ViewGroup)findViewById(R.id.ScrollView01);
		S_listNull.setVisibility(View.GONE);
		
		T_listNull = (TextView)findViewById(R.id.hotel_order__listNull_TextView);
		B_listNull =  (Button)findViewById(R.id.hotel_order_listNull_Button);
		B_listNull.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getHotelOrderHistory(this);
		
		setTheme();
	}
	
    public void setTheme(){
	   
	   myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {		
			friendcontext = HotelOrderActivity.this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);		
		} catch (Exception e) {
			friendcontext = HotelOrderActivity.this;
	    }
	     	     
		ViewGroup parent = (ViewGroup)findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		
		// Positions line up with list indexes because the adapter serves list in order.
		HotelOrderBean hob = list.get(position);
		Intent in = new Intent(this,HotelDetailsActivity.class);
		in.putExtra("cityid", hob.cityId);
		in.putExtra("hotelid", hob.hotelId);
		in.putExtra("startDate", hob.startDate);
		in.putExtra("endDate", hob.endDate);
		startActivity(in);
	}
	
	public void getHotelOrderHistory(final Context ctx){
		new Thread(){
			@Override
			public void run(){
				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
				
				// A fresh list is assigned, so rows from an earlier load are never appended to.
				list = new ArrayList<HotelOrderBean>();
				
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				// Columns are read by index 0 to 15, so their order must match the cursor that
				// getHotels returns.
				Cursor cur = db.getHotels("dingdan");
				// An empty cursor skips the loop, leaving list empty and making code 2 show the
				// empty panel.
				if(cur.moveToFirst()){
					do{
						HotelOrderBean hob = new HotelOrderBean();
						hob.id = cur.getString(0);
						hob.name = cur.getString(1);
						hob.mobile = cur.getString(2);
						hob.email = cur.getString(3);
						hob.other = cur.getString(4);
						hob.startDate = cur.getString(5);
						hob.endDate = cur.getString(6);
						hob.cityName = cur.getString(7);
						hob.hotelName = cur.getString(8);
						hob.hotelAddress = cur.getString(9);
						hob.roomName = cur.getString(10);
						hob.roomNumber = cur.getString(11);
						hob.orderId = cur.getString(12);
						hob.cityId = cur.getString(13);
						hob.hotelId = cur.getString(14);
						hob.roomId = cur.getString(15);
						list.add(hob);
					}while (cur.moveToNext());
				}
				db.close();
				
				Message msg2 = new Message();//页面数据处理完成后
				msg2.arg1 = 2;
				handler.sendMessage(msg2);
			}
		}.start();
	}
	
	/**
	 * Reads list directly, so it always reflects whatever list holds at draw time.
	 */
	class MyHotelHistoryAdapter extends BaseAdapter
	{
		LayoutInflater inflater;//用于加载列表项布局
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
		 * Reuses a row view when one is given and takes its TextViews from the Holder tag instead
		 * of looking them up again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			inflater = LayoutInflater.from(HotelOrderActivity.this);
			Holder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.hotel_order_item, null);
				holder = new Holder();
				
				holder.hotelName = (TextView)convertView.findViewById(R.id.hotel_order_item_hotelName_TextView);
				holder.name = (TextView)convertView.findViewById(R.id.hotel_order_item_peopleName_TextView);
				holder.date = (TextView)convertView.findViewById(R.id.hotel_order_item_date_TextView);
				holder.roomType = (TextView)convertView.findViewById(R.id.hotel_order_item_roomType_TextView);
				holder.hotelAddress = (TextView)convertView.findViewById(R.id.hotel_order_item_hotelAddress_TextView);
				holder.orderId = (TextView)convertView.findViewById(R.id.hotel_order_item_orderId_TextView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			HotelOrderBean hob = list.get(position);
			
			// Rows read like "[city]hotel", "name(mobile)", "start--end" and "room(2间)".
			holder.hotelName.setText("[" + hob.cityName + "]" + hob.hotelName);
			holder.name.setText(hob.name + "(" + hob.mobile + ")");
			holder.date.setText(hob.startDate + "--" +hob.endDate);
			holder.roomType.setText(hob.roomName +"(" + hob.roomNumber+"间)");
			holder.hotelAddress.setText(hob.hotelAddress);
			holder.orderId.setText(hob.orderId);
			
			return convertView;
		 }
	}
	
	/**
	 * Caches a row's six TextViews on the row view's tag.
	 */
	class Holder{
		TextView hotelName;
		TextView name;
		TextView date;
		TextView roomType;
		TextView hotelAddress;
		TextView orderId;
	}
	
	/**
	 * One order row, with fields in cursor column order; each defaults to "".
	 */
	class HotelOrderBean{
		public String id = "";
		public String name = "";
		public String mobile = "";
		public String email = "";
		public String other = "";
		public String startDate = "";
		public String endDate = "";
		public String cityName = "";
		public String hotelName = "";
		public String hotelAddress = "";
		public String roomName = "";
		public String roomNumber = "";
		public String orderId = "";
		public String cityId = "";
		public String hotelId = "";
		public String roomId = "";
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

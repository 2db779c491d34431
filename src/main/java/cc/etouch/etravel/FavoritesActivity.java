/*
 * Lists the user's saved favorites (train lines, train ticket searches, flights and hotels) and
 * opens the matching detail screen on a tap. readFormDb fills favoriteList on a worker thread and
 * posts messages 1 and 2 to handler, which shows a progress dialog, then installs
 * MyFavoriteAdapter and shows the empty-state view if no rows came back. A long press offers a
 * one-entry dialog that removes the row from favoriteList at once and deletes it from the database
 * on another thread, whose message 3 refreshes the list. The adapter and onListItemClick both
 * branch on each bean's flag: "line", "yupiao", "plane", and any other value is handled as a
 * hotel.
 */
package cc.etouch.etravel;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.common.Favorite_Bean;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.Flight_details_Activity;
import cc.etouch.etravel.flight.Flight_status_Activity;
import cc.etouch.etravel.flight.net.Flybean;
import cc.etouch.etravel.hotel.HotelDetailsActivity;
import cc.etouch.etravel.train.Train_LineDetailsActivity;
import cc.etouch.etravel.train.Train_YupiaoSearchResultActivity;
import cc.etouch.etravel.train.common.ListDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FavoritesActivity extends ListActivity {

	private MyFavoriteAdapter adapter;
	/**
	 * Type labels from a resource array; getView reads indexes 0 to 3, one per flag kind, so the
	 * array needs at least four entries.
	 */
	private String[] S_flag;
	/**
	 * Shared by the loader thread, the adapter and both click handlers; a list index is also the
	 * adapter position and item id.
	 */
	private ArrayList<Favorite_Bean> favoriteList=new ArrayList<Favorite_Bean>();
	private ViewGroup S_listNull;
	private Button B_listNull;
	private TextView T_listNull;
	/**
	 * Created when message 1 arrives and cancelled when message 2 arrives.
	 */
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		setTitle(R.string.favorite);
		// Loaded before Init starts the database read, so the labels exist when the adapter is
		// built.
		S_flag=getResources().getStringArray(R.array.favorite_flag);
		
		Init();
		MobclickAgent.onError(this);
	}

	public void Init(){
		S_listNull=(ViewGroup)findViewById(R.id.ScrollView01);
		// Stays hidden unless the load or a delete leaves zero rows.
		S_listNull.setVisibility(View.GONE);
		T_listNull=(TextView)findViewById(R.id.favorite_listNull_TextView);
		B_listNull=(Button)findViewById(R.id.favorite_listNull_Button);
		B_listNull.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty-state button just closes this screen and returns to the previous one.
				finish();
			}
		});
		readFormDb(this);
		getListView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				ArrayList<String> list=new ArrayList<String>();
				list.add("删除该项");
				final ListDialog ld=new ListDialog(FavoritesActivity.this);
				ld.setList(list, new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The database row id is read before removal, because removing shifts
						// every later entry down one index.
						int id=favoriteList.get(position).id;
						favoriteList.remove(position);
						// The list shrinks now, so the adapter is told now, before the next layout.
						adapter.notifyDataSetChanged();
						// The delete runs on its own thread; its message 3 refreshes the list
						// again and shows the empty-state view if this was the last row.
						deleteOneItem(FavoritesActivity.this, id);
						ld.cancel();
					}
					
				});
				ld.show();
				
				// Returning true consumes the long press, so onListItemClick is not also delivered
				// for it.
				return true;
			}
			
		});
		setTheme();
	}
	
	
	/**
	 * Takes the screen background from the theme package named in preferences and falls back to
	 * this app's own context on any exception. The drawable id comes from this app's R class, so a
	 * theme package must supply its background under the same id.
	 */
	public void setTheme(){
		Context friendcontext;
		try {
			friendcontext = createPackageContext(myPreferences.getInstance(this).getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;
		}
		
		ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Favorite_Bean fb=favoriteList.get(position);
		
		if(fb.flag.equals("line")){
			Intent in_line=new Intent(this,Train_LineDetailsActivity.class);
			in_line.putExtra("lineName",fb.lineOrhotelId);
			startActivity(in_line);
		}else if(fb.flag.equals("yupiao")){
			// A saved ticket search always runs for today's date; Calendar.MONTH is zero-based, so
			// January is sent as 0.
			Calendar cal = Calendar.getInstance();
			Intent in_yupiao=new Intent(this,Train_YupiaoSearchResultActivity.class);
			in_yupiao.putExtra("year", cal.get(Calendar.YEAR));
			in_yupiao.putExtra("month", cal.get(Calendar.MONTH));
			in_yupiao.putExtra("day", cal.get(Calendar.DAY_OF_MONTH));
			in_yupiao.putExtra("startStation", fb.start);
			in_yupiao.putExtra("endStation", fb.end);
			in_yupiao.putExtra("lineId", fb.lineOrhotelId);
			in_yupiao.putExtra("type", "1");
			startActivity(in_yupiao);
		}else if(fb.flag.equals("plane")){
			Intent in = new Intent(this,
					Flight_details_Activity.class);
			
			// aTime selects the target screen: any value other than this marker opens flight
			// details from the stored fields, while the marker means jixing holds a serialized
			// Flybean that is parsed to open the flight status screen.
			if(!fb.aTime.equals("#1FKING8#")){
				in.putExtra("startCityName",fb.start);
				in.putExtra("endCityName", fb.end);
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式

				// The flight date is always today, formatted with the yyyy-MM-dd pattern.
				in.putExtra("date", df.format(cal.getTime()));
				in.putExtra("start_city_code", fb.startCityCode);
				in.putExtra("arrive_city_code", fb.endCityCode);
				
				in.putExtra("plane",fb.lineOrhotelId);//航班号
				in.putExtra("planeCompany", fb.planeCompany);//航空公司
				in.putExtra("startDp",fb.dpName);//出发机场
				in.putExtra("endAp", fb.apName);
				in.putExtra("Dplocal",fb.dLocal);//出发航站楼
				in.putExtra("Aplocal", fb.aLocal);
				in.putExtra("dTime",fb.dTime);//起飞时间
				in.putExtra("aTime", fb.aTime);
				
				in.putExtra("jixing",fb.jixing);//机型
				startActivity(in);
			}else{
				Flybean bean=(Flybean) new Flybean().stringToBean(fb.jixing);
				Intent in1=new Intent(this,Flight_status_Activity.class);
				in1.putExtra("fafrom", bean.getStartplace());
				in1.putExtra("fato", bean.getEndplace());
				in1.putExtra("nums", bean.getFlyid());
				startActivity(in1);
			}
		}else {
			// In this branch start and end carry the stay's start and end dates, and lineOrhotelId
			// carries the hotel id.
			Intent in_hotel=new Intent(this,HotelDetailsActivity.class);
			in_hotel.putExtra("cityid",fb.cityId);
			in_hotel.putExtra("hotelid",fb.lineOrhotelId);
			in_hotel.putExtra("startDate",fb.start);
			in_hotel.putExtra("endDate",fb.end);
			startActivity(in_hotel);
		}
		
	}

	class MyFavoriteAdapter extends BaseAdapter{
		LayoutInflater inflater;
		@Override
		public int getCount() {
			return favoriteList.size();
		}

		@Override
		public Object getItem(int position) {
			return favoriteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the list position, not the database row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			inflater=LayoutInflater.from(FavoritesActivity.this);
			Holder holder;
			// Rows are inflated only when no recycled view is offered; their three TextViews are
			// cached in the view's tag so recycled rows skip findViewById.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.favorite_item, null);
				holder=new Holder();
				holder.title=(TextView) convertView.findViewById(R.id.favorite_item_title_TextView);
				holder.flag=(TextView) convertView.findViewById(R.id.favorite_item_flag_TextView);
				holder.note=(TextView) convertView.findViewById(R.id.favorite_item_note_TextView);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			Favorite_Bean fb=favoriteList.get(position);
			if(fb.flag.equals("line")){
				holder.title.setText(fb.lineOrhotelId);
				holder.flag.setText(S_flag[0]);
				holder.note.setText(fb.note);
			}else if(fb.flag.equals("yupiao")){
				// For example start "A", end "B" and id "K1" give the title "A-->B(K1)".
				holder.title.setText(fb.start+"-->"+fb.end+"("+fb.lineOrhotelId+")");
				holder.flag.setText(S_flag[1]);
				holder.note.setText(fb.note);
			}else if(fb.flag.equals("plane")){
				holder.title.setText(fb.lineOrhotelId);
				holder.flag.setText(S_flag[2]);
				holder.note.setText(fb.note);
			}else{
				// Hotels show their name as the title, since lineOrhotelId holds only the hotel
				// id.
				holder.title.setText(fb.hotelName);
				holder.flag.setText(S_flag[3]);
				holder.note.setText(fb.note);
			}
			return convertView;
		}
		
	}
	
	class Holder{
		TextView title;
		TextView flag;
		TextView note;
	}
	/* 数据库操作代码 */
	public void readFormDb(final Context ctx){
		new Thread(){

			@Override
			public void run() {
				Message msg1=new Message();
				msg1.arg1=1;
				// Sent before the database is opened, so the dialog is up while the query runs.
				handler.sendMessage(msg1);
				HistoryDbManager db=new HistoryDbManager(ctx);
				db.open();
				Cursor cur=db.getFavorite();
				// On an empty cursor moveToFirst returns false, the loop is skipped, and message 2
				// still arrives with an empty list.
				if(cur.moveToFirst()){
					do{
						Favorite_Bean fb=new Favorite_Bean();
						fb.id=cur.getInt(0);
						fb.start=cur.getString(1);
						fb.end=cur.getString(2);
						fb.lineOrhotelId=cur.getString(3);
						fb.hotelName=cur.getString(4);
						fb.cityId=cur.getString(5);
						fb.planeCompany=cur.getString(6);
						fb.startCityCode=cur.getString(7);
						fb.endCityCode=cur.getString(8);
						fb.dpName=cur.getString(9);
						fb.apName=cur.getString(10);
						fb.dLocal=cur.getString(11);
						fb.aLocal=cur.getString(12);
						fb.dTime=cur.getString(13);
						fb.aTime=cur.getString(14);
						fb.jixing=cur.getString(15);
						fb.note=cur.getString(16);
						fb.flag=cur.getString(17);
						favoriteList.add(fb);
					}while(cur.moveToNext());
				}
				cur.close();
				db.close();
				Message msg2=new Message();
				msg2.arg1=2;
				handler.sendMessage(msg2);
			}
			
		}.start();
	};
	
	public void deleteOneItem(final Context ctx,final int rowId){
		new Thread(){

			@Override
			public void run() {
				HistoryDbManager db=new HistoryDbManager(ctx);
				db.open();
				// Deletes by database row id, not by list position.
				db.deleteFromFavorite(rowId);
				db.close();
				Message msg=new Message();
				msg.arg1=3;
				handler.sendMessage(msg);
			}
			
		}.start();
	}
	
	
	/**
	 * Built during field initialization on the UI thread, so handleMessage runs there; arg1
	 * selects the action: 1 shows the dialog, 2 installs the adapter after loading, 3 refreshes
	 * after a delete.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 1: 
				pdialog = new ProgressDialog(FavoritesActivity.this);     
				pdialog.setMessage(getResources().getString(R.string.searching));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				adapter=new MyFavoriteAdapter();
				setListAdapter(adapter);
				if(favoriteList.size()<1){
					S_listNull.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				adapter.notifyDataSetChanged();
				// The row was already removed in the long-press handler, so this mainly shows the
				// empty-state view once the last favorite is gone.
				if(favoriteList.size()<1){
					S_listNull.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		
	};
	
	
	/* 数据库操作代码 完毕 */
}

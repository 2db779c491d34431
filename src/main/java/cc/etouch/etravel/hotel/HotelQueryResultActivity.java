/*
 * Shows hotel search results one page at a time. onCreate reads the search criteria from the
 * launching Intent and URL-encodes the keyword and location; Init then wires the buttons and
 * starts the first query. Each query runs on its own thread, which parses the result through
 * QueryResult_sax and posts messages to handler. On the UI thread, handler then replaces
 * list_result, the page count and the adapter. After a page arrives, a second thread may cache
 * each hotel picture on external storage, and the adapter's rows load those cached files. The
 * query thread reads I_nowPage and I_sortType, so they must be set before getQueryResult is
 * called.
 */
package cc.etouch.etravel.hotel;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.CheckNet;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.hotel.net.QueryResult_Bean;
import cc.etouch.etravel.hotel.net.QueryResult_sax;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HotelQueryResultActivity extends ListActivity {
	/**
	 * Replaced whole by handler case 2, not edited in place; the adapter, the item click and the
	 * image thread all index into whichever list is current.
	 */
	private ArrayList<QueryResult_Bean>	list_result = new ArrayList<QueryResult_Bean>();
	private ProgressDialog 		pdialog;
	private Button 				B_prePage,B_nextPage,B_sort,B_listNull;
	private TextView 			T_page,T_listNull;
	private LinearLayout 		L_listNull;
	private MyHotelAdapter 		adapter;
	
	/**
	 * Filled from the Intent extras in onCreate and appended to the query string by
	 * getQueryResult.
	 */
	private String S_cityId="",S_startDate="",S_endDate="";
	private String S_minPrice="",S_maxPrice="",S_keyWords="",S_location="",S_star="";
	/**
	 * Sort labels: index i stands for sort type i+1, which is the value the dialog keeps and the
	 * query sends.
	 */
	private String[] S_sort;
	
	/**
	 * Starts at 1, so the next-page button does nothing until a result sets the real count from
	 * arg2.
	 */
	private int I_totlePage = 1;	//搜索结果总页数
	private int I_nowPage = 1;		//当前显示的页
	private int I_sortType = 1;		//排序类型
	
    /**
     * Runs on the main thread. Worker threads post here, and arg1 picks the step: 1 shows the
     * progress dialog, 2 shows new results, 3 refreshes after an image download, and 404 reports
     * no network or a failed search.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.arg1){
            case 1:
            	// A dialog left over from an earlier query is cancelled first, so repeated queries
            	// do not stack dialogs.
            	if(pdialog!=null){pdialog.cancel();}
            	pdialog = new ProgressDialog(HotelQueryResultActivity.this); 
        		pdialog.setMessage(getResources().getString(R.string.searching));    
        		pdialog.show();	
            	break;
            case 2:
            	pdialog.cancel();
            	L_listNull.setVisibility(View.GONE);

            	// A new adapter is set because list_result is replaced here with the worker
            	// thread's new list, not just its contents.
            	list_result = (ArrayList<QueryResult_Bean>)msg.obj;
            	I_totlePage = msg.arg2;
            	adapter = new MyHotelAdapter();
            	setListAdapter(adapter);
            	
            	// For example, page 2 of 7 is shown as 2/7.
            	T_page.setText(I_nowPage+"/"+I_totlePage);
            	// An empty page shows the empty-result panel, whose button closes the activity.
            	if(list_result.size()<1){L_listNull.setVisibility(View.VISIBLE);}
            	
	            // Pictures are downloaded only when the preference allows; otherwise the rows show
	            // only files already in the cache.
	            if(myPreferences.getInstance(HotelQueryResultActivity.this).getIsLoadPic()){
	        		ImageDownloader();
	        	}
            	break;
            case 3:
            	adapter.notifyDataSetChanged();
            	break;
            case 404:
            	// Also reached when parsing returned no list; the dialog's button closes the
            	// activity.
            	pdialog.cancel();
            	
            	new AlertDialog.Builder(HotelQueryResultActivity.this)
    			.setTitle(R.string.notice)
    			.setMessage(R.string.notice_content)
    			.setPositiveButton(R.string.complete,new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			})
    			.show();
            	break;
            }
        }
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hotel_query_result);
        setTitle(R.string.hotel);
        
        S_sort = getResources().getStringArray(R.array.hotel_sort);
        
        S_cityId = getIntent().getStringExtra("cityId");
        S_startDate = getIntent().getStringExtra("startDate");
        S_endDate = getIntent().getStringExtra("endDate");
        
        S_minPrice = getIntent().getStringExtra("minPrice");
        S_maxPrice = getIntent().getStringExtra("maxPrice");
        S_keyWords = getIntent().getStringExtra("keyWords");
        S_star = getIntent().getStringExtra("star");
        S_location = getIntent().getStringExtra("location");
        // Only the keyword and location are encoded; the other extras are appended as received. If
        // encoding throws, the values stay as received.
        try {
			S_keyWords = URLEncoder.encode(S_keyWords, "utf-8");
			S_location = URLEncoder.encode(S_location, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        // An adapter over the still-empty list is set so the list has one before the first result
        // arrives.
        adapter = new MyHotelAdapter();
        setListAdapter(adapter);

        Init();
        
    }
    
	/**
	 * Must run after setContentView, because it looks up views; it starts the first query with
	 * page 1 and sort type 1.
	 */
	public void Init(){
		B_prePage = (Button)findViewById(R.id.hotel_query_result_prePage_Button);
		B_nextPage = (Button)findViewById(R.id.hotel_query_result_nextPage_Button);
		B_sort = (Button)findViewById(R.id.hotel_query_result_sort_Button);
		B_prePage.setOnClickListener(onClick());
		B_nextPage.setOnClickListener(onClick());
		B_sort.setOnClickListener(onClick());
		
		T_page = (TextView)findViewById(R.id.hotel_query_result_page_TextView);
		
		L_listNull = (LinearLayout)findViewById(R.id.hotel_query_result_listNull_LinearLayout);
		L_listNull.setVisibility(View.GONE);
		T_listNull = (TextView)findViewById(R.id.hotel_query_result_listNull_TextView);
		B_listNull = (Button)findViewById(R.id.hotel_query_result_listNull_Button);
		B_listNull.setOnClickListener(onClick());

		getQueryResult(this);
		
		setTheme();
	}
	
	/**
	 * Looks up the background in the package named by the theme preference. If
	 * createPackageContext throws, this activity's own resources are used instead. The same
	 * R.drawable id is resolved against the chosen package's resources.
	 */
	public void setTheme(){
    	myPreferences p = myPreferences.getInstance(this);
		Context friendcontext = null;
		try
		{
			friendcontext = createPackageContext(p.getTheme(),
					Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (Exception e)
		{
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
    }
	
	/**
	 * Returns a new listener on each call. Each listener dispatches on the clicked view's id.
	 */
	public View.OnClickListener onClick(){
		return new View.OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.hotel_query_result_prePage_Button:
					// Paging stays within 1 to I_totlePage. The page number changes before the
					// query thread reads it.
					if(I_nowPage>1){
						I_nowPage--;
						getQueryResult(HotelQueryResultActivity.this);
					}
					break;
				case R.id.hotel_query_result_nextPage_Button:
					if(I_nowPage<I_totlePage){
						I_nowPage++;
						getQueryResult(HotelQueryResultActivity.this);
					}
					
					break;
				case R.id.hotel_query_result_sort_Button:
					/*
					 * 排序界面
					 */
					new AlertDialog.Builder(HotelQueryResultActivity.this)
					.setSingleChoiceItems(S_sort, I_sortType-1, 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which) {
								// which is zero-based, so choosing the second label gives sort
								// type 2. Picking the current sort only closes the dialog; a new
								// sort restarts at page 1.
								if(I_sortType!=(which+1)){
									I_sortType = which+1;
									I_nowPage = 1;
									
									B_sort.setText(S_sort[which]);
									getQueryResult(HotelQueryResultActivity.this);
								}
								dialog.cancel();
							}
						}
					)
					.show();
					break;
				case R.id.hotel_query_result_listNull_Button:
					finish();
					break;
				}
			}
		};
	}
	
    /**
     * Message 1 is sent first so the progress dialog appears. Then either 404 follows when there
     * is no network, or the parse result follows. Page, sort and criteria fields are read when the
     * worker thread builds the query string.
     */
    public void getQueryResult(final Context ctx){
    	new Thread(){
    		public void run() {
    			Message msg1 = new Message();
    			msg1.arg1 = 1;
    			handler.sendMessage(msg1);
    			
    			if(!CheckNet.isNetworkAvailable(ctx)){
    				Message msg404 = new Message();
    				msg404.arg1 = 404;
    				handler.sendMessage(msg404);
    			}else{
    				// The query string carries the page, sort type, city, price range, encoded
    				// keyword, star and encoded location; bid is fixed at 0.
    				String url_str = "http://un.zhuna.cn/api/utf-8/search.asp?u=YOUR_USER_ID&m=YOUR_API_KEY&pg=" 
	    				+I_nowPage
	    				+"&Px="
	    				+I_sortType
	    				+"&cityid="
	    				+S_cityId
	    				+"&minjiage="
	    				+S_minPrice
	    				+"&maxprice="
	    				+S_maxPrice
	    				+"&hn="
	    				+S_keyWords
	    				+"&bid=0&rank="
	    				+S_star
	    				+"&key="
	    				+S_location;
		    		
					QueryResult_sax qrs = new QueryResult_sax(ctx);
					qrs.parserXml(url_str);
					// The list and page count go to the UI thread in message 2, which sets them.
					// A search that failed is told as 404.
					Message msg2 = new Message();
					msg2.arg1 = qrs.getQueryResult()==null ? 404 : 2;
					msg2.obj = qrs.getQueryResult();
					msg2.arg2 = qrs.getTotlePage();
					handler.sendMessage(msg2);
    			}
    		}
    	}.start();
	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);

    	Intent in = new Intent(this,HotelDetailsActivity.class);
    	in.putExtra("cityid", list_result.get(position).hotel_cityId);
    	in.putExtra("hotelid", list_result.get(position).hotel_ID);
    	in.putExtra("startDate", S_startDate);
    	in.putExtra("endDate", S_endDate);
    	startActivity(in);
    }
    
    /**
     * On a background thread, walks list_result and downloads each picture that is not yet cached.
     * Each file is named after the last path segment of its URL, so a URL ending in /pics/123.jpg
     * is saved as 123.jpg.
     */
    private void ImageDownloader(){
    	new Thread(){
			public void run() {
				for (int i = 0; i < list_result.size(); i++) {
					String url = list_result.get(i).hotel_Picture;
					File cacheFile = null;
					BufferedOutputStream out = null;
					InputStream is = null;
					try {
						// The directory is created on demand. If it cannot be created, opening the
						// file throws and the catch below handles it.
						File cacheDir=new File("/sdcard/etouch/etravel/.temp/");
			            if(!cacheDir.exists()){
			               cacheDir.mkdirs();
			            }
			            
						cacheFile = new File("/sdcard/etouch/etravel/.temp/"+url.substring(url.lastIndexOf("/")+1,url.length()));
						if(cacheFile.exists()){
							// already cached: skip without refreshing the list
							continue;
						}
						// The output file is opened before connecting, so a connection failure
						// leaves an empty file, which the catch deletes.
						out = new BufferedOutputStream(new FileOutputStream(cacheFile));
						URL imgUrl = new URL(url);
						URLConnection conn = imgUrl.openConnection();
						conn.connect();
						is = conn.getInputStream();
						// Copies in 128-byte chunks until read returns -1 at the end of the
						// stream.
						byte[] bytes = new byte[128];
						int length=0;
						while((length=is.read(bytes))!=-1){
							out.write(bytes, 0, length);
						}
						out.close();
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed download leaves no part file behind, so it is fetched again next time.
						try {
							if(out!=null){out.close();}
							if(is!=null){is.close();}
						} catch (Exception e1) {
						}
						if(cacheFile!=null){cacheFile.delete();}
					}

	                // Sent after each picture that was downloaded or failed, so the list redraws
	                // and its rows re-read their cache files.
	                Message msg3 = new Message();
	                msg3.arg1 = 3;
	                handler.sendMessage(msg3);
				}
			}
		}.start();
	}
    
    /*************数据列表*****************/
    class MyHotelAdapter extends BaseAdapter{
    	LayoutInflater inflater;
		public int getCount() {
			return list_result.size();
		}

		/**
		 * Returns null; item clicks read list_result by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its Holder when the list supplies one, so findViewById runs only
		 * for newly inflated rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater= LayoutInflater.from(HotelQueryResultActivity.this);
			Holder holder;
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.hotel_query_result_item, null);
				holder = new Holder();
				holder.picture = (ImageView)convertView.findViewById(R.id.hotel_query_result_item_ImageView);	//图片
				holder.name = (TextView)convertView.findViewById(R.id.hotel_query_result_item_Name_TextView);	//名字
				holder.address = (TextView)convertView.findViewById(R.id.hotel_query_result_item_address_TextView);	//地址
				holder.price = (TextView)convertView.findViewById(R.id.hotel_query_result_item_price_TextView);	//价格
				holder.star = (RatingBar)convertView.findViewById(R.id.hotel_query_result_item_RatingBar);	//星级
				
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			//读取数据
			QueryResult_Bean qrb = list_result.get(position);
			holder.name.setText(qrb.hotel_Name);
			
			String str = qrb.hotel_Address;
			// A second line is added only when hotel_juli_distance is non-empty. It is formatted
			// from hotel_juli_name and hotel_juli_distance.
			if(!qrb.hotel_juli_distance.equals("")){
				str += "\n"+getResources().getString(R.string.hotel_search_result_juli,qrb.hotel_juli_name,qrb.hotel_juli_distance);
			}
			holder.address.setText(str);
			
			// A price of "0" shows a fixed full-house label instead of an amount.
			if(qrb.hotel_price.equals("0")){
				holder.price.setText("满房");
			}else{
				holder.price.setText("￥"+qrb.hotel_price);
			}

			holder.star.setMax(5);
			// hotel_Xingji is shown on a bar with a maximum of 5.
			holder.star.setRating(qrb.hotel_Xingji);
			
			// Uses the same file-name rule as ImageDownloader, so the row points at the cached
			// picture. A row whose file arrives later is redrawn by message 3.
			String path = "/sdcard/etouch/etravel/.temp/"+qrb.hotel_Picture.substring(qrb.hotel_Picture.lastIndexOf("/")+1,qrb.hotel_Picture.length());
			holder.picture.setImageURI(Uri.parse(path));
			
			return convertView;
		}
    }
    
    /**
     * Holds a row's child views, stored in the row's tag so reused rows skip the lookups.
     */
    class Holder{
    	ImageView picture;
    	TextView name;
    	TextView address;
    	TextView price;
    	RatingBar star;
    }
    
    @Override
	protected void onResume() {
		// Reports resume and pause to MobclickAgent alongside the activity lifecycle.
		MobclickAgent.onResume(this);
		super.onResume();
	}
    
    @Override    
    /**
     * 在页面暂停时调用此函数    
     */    
    protected void onPause() {    
        super.onPause();    
        MobclickAgent.onPause(this);    
    }
}

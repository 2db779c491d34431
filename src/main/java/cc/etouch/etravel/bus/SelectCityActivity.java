/*
 * Shows provinces and their cities in an expandable list and returns the chosen city to the
 * calling activity. Citylist_sax builds the province list on a worker thread, from getBusCity on
 * start or getListFromNet when the refresh menu item is chosen. The list is handed to the UI
 * thread in message 12, which replaces myList and builds a new adapter. Choosing a city stores its
 * name and code in preferences and returns name, code and dbPath with RESULT_OK. Cities with a
 * non-empty dbPath get an icon that downloads that URL on another thread, reporting progress
 * through messages 1 to 4 and the two shared size fields.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.CityBean;
import cc.etouch.etravel.bus.common.Citylist_sax;
import cc.etouch.etravel.bus.common.ProvinceBean;
import cc.etouch.etravel.bus.common.myPreferences;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myProgressDialog;
import cc.etouch.etravel.manager.NetManager;

import com.mobclick.android.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SelectCityActivity extends Activity {
	
	private ArrayList<ProvinceBean> myList = new ArrayList<ProvinceBean>();
	private myAdapter adapter;
	private ExpandableListView exlist;
	private myProgressDialog mypDialog;
	ProgressDialog pdialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_selectcity);
        
        exlist = (ExpandableListView)this.findViewById(R.id.ExpandableListView01);
	    // Passing false loads through getBusCity rather than the network.
	    initXmlfile(this,false);
	    setTheme();
	    
	    exlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
	    	public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The positions index myList, the same list the current adapter reads, so the
				// child found here is the row that was tapped.
				CityBean cb = myList.get(groupPosition).citylist.get(childPosition);
				myPreferences.getInstance(SelectCityActivity.this).setNowCityName(cb.S_name);
				// S_code is what gets stored through setNowCityUrl, next to the city name.
				myPreferences.getInstance(SelectCityActivity.this).setNowCityUrl(cb.S_code);
				Intent in = new Intent();
				in.putExtra("name", cb.S_name);
				in.putExtra("code", cb.S_code);
				in.putExtra("dbPath", cb.S_dbPath);
				SelectCityActivity.this.setResult(RESULT_OK, in);
				SelectCityActivity.this.finish();
				// Returning false leaves the click unconsumed; the activity is already finishing
				// with its result set.
				return false;
			}
	    });
    }
    
	public void setTheme(){
		cc.etouch.etravel.common.myPreferences p = cc.etouch.etravel.common.myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = this.createPackageContext((p.getTheme()),Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			// A theme package that cannot be opened leaves this app's own background drawable in
			// use.
			friendcontext = this;
		}
		ViewGroup parent=(ViewGroup)this.findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));	
	}
    
	/**
	 * Codes 1 to 4 drive the download dialog and codes 11 and 12 the city-loading dialog. Each
	 * worker sends its codes in order, so the dialog a later code uses was already created by the
	 * earlier one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 添加一个等待框过渡性体验
				mypDialog = new myProgressDialog(SelectCityActivity.this);
				mypDialog.show();
				break;
			case 2:
				// These fields are written by the download thread, so the values read here may
				// already be past the chunk that posted this message.
				mypDialog.setProgress(Download_nowSize,Download_totleSize);
				break;
			case 3:
				mypDialog.cancel();
				Toast.makeText(SelectCityActivity.this, "下载完毕", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mypDialog.cancel();
				Toast.makeText(SelectCityActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				pdialog = new ProgressDialog(SelectCityActivity.this);
				pdialog.setTitle("请稍后");
				pdialog.setMessage("正在加载城市...");
				pdialog.show();
				break;
			case 12:
				pdialog.cancel();
				// The worker's list replaces myList here on the UI thread, and the adapter built
				// next reads it.
				myList = (ArrayList<ProvinceBean>) msg.obj;
				adapter = new myAdapter();
				exlist.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}
	};
    
    private void initXmlfile(final Context ctx,final boolean isRefresh){
    	new Thread(){
			@Override
			public void run() {
				handler.sendEmptyMessage(11);
				Citylist_sax cs = new Citylist_sax();
				ArrayList<ProvinceBean> list;
				if(!isRefresh){
					list = cs.getBusCity(ctx);
				}else{
					list = cs.getListFromNet(ctx);
				}
				// The list travels in msg.obj, so the worker never assigns myList itself.
				handler.sendMessage(handler.obtainMessage(12, list));
			}
    	}.start();
    }
    
	/**
	 * Both sizes are reset at the start of every download; the total is then replaced by the
	 * response's content length, which is -1 when the server does not report one.
	 */
	private int  Download_totleSize=1;
	private int  Download_nowSize=0;
    private void getRemoteFile(final String strUrl,final String fileName){
    	new Thread(){
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				Download_totleSize=1;
				Download_nowSize=0;
				
				// Bytes go to a ".temp" file first and the final name is given only after the
				// whole body has been written.
				File file=new File(fileName+".temp");
				File parent=file.getParentFile();
		    	if(!parent.exists())parent.mkdirs();
				HttpURLConnection conn=null;
				DataInputStream input=null;
				DataOutputStream output=null;
				try{
					conn=NetManager.getInstance(SelectCityActivity.this).getURLConnection(strUrl);
					Download_totleSize=conn.getContentLength();
					input=new DataInputStream(conn.getInputStream());
					output=new DataOutputStream(new FileOutputStream(file));
					// Each read posts one message 2, so a 1024-byte body posts at least four
					// progress updates, and more if a read returns fewer than 256 bytes.
					byte buffer[] = new byte[256];
					int count=0;
					// The loop ends when read returns -1 at end of stream.
					while((count=input.read(buffer))>0){
						Download_nowSize=Download_nowSize+count;
						output.write(buffer,0,count);
						handler.sendEmptyMessage(2);
					}
					output.close();
					input.close();
					File fin = new File(fileName);
					file.renameTo(fin);
				} catch(Exception e){
					// On any failure the streams and the connection are closed and the partial temp
					// file is removed. Message 4 then closes the dialog with "下载失败" instead of
					// "下载完毕".
					try{
						if(output!=null)output.close();
						if(input!=null)input.close();
					}catch(Exception e1){}
					if(conn!=null)conn.disconnect();
					if(file.exists())file.delete();
					handler.sendEmptyMessage(4);
					return;
				}
				// Reached only when the whole try block finished, so the success toast never
				// follows message 4.
				handler.sendEmptyMessage(3);
			}
    	}.start();
    }

    
    class Holder_pro{
    	TextView pro;
    }
    
    class Holder_city{
    	TextView Name;
    	TextView content;
    	ImageView img;
    }
    
    /**
     * Every method reads myList when it is called; message 12 replaces myList and then builds a
     * new adapter, which keeps groups and children in step with the new data.
     */
    class myAdapter extends BaseExpandableListAdapter{
    	LayoutInflater inflater;
    	Holder_city hc;
    	Holder_pro hp;
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return myList.get(groupPosition).citylist.get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(SelectCityActivity.this);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.bus_selectcity_item_city, null);
				hc = new Holder_city();
				hc.Name = (TextView)convertView.findViewById(R.id.TextView01);
				hc.content = (TextView)convertView.findViewById(R.id.TextView02);
				hc.img = (ImageView)convertView.findViewById(R.id.ImageView01);
				convertView.setTag(hc);
			}else{
				hc = (Holder_city)convertView.getTag();
			}
			
			// Declared final so the icon's click listener and dialog can use this city after
			// getChildView returns.
			final CityBean cb = myList.get(groupPosition).citylist.get(childPosition);
			hc.Name.setText(cb.S_name);
			hc.content.setText(cb.S_content);
			// Recycled rows may come from a city with an icon, so the else branch must hide it
			// again; the listener is replaced on every bind so it refers to this row's city.
			if(!cb.S_dbPath.equals("")){
				hc.img.setVisibility(View.VISIBLE);
				hc.img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(SelectCityActivity.this)
						.setTitle(R.string.notice)
						.setMessage(getResources().getString(R.string.bus_download_autoComplete_notice,cb.S_name))
						.setPositiveButton(R.string.bus_download,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The file is named from the city code, so a city with
										// S_code "21" is saved as city21.db under
										// GloableData.busDbDir.
										getRemoteFile(cb.S_dbPath,GloableData.busDbDir+"city"+cb.S_code+".db");
									}
								}).setNegativeButton(R.string.bus_cancel,null).show();
					}
				});
			}else{
				hc.img.setVisibility(View.GONE);
			}
			return convertView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return myList.get(groupPosition).citylist.size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return myList.get(groupPosition);
		}
		@Override
		public int getGroupCount() {
			return myList.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(SelectCityActivity.this);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.bus_selectcity_item_province, null);
				hp = new Holder_pro();
				hp.pro = (TextView)convertView.findViewById(R.id.TextView01);
				convertView.setTag(hp);
			}else{
				hp = (Holder_pro)convertView.getTag();
			}
			hp.pro.setText(myList.get(groupPosition).provinceName);
			return convertView;
		}
		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when a refresh replaces myList, so they are
			// not declared stable.
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
    }
    
	/****** Set up menu ********/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/** 利用MenuInflater实例化Menu，第一个参数为布局文件，第二个为目标Menu对象 */
		this.getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.refresh_item:
				// Refreshing reloads from the network; message 12 then swaps in the new list and a
				// fresh adapter.
				initXmlfile(this,true);
				break;
			}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
    @Override
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
    @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // A load or download still running when the screen goes must not leave its dialog behind.
	    if (pdialog != null) {
	      pdialog.dismiss();
	    }
	    if (mypDialog != null) {
	      mypDialog.dismiss();
	    }
	}
}

/*
 * Lists the train lines that match the name passed in the "lineName" extra. Line_search queries
 * the train database on a worker thread and keeps one Train_Line_Title_Bean per run of rows that
 * share a line id. It then reports to handler on the main thread through msg.arg1: 1 shows a
 * progress dialog, 2 binds the adapter and sets the title or the empty panel, and ERR reports the
 * failure, deletes the database file and closes the screen. The list field is shared: the worker
 * fills it, and the adapter and click handler read it after message 2. Tapping a row opens
 * Train_LineDetailsActivity for that line.
 */
package cc.etouch.etravel.train;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_Line_Title_Bean;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class Train_LineActivity extends ListActivity{
	private ProgressDialog pdialog;
	private TextView T_title,T_listNull;
	private LinearLayout L_listNull;
	private Button B_listNull;
	private MyLineAdapter myAdapter;
	
	private String S_lineName="";
	
	/**
	 * A message code kept apart from 1, which shows the dialog, and 2, which shows the results.
	 */
	private final int ERR=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_line);
		setTitle(R.string.train_search_line);
		S_lineName=this.getIntent().getStringExtra("lineName");
		Init();
	}
	
	public void Init(){
		T_title=(TextView)findViewById(R.id.train_line_title_TextView);
		L_listNull=(LinearLayout)findViewById(R.id.train_Line_listNull_LinearLayout);
		L_listNull.setVisibility(View.GONE);
		T_listNull=(TextView)findViewById(R.id.train_Line_listNull_TextView);
		B_listNull=(Button)findViewById(R.id.train_Line_listNull_Button);
		B_listNull.setOnClickListener(onClick());
		
		Line_search(S_lineName);
		setTheme();
	}
	public void setTheme() {
		Context friendcontext;
		myPreferences p=myPreferences.getInstance(this);
		try {
			friendcontext = this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;
		}
		ViewGroup parent =(ViewGroup)findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	/**
	 * Handles only the empty-result button, which closes this screen; clicks from other ids fall
	 * through the switch.
	 */
	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.train_Line_listNull_Button:
					Train_LineActivity.this.finish();
					break;
				}
			}
		};
	}
	
	/*******************************************线路查询**********************************************************/
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The worker always sends 1 before 2 or ERR, and the handler runs messages in order,
			// so pdialog exists before it is cancelled.
			switch (msg.arg1) {
			case 1:
				pdialog=new ProgressDialog(Train_LineActivity.this);
				pdialog.setMessage(getResources().getString(R.string.ss_loading));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				myAdapter=new MyLineAdapter();
				setListAdapter(myAdapter);
				// With no matches the search term is shown in both the title and the empty panel;
				// otherwise the title is formatted with the count, for example 4 for four lines.
				if (list.size()< 1) {
					T_title.setText(getResources().getString(R.string.train_line_title_null, S_lineName));
					L_listNull.setVisibility(View.VISIBLE);
					T_listNull.setText(getResources().getString(R.string.train_Line_listNull, S_lineName));
				}else{
					T_title.setText(getResources().getString(R.string.train_line_title,list.size()));
				}
				break;
			case ERR:
				pdialog.cancel();
				Util.setToast(Train_LineActivity.this, R.string.train_err);
				//删除有可能被破坏的车次数据
				new File(GloableData.trainDbDir).delete();
				// Finishes after deleting the file so that no list is shown from a failed read.
				Train_LineActivity.this.finish();
				break;
			}
		}
		
	};
	private ArrayList<Train_Line_Title_Bean> list;
	public void Line_search(final String lineName){
		new Thread(){

			@Override
			public void run() {
				Message msg=new Message();
				msg.arg1=1;
				handler.sendMessage(msg);
				// A new list is assigned before the query, so the adapter only ever sees the list
				// from this search.
				list=new ArrayList<Train_Line_Title_Bean>();
				try {
					TrainDbManager db=new TrainDbManager();
					db.openDatabase();
					Cursor cur=db.Line_search_mohu(lineName);
					
					String pre_line_Id="";
					// An empty cursor skips the loop, leaves list empty and leads to the empty
					// panel in message 2.
					if(cur.moveToFirst()){
						do {
							String line_id=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.SLine_lineId));
							// Only the previous row is compared, so rows with ids K1, K1, T2, K1
							// give three beans, K1, T2 and K1, and only adjacent duplicates merge.
							if(!pre_line_Id.equals(line_id)){
								Train_Line_Title_Bean tltb=new Train_Line_Title_Bean();
								
								tltb.Line_Id=line_id;
								tltb.Type=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.SLine_type));
								tltb.FirstStation=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.SLine_startStation));
								tltb.LastStation=cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.SLine_endStation));
								
								list.add(tltb);
								pre_line_Id=line_id;
							}
						} while (cur.moveToNext());
					}
					cur.close();
					db.closeDataBase();
					
					Message msg1=new Message();
					msg1.arg1=2;
					handler.sendMessage(msg1);
				} catch (Exception e) {
					Message msg1=new Message();
					msg1.arg1=ERR;
					handler.sendMessage(msg1);
				}
			}
			
		}.start();
	}
	
	
	/** 线路查询 适配器*/
	class MyLineAdapter extends BaseAdapter{
		LayoutInflater inflater;
		Holder_title holder_title;
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li=LayoutInflater.from(Train_LineActivity.this);
			if(convertView==null){
				convertView=li.inflate(R.layout.train_line_title_item, null);
				
				holder_title=new Holder_title();
				
				holder_title.lineId=(TextView)convertView.findViewById(R.id.train_line_title_item_lineId_TextView);
				holder_title.type=(TextView)convertView.findViewById(R.id.train_line_title_item_type_TextView);
				holder_title.firstStation=(TextView)convertView.findViewById(R.id.train_line_title_item_firstStation_TextView);
				holder_title.lastStation=(TextView)convertView.findViewById(R.id.train_line_title_item_lastStation_TextView);

				convertView.setTag(holder_title);
			}else{
				// Reuses the Holder_title stored on the recycled row instead of looking the views
				// up again.
				holder_title=(Holder_title)convertView.getTag();
			}

			holder_title.lineId.setText(list.get(position).Line_Id);
			holder_title.type.setText(list.get(position).Type);
			holder_title.firstStation.setText(list.get(position).FirstStation);
			holder_title.lastStation.setText(list.get(position).LastStation);
			
			return convertView;
		}
		
	}
	class Holder_title{
		TextView lineId;
		TextView type;
		TextView firstStation;
		TextView lastStation;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes list directly, which holds because the adapter shows the same list
		// in the same order.
		Intent in_line=new Intent(this,Train_LineDetailsActivity.class);
		in_line.putExtra("lineName", list.get(position).Line_Id);
		in_line.putExtra("startStation", list.get(position).FirstStation);
		in_line.putExtra("endStation", list.get(position).LastStation);
		startActivity(in_line);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(Train_LineActivity.this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(Train_LineActivity.this);
	}
}

/*
 * Shows one flight's status, rebuilt by Flybean.stringToBean from the string in the intent's "msg"
 * extra, and lets the user share it or save it as a favorite. onCreate parses the bean and fills
 * six text views, and both buttons later read that same bean. Sharing builds a labelled multi-line
 * text and passes it to Util.Share. Saving asks for a note, writes the route, the serialized bean
 * and the note to the favorites table on a worker thread, and reports success or failure to the
 * UI-thread handler by message.
 */
package cc.etouch.etravel.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.net.Flybean;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

public class Flight_Status_details_Activity extends Activity implements
		View.OnClickListener {

	private TextView t_flyid;
	private TextView t_status;
	private TextView t_start_end;
	private TextView t_pstart_pend;
	private TextView t_rstart_rend;
	private TextView t_tower;

	private Button btn_share;
	private Button btn_favorite;
	
	private Flybean bean;
	
	
	private final int DB_RST = 1;
	private final int ERR = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.flightactivity_status_details);
		
		
		Intent in = getIntent();
		String msg = in.getStringExtra("msg");
		
		// Parsed once here; the text views below and both button actions all read this bean.
		bean = (Flybean)new Flybean().stringToBean(msg);
		
		t_flyid = (TextView) findViewById(R.id.flightactivity_status_flightNum_TextView);
		t_status = (TextView) findViewById(R.id.flightactivity_status_details_TextView);
		t_start_end = (TextView) findViewById(R.id.flightactivity_status_city_TextView06);
		t_pstart_pend = (TextView) findViewById(R.id.flightactivity_status_planetime_TextView);
		t_rstart_rend = (TextView) findViewById(R.id.flightactivity_status_realtime_TextView);
		t_tower = (TextView) findViewById(R.id.flightactivity_status_tower_TextView);
		
		t_flyid.setText(bean.getFlyid());
		t_status.setText(bean.getStatus());
		// On screen, tabs around the dashes keep start and end values on one line as pairs.
		t_start_end.setText(bean.getStartplace()+"\t--\t"+bean.getEndplace());
		t_pstart_pend.setText(bean.getPlanstarttime()+"\t--\t"+bean.getPlanendtime());
		t_rstart_rend.setText(bean.getRealstarttime()+"\t--\t"+bean.getRealendtime());
		t_tower.setText(bean.getTower());
		
		btn_share = (Button)findViewById(R.id.flight_details_share_Button);
		btn_favorite = (Button)findViewById(R.id.flight_details_favorite_Button);
		btn_share.setOnClickListener(this);
		btn_favorite.setOnClickListener(this);
		setTheme();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Uses the package named by myPreferences.getTheme for the background drawable, or this
	 * activity when creating that context throws.
	 */
	public void setTheme()
	{
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try
		{
			friendcontext = this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		}
		catch(Exception e)
		{
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	
	/**
	 * Created with the activity on the UI thread, so the worker in inertToFavorite shows its toast
	 * here: DB_RST for a stored favorite, ERR when anything threw.
	 */
	Handler handler = new Handler(){ 
	    public void handleMessage(Message msg) { 
	        switch(msg.what){ 
			case DB_RST: 
				Util.setToast(Flight_Status_details_Activity.this, R.string.favorite_success);
	             break;   
			case ERR:
				Util.setToast(Flight_Status_details_Activity.this, R.string.favorite_err);
				break;
			default:
				break;
	        } 
	        super.handleMessage(msg); 
	    } 
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.flight_details_share_Button:
			// Each line is a localized label from Util.getStr followed by the bean value, with
			// start and end joined by a single dash rather than the tabbed on-screen form; a fixed
			// tag line and a handle close the text.
			StringBuffer str = new StringBuffer();
			str.append(Util.getStr(this, R.string.flight_details_flightNum) + bean.getFlyid() + "\n");
			str.append(Util.getStr(this, R.string.flight_status_details) + bean.getStatus() + "\n");
			str.append(Util.getStr(this, R.string.flight_status_details_city) + bean.getStartplace() + "-" + bean.getEndplace() + "\n");
			str.append(Util.getStr(this, R.string.flight_status_details_plantime) 
					+ bean.getPlanstarttime() + "-" + bean.getPlanendtime() + "\n");
			str.append(Util.getStr(this, R.string.flight_status_details_realtime) 
					+ bean.getRealstarttime() + "-" + bean.getRealendtime() + "\n");
			str.append(Util.getStr(this, R.string.flight_status_details_tower) + bean.getTower() + "\n");
			str.append("#特价机票#\n");
			str.append("@sample_travel");
			
			Util.Share(this, str.toString());
			break;
		case R.id.flight_details_favorite_Button:
			// The note starts as start--end and is fully selected on focus, so typing replaces it.
			// It is trimmed before saving, and cancel saves nothing.
			final EditText edit = new EditText(this);
			edit.setSelectAllOnFocus(true);
			edit.setText(bean.getStartplace()+"--"+bean.getEndplace());
			new AlertDialog.Builder(this)
			.setTitle(R.string.addnote)
			.setView(edit)
			.setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					inertToFavorite(Flight_Status_details_Activity.this,
							edit.getText().toString().trim());
				}
			})
			.setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Inserts on a new thread. The route fills the first two values, the flight number plus a
	 * fixed suffix fills the third, and the bean is stored in the string form produced by
	 * beanToString along with the note.
	 */
	public void inertToFavorite(final Context c,final String note){
		new Thread(){
			public void run(){
				HistoryDbManager db = new HistoryDbManager(c);
				try {
					db.open();
					db.insertToFavorite(bean.getStartplace(),
							bean.getEndplace(),
							bean.getFlyid()+"航班状态", "",
							"", "", "", "", "", "", "", "", "",
							"#1FKING8#", bean.beanToString(),
							note, "plane");
					db.close();
					Message msg = new Message();
					msg.what = DB_RST;
					handler.sendMessage(msg);
				} catch (Exception e) {
					db.close();
					Message msg = new Message();
					msg.what = ERR;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

}

/*
 * Collects a flight query in one of three modes (one way, round trip, live status) and launches
 * the matching screen. Departure and arrival are set either by a city picker started for a result
 * (request codes AUTO1 and AUTO2) or by a tapped history entry. Each choice fills a name and code
 * pair in the S_ fields, which search later sends on. The mode held in I_type decides which date
 * and flight-number rows are visible and which extras go out. Past routes are read from
 * HistoryDbManager on a worker thread at every resume and written on another worker thread after
 * each search.
 */
package cc.etouch.etravel.flight;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.common.Flight_History_Bean;
import cc.etouch.etravel.train.common.ListDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FlightActivity extends Activity implements View.OnClickListener{

	private AutoCompleteTextView autotextview_start_city;
	private AutoCompleteTextView autotextview_arrive_city;
	/**
	 * Replaced as a whole by getInputHistroy on the UI thread, never added to; it starts empty, so
	 * a history dialog opened before the first reload finishes lists nothing.
	 */
	private ArrayList<Flight_History_Bean> list_History = new ArrayList<Flight_History_Bean>();
	private Button btn_search;
	private Button btn_history;
	
	private Button btn_status;
	
	private Button btn_dancheng;
	private Button btn_wangfan;
	
	private EditText et_startDate;
	private EditText et_backDate;
	private EditText et_flightmus;
	
	private LinearLayout L_backDate;
	private LinearLayout L_startDate;
	private LinearLayout L_flightnums;
	
	/**
	 * Departure city name and code as last set by the picker, the swap button or a history entry;
	 * search forwards both, so they must always change together. Both are empty until first set.
	 */
	private String S_startCityName = "";
	private String S_startCityCode = "";
	/**
	 * Arrival counterpart of the two fields above; the switch button exchanges them with those.
	 */
	private String S_endCityName = "";
	private String S_endCityCode = "";
	
	private Button btn_switch;
	
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell whether the
	 * picked city belongs to departure (AUTO1) or arrival (AUTO2).
	 */
	private static final int AUTO1 = 1;
	private static final int AUTO2 = 2;
	
	/**
	 * cal1 holds the departure date and cal2 the return date; onCreate seeds them, timeDialog
	 * changes them, and search reads their year, month and day.
	 */
	Calendar cal1, cal2;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 搜索时未选择出发地
	 */
	private static final int STARTCITYERR = 2;
	/**
	 * 搜索时未选择目的地
	 */
	private static final int ARRIVECITYERR = 3;
	/**
	 * type == 1   单程
	 * type == 2   往返
	 * type == 3   实时状态
	 */
	private int I_type = 1;
	
	/**
	 * Created with the activity on the UI thread, so the toasts for STARTCITYERR and ARRIVECITYERR
	 * show there; getInputHistroy also posts its finished list through this handler.
	 */
	Handler handler = new Handler(){ 
	    public void handleMessage(Message msg) { 
	        switch(msg.what){ 
	        case STARTCITYERR: 
	        	Util.setToast(FlightActivity.this, R.string.start_city_err); 
				break; 
			case ARRIVECITYERR: 
				Util.setToast(FlightActivity.this, R.string.arrive_city_err); 
	             break;
			default:
				break;
	        } 
	        super.handleMessage(msg); 
	    } 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightactivity);
		setTitle(R.string.flight);
		
		// Init has to run first because it looks up et_startDate and et_backDate, which the lines
		// below fill.
		Init();
		
		cal1 = Calendar.getInstance();
		// Departure defaults to one day ahead of today and return to two days ahead, so round trip
		// starts with a one-night gap.
		cal1.add(Calendar.DAY_OF_MONTH, 1);
		et_startDate.setText(df.format(cal1.getTime()));
	
		cal2 = Calendar.getInstance();
		cal2.add(Calendar.DAY_OF_MONTH, 2);
		et_backDate.setText(df.format(cal2.getTime()));
		
	}
	
	   public void Init()
	    {
	        btn_search = (Button)this.findViewById(R.id.flightactivity_search_Button);
	        btn_history = (Button)this.findViewById(R.id.flightactivity_history_Button);

	        autotextview_start_city = (AutoCompleteTextView)this.findViewById(R.id.AutoCompleteTextView01);
	        autotextview_arrive_city = (AutoCompleteTextView)this.findViewById(R.id.AutoCompleteTextView02);
	        autotextview_start_city.setOnClickListener(this);
	        autotextview_arrive_city.setOnClickListener(this);
	        
	        et_startDate = (EditText)this.findViewById(R.id.EditText01);
	        et_startDate.setOnClickListener(this);
	        
	        btn_search.setOnClickListener(this);
	        btn_history.setOnClickListener(this);
	        
	        btn_status = (Button)this.findViewById(R.id.Button01);
	        
	        btn_dancheng = (Button)this.findViewById(R.id.flightactivity_danc_Button);
	        btn_wangfan = (Button)this.findViewById(R.id.flightactivity_wangfan_Button);
	        btn_switch = (Button)this.findViewById(R.id.switch_city_Button);
	        
	        btn_dancheng.setOnClickListener(this);
	        btn_wangfan.setOnClickListener(this);
	        btn_status.setOnClickListener(this);
	        btn_switch.setOnClickListener(this);
	        
	        
	        // I_type is still 1 when Init runs from onCreate, so only the one-way button is
	        // highlighted, and the return-date and flight-number rows below start hidden to match.
	        if(I_type == 1)
				btn_dancheng.setBackgroundResource(R.drawable.option_on);
			else if(I_type == 2)
				btn_wangfan.setBackgroundResource(R.drawable.option_on);
			
	        L_startDate = (LinearLayout)findViewById(R.id.LinearLayout08);
	        L_backDate = (LinearLayout)this.findViewById(R.id.flightactivity_backDate_LinearLayout);
	        L_backDate.setVisibility(View.GONE);
	        L_flightnums = (LinearLayout)this.findViewById(R.id.LinearLayout07);
	        L_flightnums.setVisibility(View.GONE);
			
			et_backDate = (EditText)this.findViewById(R.id.flightactivity_backDate_EditText);
			et_backDate.setOnClickListener(this);
			
			et_flightmus = (EditText)findViewById(R.id.EditText02);
			
	        setTheme();
	    }
	
	
	
	   /**
	    * Tries to get a context for the package named by myPreferences.getTheme and falls back to
	    * this activity if that throws. The root layout's background then comes from a_main_bg in
	    * that context's resources, looked up by this app's R id.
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

	
	   // /////////////////////数据的传入\保存///////////////////////////////////

	    @Override
	    protected void onResume()
	    {
	        // Reloads history before every resume, so routes written by an earlier search are read
	        // again when the user returns to this screen.
	        getInputHistroy(FlightActivity.this);
	        super.onResume();
	        MobclickAgent.onResume(this);
	    }



	    @Override
	    protected void onPause()
	    {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode,int resultCode,Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        // A cancelled picker leaves the current city untouched; on success the picker's
	        // cityName and cityCode extras replace both fields of the side chosen by the request
	        // code.
	        if(resultCode == RESULT_OK)
	        {
	        	switch (requestCode) {
				case AUTO1:
					S_startCityName = data.getStringExtra("cityName");
					S_startCityCode = data.getStringExtra("cityCode");
					autotextview_start_city.setText(S_startCityName);
					break;
				case AUTO2:
					S_endCityName = data.getStringExtra("cityName");
					S_endCityCode = data.getStringExtra("cityCode");
					autotextview_arrive_city.setText(S_endCityName);
					break;
				default:
					break;
				}
	        }
	    }
	    
		@Override
		public void onClick(View v) {
			// Built on every click, but only the two city-field cases use it, to open the picker
			// for a result.
			Intent i = new Intent(FlightActivity.this,Flight_SelectCity_Activity.class);
			switch (v.getId()) {
			case R.id.EditText01:
				timeDialog(et_startDate, cal1);
				break;
			case R.id.Button01:
				// Status mode hides both date rows and shows the flight-number row; search then
				// opens the status screen instead of the results screen.
				I_type = 3;

				btn_wangfan.setBackgroundResource(R.drawable.option_off);
				btn_dancheng.setBackgroundResource(R.drawable.option_off);
				btn_status.setBackgroundResource(R.drawable.option_on);
				L_startDate.setVisibility(View.GONE);
				L_backDate.setVisibility(View.GONE);
				L_flightnums.setVisibility(View.VISIBLE);
				break;
			case R.id.switch_city_Button:
				// Names and codes are swapped together so each code stays with its name, and then
				// both fields are redisplayed; with nothing chosen, two empty strings swap.
				String tmp_name = S_startCityName;
				S_startCityName = S_endCityName;
				S_endCityName = tmp_name;
				
				String tmp_code = S_startCityCode;
				S_startCityCode = S_endCityCode;
				S_endCityCode = tmp_code;
				
				autotextview_start_city.setText(S_startCityName);
				autotextview_arrive_city.setText(S_endCityName);
				break;
			case R.id.flightactivity_danc_Button:
				// One-way mode shows only the departure date row.
				I_type = 1;
				btn_dancheng.setBackgroundResource(R.drawable.option_on);
				btn_wangfan.setBackgroundResource(R.drawable.option_off);
				btn_status.setBackgroundResource(R.drawable.option_off);
				L_startDate.setVisibility(View.VISIBLE);
				L_backDate.setVisibility(View.GONE);
				L_flightnums.setVisibility(View.GONE);
				break;
			case R.id.flightactivity_wangfan_Button:
				// Round-trip mode shows both date rows, and search also sends cal2's date.
				I_type = 2;
				btn_wangfan.setBackgroundResource(R.drawable.option_on);
				btn_dancheng.setBackgroundResource(R.drawable.option_off);
				btn_status.setBackgroundResource(R.drawable.option_off);
				L_startDate.setVisibility(View.VISIBLE);
				L_backDate.setVisibility(View.VISIBLE);
				L_flightnums.setVisibility(View.GONE);
				break;
			case R.id.AutoCompleteTextView01:
				//panduan xuanzechufadi
				startActivityForResult(i,AUTO1);
				break;
			case R.id.AutoCompleteTextView02:
				//panduan xuanzemudidi
				startActivityForResult(i, AUTO2);
				break;
			case R.id.flightactivity_backDate_EditText:
				timeDialog(et_backDate, cal2);
				break;
			case R.id.flightactivity_history_Button:
		        // The dialog keeps the list held at this moment. A reload that finishes while the
		        // dialog is open replaces the field but not this captured list, so click positions
		        // still match the shown rows.
		        final ListDialog ld = new ListDialog(FlightActivity.this);
		        final ArrayList<Flight_History_Bean> list = list_History;
		        ld.setList_flight(list, new AdapterView.OnItemClickListener()
		        {
		            @Override
		            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		            {
		                // The list position maps straight into the list the dialog shows, which is
		                // built newest first.
		                Flight_History_Bean fhb = list.get(arg2);
		                S_startCityName = fhb.startCityName;
		                S_endCityName = fhb.endCityName;
		                S_startCityCode = fhb.startCityCode;
		                S_endCityCode = fhb.endCityCode;
		                autotextview_start_city.setText(S_startCityName);
		                autotextview_arrive_city.setText(S_endCityName);
		                ld.cancel();
		            }
		        });
		        ld.show();
				break;
			case R.id.flightactivity_search_Button:
				Message msg = new Message();
				// A failed check posts a toast message and breaks out of the case, so nothing is
				// launched or saved. Departure is checked first, so when both fields fail, only
				// its error shows.
				if(Util.check_et(autotextview_start_city) == false){
					msg = new Message();
					msg.what = STARTCITYERR;
					handler.sendMessage(msg);
					break;
				}else if(Util.check_et(autotextview_arrive_city) == false){
					msg = new Message();
					msg.what = ARRIVECITYERR;
					handler.sendMessage(msg);
					break;
				}
				// Defaults to the results screen; case 3 swaps it for the status screen.
				Intent in = new Intent(FlightActivity.this, Flight_Result_Activity.class);
				switch (I_type) {
				case 1:
					in.putExtra("type", I_type);
					in.putExtra("year_1", cal1.get(Calendar.YEAR));
					// The month comes from Calendar.MONTH and is zero-based, so January is sent as
					// 0.
					in.putExtra("month_1", cal1.get(Calendar.MONTH));
					in.putExtra("day_1", cal1.get(Calendar.DAY_OF_MONTH));
					in.putExtra("start_city_code", S_startCityCode);
					in.putExtra("arrive_city_code", S_endCityCode);
					in.putExtra("start_city_name", S_startCityName);
					in.putExtra("end_city_name", S_endCityName);
					break;
				case 2:
					in.putExtra("type", I_type);
					in.putExtra("year_1", cal1.get(Calendar.YEAR));
					in.putExtra("month_1", cal1.get(Calendar.MONTH));
					in.putExtra("day_1", cal1.get(Calendar.DAY_OF_MONTH));
					in.putExtra("start_city_code", S_startCityCode);
					in.putExtra("arrive_city_code", S_endCityCode);
					in.putExtra("start_city_name", S_startCityName);
					in.putExtra("end_city_name", S_endCityName);					
					
					in.putExtra("year_2", cal2.get(Calendar.YEAR));
					in.putExtra("month_2", cal2.get(Calendar.MONTH));
					in.putExtra("day_2", cal2.get(Calendar.DAY_OF_MONTH));
					break;
				case 3:
					in = new Intent(FlightActivity.this, Flight_status_Activity.class);
					// Status mode sends the raw text of the two city fields and the typed flight
					// number, not the stored codes.
					in.putExtra("fafrom", autotextview_start_city.getText().toString());
					in.putExtra("fato", autotextview_arrive_city.getText().toString());
					in.putExtra("nums", et_flightmus.getText().toString());
					break;
				default:
					break;
				}
				
				startActivity(in);
				// Runs after the launch in every mode, saving the stored names and codes with an
				// empty flag on a worker thread.
				InsertInputHistroy(this, S_startCityName, S_endCityName, S_startCityCode, S_endCityCode, "");
				break;
			default:
				break;
			}
		}
		
	    /**
	     * Reads all flight history rows on a new thread, walking the cursor from last row to
	     * first, so the list comes out in reverse cursor order. Columns 1 to 4 supply start name,
	     * end name, start code and end code.
	     */
	    public void getInputHistroy(final Context ctx)
	    {
	        new Thread()
	        {
	            public void run()
	            {
	                HistoryDbManager db = new HistoryDbManager(ctx);
	                db.open();
	                Cursor cur = db.getFlight();
	                final ArrayList<Flight_History_Bean> list = new ArrayList<Flight_History_Bean>();
	                // On an empty table moveToLast returns false, the loop is skipped, and an
	                // empty list is still posted.
	                if(cur.moveToLast())
	                {
	                    do
	                    {
	                        Flight_History_Bean fhb = new Flight_History_Bean();
	                        fhb.startCityName = cur.getString(1);
	                        fhb.endCityName = cur.getString(2);
	                        fhb.startCityCode = cur.getString(3);
	                        fhb.endCityCode = cur.getString(4);
	                        list.add(fhb);
	                    }
	                    while(cur.moveToPrevious());
	                }
	                cur.close();
	                db.close();
	                // The filled list replaces the field on the UI thread, where the dialog reads it.
	                handler.post(new Runnable()
	                {
	                    public void run()
	                    {
	                        list_History = list;
	                    }
	                });
	            }
	        }.start();
	    }
	    
	    
	    public void InsertInputHistroy(final Context ctx,final String startCityName,final String endCityName,final String startCityCode,final String endCityCode,final String flag)
	    {
	        new Thread()
	        {
	            public void run()
	            {
	                HistoryDbManager db = new HistoryDbManager(ctx);
	                db.open();
	                db.insertToFlight(startCityName, endCityName, startCityCode, endCityCode, flag);
	                db.close();
	            }
	        }.start();
	        
	    }
	    
		/**
		 * Opens a date picker seeded from cal. On a pick it decides by et's id, not by cal,
		 * whether to update cal1 or cal2, then rewrites the affected text fields.
		 */
		private void timeDialog(final EditText et, Calendar cal) {

			DatePickerDialog dpd = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							Calendar now = Calendar.getInstance();
							if (et.getId() == R.id.EditText01) {
								cal1.set(year, month, day);
								
								// A departure before now is moved to today. Because cal1 keeps its
								// earlier time of day, picking today also counts as before now and
								// is simply set to today again.
								if(cal1.before(now)){
									cal1.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
								}

								et_startDate.setText(df.format(cal1.getTime()));
								// If departure moves past the return date, return becomes the
								// picked day plus 2. For example, a departure picked 5 days ahead
								// puts the return 7 days ahead; this uses the picked day, not the
								// clamped one.
								if (cal2.before(cal1)) {
									cal2.set(year, month, day);
									cal2.add(Calendar.DAY_OF_MONTH, 2);
									et_backDate.setText(df.format(cal2.getTime()));
								}
							} else if (et.getId() == R.id.flightactivity_backDate_EditText) {
								cal2.set(year, month, day);
								// A return date earlier than departure is reset to departure plus
								// 2 days, so cal2 never stays before cal1.
								if (cal2.before(cal1)) {
									cal2.set(cal1.get(Calendar.YEAR), cal1
											.get(Calendar.MONTH), cal1
											.get(Calendar.DAY_OF_MONTH));
									cal2.add(Calendar.DAY_OF_MONTH, 2);
								}
								et_backDate.setText(df.format(cal2.getTime()));
							}
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
							.get(Calendar.DAY_OF_MONTH));

			dpd.show();

		}


}

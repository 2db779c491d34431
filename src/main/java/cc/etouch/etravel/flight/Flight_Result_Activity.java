/*
 * Shows flight search results for a one-way trip or a round trip, with each leg in its own pane
 * holding a list, a title, day-step buttons and a sort button. onCreate reads the cities, dates
 * and trip type from the launching intent, then Init wires the views and starts the first leg's
 * query. Query fetches and parses on a worker thread and reports back through handler: message 1
 * shows a progress dialog, a posted runnable stores the parsed list, and message 2 draws it. Sort
 * reorders on a worker thread, and message 3 redraws the list. Tapping a row opens
 * Flight_details_Activity with that flight's fields.
 */
package cc.etouch.etravel.flight;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.common.FlightSort;
import cc.etouch.etravel.flight.net.FlightFirstQueryResult_Bean;
import cc.etouch.etravel.flight.net.FlightFirstQueryResult_sax;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Flight_Result_Activity extends Activity 
{
	/**
	 * B_qucheng and B_fancheng switch between the first-leg and second-leg panes; the _1 and _2
	 * day-step and sort buttons act on the first and second leg.
	 */
	private Button B_qucheng,B_fancheng,B_preButton_1,B_nextButton_1,B_preButton_2,B_nextButton_2,B_sort_1,B_sort_2;
	private TextView T_title_1,T_title_2,T_go_listNull,T_come_listNull;
	private ListView L_1_listView,L_2_listView;
	private LinearLayout L_goAndcome,L_go,L_come,L_go_listNull,L_come_listNull;
	private Button B_go_listNull,B_come_listNull;
	
	private String S_startCityCode,S_arriveCityCode;
	private String S_startCityName="",S_endCityName="";
	/**
	 * Only 1 hides the leg switcher in Init, and only 2 reads a second date, so mCalendar_2 exists
	 * just when this is 2.
	 */
	private int I_type=1;//单程还是往返
	/**
	 * Filled from the intent in onCreate. The month is passed to Calendar.set unchanged, so it
	 * counts from 0.
	 */
	private int year_1=0,month_1=0,day_1=0,year_2=0,month_2=0,day_2=0;
	
	/**
	 * mCalendar_1 and mCalendar_2 are the two legs' dates. mCalendar_now is taken once in onCreate
	 * and is the lower bound for the previous-day buttons.
	 */
	private Calendar mCalendar_1,mCalendar_2,mCalendar_now;
	
	/**
	 * Set from the parser's answer in Query, not from the intent. Used in the list titles and
	 * passed on to the details screen.
	 */
	private String S_flightStartCityName_1="",S_flightEndCityName_1="",S_flightDate_1="";
	private String S_flightStartCityName_2="",S_flightEndCityName_2="",S_flightDate_2="";
	
	/**
	 * Every use of df runs on the UI thread, which matters because SimpleDateFormat is not
	 * thread-safe.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Rebuilt on every message 2 and 3 rather than updated in place.
	 */
	private myFlightFirstAdapter myAdapter_1,myAdapter_2;
	
	/**
	 * I_nowView is 1 while the first-leg pane shows and 2 for the second. I_sort_1 and I_sort_2
	 * index S_sort and go back to 0 on each date change.
	 */
	private int I_nowView=1,I_sort_1=0,I_sort_2=0;;
	
	private String S_sort[];
	/**
	 * myFirstList_1 and myFirstList_2 keep a query's result in the order the parser gave. list_1
	 * and list_2 are what the adapters show: the same object right after a query, or the result of
	 * Sort.
	 */
	private ArrayList<FlightFirstQueryResult_Bean> myFirstList_1=new ArrayList<FlightFirstQueryResult_Bean>(),list_1=new ArrayList<FlightFirstQueryResult_Bean>(),myFirstList_2=new ArrayList<FlightFirstQueryResult_Bean>(),list_2=new ArrayList<FlightFirstQueryResult_Bean>();
	
	/**
	 * Created by message 1 and cancelled by message 2; null until the first query starts.
	 */
	private ProgressDialog pdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.flightactivity_result);
        
        // The codes go into the query URL; the names are used only in the empty-list text.
        S_startCityCode=getIntent().getStringExtra("start_city_code");
        S_arriveCityCode=getIntent().getStringExtra("arrive_city_code");
        S_startCityName=getIntent().getStringExtra("start_city_name");
        S_endCityName=getIntent().getStringExtra("end_city_name");
        
      
        year_1=getIntent().getIntExtra("year_1", 2010);
        month_1=getIntent().getIntExtra("month_1", 7);
        day_1=getIntent().getIntExtra("day_1", 10);
        mCalendar_1=Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day, so mCalendar_1 carries a clock time
        // a moment earlier than mCalendar_now. The previous-day check relies on that.
        mCalendar_1.set(year_1,month_1,day_1);
        
        I_type=getIntent().getIntExtra("type", 1);
        
    	if(I_type==2)
        {
	        year_2=getIntent().getIntExtra("year_2", 2010);
	        month_2=getIntent().getIntExtra("month_2", 7);
	        day_2=getIntent().getIntExtra("day_2", 13);
	        mCalendar_2=Calendar.getInstance();
	        mCalendar_2.set(year_2,month_2,day_2);
        }
        
        mCalendar_now=Calendar.getInstance();
        // Index 0 of this array is the sort label shown after every date change.
        S_sort=getResources().getStringArray(R.array.flight_sort);
        
        Init();
        MobclickAgent.onError(this);
	}
	
	
	public void Init()
	{

        L_goAndcome=(LinearLayout)findViewById(R.id.flightactivity_result_goAndcome_Button_LinearLayout);
        L_go=(LinearLayout)findViewById(R.id.flightactivity_result_go_LinearLayout);
        L_come=(LinearLayout)findViewById(R.id.flightactivity_result_come_LinearLayout);
        // Only the first-leg pane shows at first, matching I_nowView's start value of 1.
        L_come.setVisibility(View.GONE);
        
        
        L_1_listView=(ListView)findViewById(R.id.flightactivity_result_1_ListView);
        L_2_listView=(ListView)findViewById(R.id.flightactivity_result_2_ListView);
        // Both lists share one kind of listener, which tells them apart by the parent's id.
        L_1_listView.setOnItemClickListener(onItemClick());
        L_2_listView.setOnItemClickListener(onItemClick());
        
        
        T_title_1=(TextView)findViewById(R.id.flightactivity_result_title_TextView);
        T_title_2=(TextView)findViewById(R.id.flightactivity_result_title_2_TextView);
        B_preButton_1=(Button)findViewById(R.id.flightactivity_result_preDay_Button);
        B_nextButton_1=(Button)findViewById(R.id.flightactivity_result_nextDay_Button);
        // Each onClick() call returns a new listener, but each one switches on the view id, so
        // they behave the same.
        B_preButton_1.setOnClickListener(onClick());
        B_nextButton_1.setOnClickListener(onClick());
        
        B_qucheng=(Button)findViewById(R.id.flightactivity_result_go_Button);
        B_fancheng=(Button)findViewById(R.id.flightactivity_result_come_Button);
        B_qucheng.setOnClickListener(onClick());
        B_fancheng.setOnClickListener(onClick());
        B_qucheng.setBackgroundResource(R.drawable.option_on);
        
        if(I_type==1)
        {
        	L_goAndcome.setVisibility(View.GONE);
        }
        else
        {
        	L_goAndcome.setVisibility(View.VISIBLE);
        }
        
        B_preButton_2=(Button)findViewById(R.id.flightactivity_result_preDay_2_Button);
        B_nextButton_2=(Button)findViewById(R.id.flightactivity_result_nextDay_2_Button);
        B_preButton_2.setOnClickListener(onClick());
        B_nextButton_2.setOnClickListener(onClick());
        
        B_sort_1=(Button)findViewById(R.id.flightactivity_result_sort_1_Button);
        B_sort_2=(Button)findViewById(R.id.flightactivity_result_sort_2_Button);
        B_sort_1.setOnClickListener(onClick());
        B_sort_2.setOnClickListener(onClick());
        B_sort_1.setText(S_sort[I_sort_1]);
        B_sort_2.setText(S_sort[I_sort_2]);
        
        // The query starts before the empty-list views are looked up. This works because handler
        // messages run on the UI thread only after onCreate returns, and by then L_go_listNull and
        // the rest are set.
        Query(this, S_startCityCode, S_arriveCityCode, mCalendar_1, I_nowView,0);
        
        L_go_listNull=(LinearLayout)findViewById(R.id.flightactivity_result_go_listNull_LinearLayout);
        L_go_listNull.setVisibility(View.GONE);
        T_go_listNull=(TextView)findViewById(R.id.flightactivity_result_go_listNull_TextView);
        B_go_listNull=(Button)findViewById(R.id.flightactivity_result_go_listNull_Button);
        B_go_listNull.setOnClickListener(onClick());
        
        L_come_listNull=(LinearLayout)findViewById(R.id.flightactivity_result_come_listNull_LinearLayout);
        L_come_listNull.setVisibility(View.GONE);
        T_come_listNull=(TextView)findViewById(R.id.flightactivity_result_come_listNull_TextView);
        B_come_listNull=(Button)findViewById(R.id.flightactivity_result_come_listNull_Button);
        B_come_listNull.setOnClickListener(onClick());
        
        setTheme();
	}
	
	public void setTheme()
	{
		 myPreferences p=myPreferences.getInstance(Flight_Result_Activity.this);
		 Context friendcontext;
		 try 
		 {

			  // The package name comes from preferences. If it cannot be opened, the activity's
			  // own context is used instead.
			  friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);

		 }
		 catch (Exception e)
		 {
			 friendcontext = this;
		 }
		 
		 ViewGroup parent=(ViewGroup)findViewById(R.id.LinearLayout01);
		 // R.drawable.a_main_bg is this app's id, looked up in the chosen context's resources.
		 parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	
	
	public View.OnClickListener onClick()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				switch(v.getId())
				{
				case R.id.flightactivity_result_nextDay_Button:
					// Stepping forward has no upper bound.
					mCalendar_1.add(Calendar.DAY_OF_MONTH,1);
					Query(Flight_Result_Activity.this, S_startCityCode, S_arriveCityCode, mCalendar_1, I_nowView,0);
					
					// The sort goes back to 0 because the new query's list arrives in the parser's
					// order.
					I_sort_1=0;
		        	B_sort_1.setText(S_sort[I_sort_1]);

					break;
				case R.id.flightactivity_result_preDay_Button:
					
					// Example: today is day 10 at 14:00 and the leg is day 11. The leg's calendar
					// is after now, so it steps to day 10. On day 10 its clock time is slightly
					// earlier than mCalendar_now, so after() is false and it cannot step to day 9.
					if(mCalendar_1.after(mCalendar_now))//判断出发日期是否在当天之前
					{
						mCalendar_1.add(Calendar.DAY_OF_MONTH,-1);
						Query(Flight_Result_Activity.this, S_startCityCode, S_arriveCityCode, mCalendar_1, I_nowView,0);
						
						I_sort_1=0;
			        	B_sort_1.setText(S_sort[I_sort_1]);
					}
					
					break;
				case R.id.flightactivity_result_go_Button:

					B_qucheng.setBackgroundResource(R.drawable.option_on);
					B_fancheng.setBackgroundResource(R.drawable.option_off);
					if(I_nowView==2)//如果之前在来程列表页
					{
						I_nowView=1;
						L_come.setVisibility(View.GONE);
						L_go.setVisibility(View.VISIBLE);
						
						Animation anim_in_go = new AlphaAnimation(0.0f, 0.0f);
						// Slides the first-leg pane in from one width to the left over 300 ms.
						anim_in_go = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
						anim_in_go.setDuration(300);
						L_go.startAnimation(anim_in_go);
						
						// An empty list means it was either never loaded or loaded with no
						// flights; either way it is queried again.
						if(myFirstList_1.size()<1)
							Query(Flight_Result_Activity.this, S_startCityCode, S_arriveCityCode, mCalendar_1, I_nowView,0);

					}
					break;
				case R.id.flightactivity_result_come_Button:

					B_fancheng.setBackgroundResource(R.drawable.option_on);
					B_qucheng.setBackgroundResource(R.drawable.option_off);
					if(I_nowView==1)//如果之前在去程列表页
					{
						I_nowView=2;
						L_go.setVisibility(View.GONE);
						L_come.setVisibility(View.VISIBLE);
						
						Animation anim_in_come = new AlphaAnimation(0.0f, 0.0f);
						// Slides the second-leg pane in from the right.
						anim_in_come = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
						anim_in_come.setDuration(300);
						L_come.startAnimation(anim_in_come);
						
						// The return leg swaps the city codes and uses mCalendar_2.
						if(myFirstList_2.size()<1)
							Query(Flight_Result_Activity.this, S_arriveCityCode, S_startCityCode, mCalendar_2, I_nowView,0);
					}
					break;
				case R.id.flightactivity_result_preDay_2_Button:

					// Same lower bound as the first leg's previous-day button.
					if(mCalendar_2.after(mCalendar_now))
					{
						mCalendar_2.add(Calendar.DAY_OF_MONTH,-1);
						Query(Flight_Result_Activity.this, S_arriveCityCode, S_startCityCode, mCalendar_2, I_nowView,0);
						
						I_sort_2=0;
			        	B_sort_2.setText(S_sort[I_sort_2]);
					}
					
					break;
				case R.id.flightactivity_result_nextDay_2_Button:
					mCalendar_2.add(Calendar.DAY_OF_MONTH,1);
					Query(Flight_Result_Activity.this, S_arriveCityCode, S_startCityCode, mCalendar_2, I_nowView,0);
					
					I_sort_2=0;
		        	B_sort_2.setText(S_sort[I_sort_2]);
					break;
				case R.id.flightactivity_result_sort_1_Button:
					// The dialog opens with the current sort checked; picking that same item only
					// closes it.
					new AlertDialog.Builder(Flight_Result_Activity.this).setSingleChoiceItems(S_sort,I_sort_1,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							if(I_sort_1!=which)
							{
								I_sort_1=which;
								B_sort_1.setText(S_sort[I_sort_1]);
								
								// Sorting myFirstList_1 rather than list_1 makes each sort start
								// from the parser's order, not from the previous sort.
								Sort(myFirstList_1, which,I_nowView);
							}
							
							dialog.cancel();
						}
					}).show();
					
					break;
				case R.id.flightactivity_result_sort_2_Button:
					new AlertDialog.Builder(Flight_Result_Activity.this).setSingleChoiceItems(S_sort,I_sort_2,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							if(I_sort_2!=which)
							{
								I_sort_2=which;
								B_sort_2.setText(S_sort[I_sort_2]);
								
								Sort(myFirstList_2, which,I_nowView);
							}
							
							dialog.cancel();
						}
					}).show();
					
					break;
					
				// The buttons on the empty-list panels close this screen.
				case R.id.flightactivity_result_go_listNull_Button:
				case R.id.flightactivity_result_come_listNull_Button:
						Flight_Result_Activity.this.finish();
					
					break;
				}
			}
		};
	}
	
	public AdapterView.OnItemClickListener onItemClick()
	{
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				Intent in=new Intent(Flight_Result_Activity.this,Flight_details_Activity.class);
				FlightFirstQueryResult_Bean fb=new FlightFirstQueryResult_Bean();
				// list_1 is the list the adapter shows, so the position matches the tapped row
				// even after sorting.
				if(parent.getId()==R.id.flightactivity_result_1_ListView)
				{
					fb=list_1.get(position);
					in.putExtra("startCityName", S_flightStartCityName_1);
					in.putExtra("endCityName", S_flightEndCityName_1);
					in.putExtra("date", df.format(mCalendar_1.getTime()));
					in.putExtra("start_city_code", S_startCityCode);
			        in.putExtra("arrive_city_code", S_arriveCityCode);
				}
				else if(parent.getId()==R.id.flightactivity_result_2_ListView)
				{
					fb=list_2.get(position);
					in.putExtra("startCityName", S_flightStartCityName_2);
					in.putExtra("endCityName", S_flightEndCityName_2);
					in.putExtra("date", df.format(mCalendar_2.getTime()));
					// For the return leg the codes are swapped back to match its direction.
					in.putExtra("start_city_code", S_arriveCityCode);
			        in.putExtra("arrive_city_code", S_startCityCode);
				}
				
				in.putExtra("plane", fb.S_flightNum);
				in.putExtra("planeCompany", fb.S_flightCompany);
				in.putExtra("startDp", fb.S_flightDp);
				in.putExtra("endAp", fb.S_flightAp);
				in.putExtra("Dplocal", fb.S_flightDlocal);
				in.putExtra("Aplocal", fb.S_flightAlocal);
				in.putExtra("dTime", fb.S_flightDtime);
				in.putExtra("aTime", fb.S_flightAtime);
				// Removes that literal prefix from S_flightJixing before passing it on.
				in.putExtra("jixing", fb.S_flightJixing.replace("机型：", ""));
				in.putExtra("price",fb.S_flightTicketPrice);
				
				startActivity(in);
			}
		
		};
	}
	
	/**
	 * Created on the main thread, so every message and posted runnable runs on the UI thread. arg1
	 * picks the action; for 2 and 3, arg2 names the leg.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.arg1)
			{
				case 1:
					// A query still loading gives up its dialog to the new one, so none is left open.
					if(pdialog!=null)
						pdialog.cancel();
					pdialog=new ProgressDialog(Flight_Result_Activity.this);
					pdialog.setMessage(getResources().getString(R.string.ss_loading));
					pdialog.show();
					break;
				case 2:
					// Each query sends message 1 before message 2, so pdialog has been set by the
					// time this runs.
					pdialog.cancel();
					if(msg.arg2==1)
					{
						L_go_listNull.setVisibility(View.GONE);

						myAdapter_1=new myFlightFirstAdapter(list_1);
						// The title uses the parser's date and city names plus the row count.
						T_title_1.setText(S_flightDate_1+"  "+S_flightStartCityName_1+" 至 "+S_flightEndCityName_1+",共"+list_1.size()+"班次");
						L_1_listView.setAdapter(myAdapter_1);
						if(list_1.size()<1)
						{
							Toast.makeText(Flight_Result_Activity.this, "  抱歉,暂无航班信息,\n请尝试使用菜单刷新!", Toast.LENGTH_SHORT).show();
							L_go_listNull.setVisibility(View.VISIBLE);
							// The empty-list text uses the intent's city names; the second leg
							// swaps them.
							T_go_listNull.setText(getResources().getString(R.string.flight_result_listNull, S_startCityName,S_endCityName));
						}
					}
					else
					{
						L_come_listNull.setVisibility(View.GONE);
						
						myAdapter_2=new myFlightFirstAdapter(list_2);
						T_title_2.setText(S_flightDate_2+"  "+S_flightStartCityName_2+" 至 "+S_flightEndCityName_2+",共"+list_2.size()+"班次");
						L_2_listView.setAdapter(myAdapter_2);
						if(list_2.size()<1)
						{
							Toast.makeText(Flight_Result_Activity.this, "  抱歉,暂无航班信息,\n请尝试使用菜单刷新!", Toast.LENGTH_SHORT).show();
							
							L_come_listNull.setVisibility(View.VISIBLE);
							T_come_listNull.setText(getResources().getString(R.string.flight_result_listNull, S_endCityName,S_startCityName));
						}
					}
					break;
				case 3:
					// Only the adapter is rebuilt after a sort; the title and count stay as they
					// were.
					if(msg.arg2==1)
					{
						myAdapter_1=new myFlightFirstAdapter(list_1);
						L_1_listView.setAdapter(myAdapter_1);
					}
					else
					{
						myAdapter_2=new myFlightFirstAdapter(list_2);
						L_2_listView.setAdapter(myAdapter_2);
					}
					
					
					break;
			}
		}
	};
	
	/**
	 * view decides which leg's fields receive the result. isrefresh is sent as the f parameter: 0
	 * for normal queries and 1 from the refresh menu.
	 */
	private void Query(final Context context,final String startCityCode,final String endCityCode,final Calendar calendar,final int view,final int isrefresh)
	{
		// The date is read here on the UI thread, where the day buttons change the calendar.
		final String date=df.format(calendar.getTime());
		new Thread()
		{
			@Override
			public void run()
			{
				// Message 1, the posted runnable and message 2 enter the main queue in that order.
				// So the dialog appears, then the fields are replaced, then the list is drawn.
				Message msg1=new Message();
				msg1.arg1=1;
				handler.sendMessage(msg1);
				
				String url_str;
				// The query carries the two city codes, the formatted date and the refresh flag.
				url_str="http://flights.example:8080/etravel/FlightSearch.jsp?tp=2&from="+startCityCode+"&to="+endCityCode+"&date="+date+"&f="+isrefresh;

				final FlightFirstQueryResult_sax fqrs =new FlightFirstQueryResult_sax(context);
				// Fetching and parsing happen on this worker thread and block it until they
				// finish.
				fqrs.parserXml(url_str);
				// The fields are replaced on the UI thread, and only while the leg's calendar still
				// holds this query's date, so an earlier day's answer that comes in last is dropped.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(!date.equals(df.format(calendar.getTime())))
							return;
						if(view==1)
						{
							
							myFirstList_1=fqrs.getQueryResult();
							S_flightDate_1=fqrs.getDate();
							S_flightStartCityName_1=fqrs.getStartCity();
							S_flightEndCityName_1=fqrs.getEndCity();
							// list_1 becomes the same object as the new result, so any earlier
							// sort is dropped with it.
							list_1=myFirstList_1;
						}
						else
						{
							myFirstList_2=fqrs.getQueryResult();
							S_flightDate_2=fqrs.getDate();
							S_flightStartCityName_2=fqrs.getStartCity();
							S_flightEndCityName_2=fqrs.getEndCity();	
							list_2=myFirstList_2;
						}
					}
				});
				
				// Message 2 is sent even when the runnable dropped a stale answer; the handler
				// then redraws from the lists already stored.
				Message msg2=new Message();
				msg2.arg1=2;
				msg2.arg2=view;
				handler.sendMessage(msg2);
			}
		}.start();
		
	}
	
	/**
	 * Sorts on a worker thread into list_1 or list_2 by view, then asks the handler to rebuild an
	 * adapter. The message names the leg that was sorted.
	 */
	public void Sort(final ArrayList<FlightFirstQueryResult_Bean> mylist,final int mode,final int view)
	{
		
		new Thread()
		{
			@Override
			public void run()
			{
				// The list field is assigned on this worker thread; message 3 then redraws on the
				// UI thread.
				if(view==1)
					list_1=FlightSort.Sort_Flight(mylist,mode);
				else if(view==2)
					list_2=FlightSort.Sort_Flight(mylist,mode);
				Message msg3=new Message();
				msg3.arg1=3;
				msg3.arg2=view;
				handler.sendMessage(msg3);
				
			}
		}.start();
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh, menu);

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	        case R.id.refresh_item:
	        	// Refreshes whichever leg is showing, with isrefresh 1.
	        	if(I_nowView==1)
	        		Query(Flight_Result_Activity.this, S_startCityCode, S_arriveCityCode, mCalendar_1, I_nowView,1);
	        	else
	        		Query(Flight_Result_Activity.this, S_arriveCityCode, S_startCityCode, mCalendar_2, I_nowView,1);
	            
	            break;
	    }
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Wraps the list reference it is given; a new adapter is built whenever the list changes.
	 */
	class myFlightFirstAdapter extends BaseAdapter
	{
		private ArrayList<FlightFirstQueryResult_Bean> list;
		
		public myFlightFirstAdapter(ArrayList<FlightFirstQueryResult_Bean> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater li=LayoutInflater.from(Flight_Result_Activity.this);
			Holder h;
			// A recycled row reuses the Holder in its tag; a new row is inflated and its views are
			// looked up once.
			if(convertView==null)
			{
				convertView=li.inflate(R.layout.flightactivity_result_item, null);
				h=new Holder();
				h.flightNum=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightNum_TextView);
				h.flightCompany=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightCompany_TextView);
				h.flightDp=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightDp_TextView);
				h.flightAp=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightAp_TextView);
				h.flightDtime=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightDtime_TextView);
				h.flightAtime=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightAtime_TextView);
				h.flightTicketPrice=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightTicketPrice_TextView);
				h.flightTicketZhekou=(TextView)convertView.findViewById(R.id.flightactivity_result_item_flightTicketZhekou_TextView);
				convertView.setTag(h);
			}
			else
			{
				h=(Holder)convertView.getTag();
			}
			// Every field is set each time because a recycled row still shows its previous flight.
			FlightFirstQueryResult_Bean fqrb=list.get(position);
			h.flightNum.setText(fqrb.S_flightNum);
			h.flightCompany.setText(fqrb.S_flightCompany);
			h.flightDtime.setText(fqrb.S_flightDtime);
			h.flightAtime.setText(fqrb.S_flightAtime);
			h.flightDp.setText(fqrb.S_flightDp);
			h.flightAp.setText(fqrb.S_flightAp);
			h.flightTicketPrice.setText(fqrb.S_flightTicketPrice);
			h.flightTicketZhekou.setText(fqrb.S_flightTicketZhekou);
			
			return convertView;
		}
		
		
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reports resume and pause to the MobclickAgent analytics library.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Caches a row's TextViews so getView does not look them up again.
	 */
	class Holder
	{
		TextView flightNum;
		TextView flightCompany;
		TextView flightDtime;
		TextView flightAtime;
		TextView flightDp;
		TextView flightAp;
		TextView flightTicketPrice;
		TextView flightTicketZhekou;
	}
}

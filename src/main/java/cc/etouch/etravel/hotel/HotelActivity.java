/*
 * Android screen that gathers hotel search criteria (province and city from list dialogs, a price
 * cap, a star level, check-in and check-out dates, keywords and a location) and opens
 * HotelQueryResultActivity with them as intent extras. onCreate loads the province/city table and
 * the resource arrays, then Init binds the views, attaches click listeners and fills in defaults.
 * Dialog callbacks write shared fields (S_cities, S_maxPrice, I_start and the two calendars), and
 * the search click reads them later. The search turns the shown city name into an id through
 * TrainDbManager; if that throws, it shows a toast and deletes the file at GloableData.trainDbDir.
 */
package cc.etouch.etravel.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.Province;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class HotelActivity extends Activity {
	
	private Button btn_province,btn_city,btn_price,btn_star;
	private EditText E_inDate,E_outDate,E_keyWords,E_localtion;
	private Button B_search;
	private ImageView I_moreView;
	private LinearLayout L_more,L_more_button;
	

	ArrayAdapter<String> CityAdapter,ProvinceAdapter;
	
    /**
     * Used both for the date fields and for the startDate/endDate extras, so the result screen
     * receives dates as yyyy-MM-dd text.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
    /**
     * Check-in and check-out dates; Init sets them to one and two days after today, and Date's
     * callback changes them.
     */
    private Calendar mCalendar_in;
    private Calendar mCalendar_out;
    
    //星级
    private int I_start=0;
    /**
     * Whether the extra options panel L_more is shown; it starts hidden and each tap on
     * L_more_button flips it.
     */
    private boolean isViewMore = false;
    
    //价格
    private String S_minPrice="",S_maxPrice="";//最低价格
    
    /**
     * S_cities always holds the city list of the province shown on btn_province, because a
     * province pick replaces it.
     */
    private String[] S_cities,S_provinces,S_xingji,S_price;
    /**
     * Maps a province name to its city names; each name in S_provinces is expected to be a key
     * here, or S_cities becomes null.
     */
    private Hashtable<String, String[]> table;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.hotel);
        this.setTitle(R.string.hotel);
        S_provinces = Province.p;
        table = Province.getCitys();
        // The starting city list belongs to the first province, matching the default text Init
        // puts on btn_province.
        S_cities = table.get(S_provinces[0]);
        S_xingji = getResources().getStringArray(R.array.hotel_star);
        S_price = Util.getStrarray(this, R.array.hotel_price);
        // Must run after the arrays above are loaded, since Init reads element 0 of each one.
        Init();
	}
	public void Init(){
		btn_province = (Button) findViewById(R.id.Button01);
		btn_city = (Button) findViewById(R.id.Button02);
		btn_price = (Button) findViewById(R.id.Button03);
		btn_star = (Button) findViewById(R.id.Button04);
		E_inDate = (EditText) findViewById(R.id.hotel_inDate_EditText);
		E_outDate = (EditText) findViewById(R.id.hotel_outDate_EditText);
		E_keyWords = (EditText) findViewById(R.id.hotel_keywords_EditText);
		E_localtion = (EditText) findViewById(R.id.hotel_localtion_EditText);
		B_search = (Button) findViewById(R.id.hotel_search_Button);
		I_moreView = (ImageView) findViewById(R.id.hotel_more_ImageView);
		L_more = (LinearLayout) findViewById(R.id.hotel_more_LinearLayout);
		L_more_button = (LinearLayout) findViewById(R.id.hotel_more_button_LinearLayout);
		
		// onClick() builds a new listener on each call, but every listener dispatches on the view
		// id through the same switch.
		L_more_button.setOnClickListener(onClick());
		
		E_inDate.setOnClickListener(onClick());
		E_outDate.setOnClickListener(onClick());
		B_search.setOnClickListener(onClick());
		btn_province.setOnClickListener(onClick());
		btn_city.setOnClickListener(onClick());
		btn_price.setOnClickListener(onClick());
		btn_star.setOnClickListener(onClick());
		btn_province.setText(S_provinces[0]);
		btn_city.setText(S_cities[0]);
		btn_price.setText(S_price[0]);
		btn_star.setText(S_xingji[0]);
		mCalendar_in = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so on the last day of a month the
		// check-in date falls in the next month.
		mCalendar_in.add(Calendar.DAY_OF_MONTH,1); 
		E_inDate.setText(df.format(mCalendar_in.getTime()));
		mCalendar_out = Calendar.getInstance();
		mCalendar_out.add(Calendar.DAY_OF_MONTH,2); 
		E_outDate.setText(df.format(mCalendar_out.getTime()));
		setTheme();
	}
	
	//所在省市

	private void provinceDialog(Context c, final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);			
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing a province swaps in its city list and resets the city button to that
				// list's first entry, so the city shown always belongs to the province shown.
				btn_province.setText(items[which]);
				S_cities = table.get(items[which]);
				btn_city.setText(S_cities[0]);
			}
		});
		
		builder.show();
	}	
	//所在市县
	private void cityDialog(Context c, final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);			
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_city.setText(items[which]);
			}
		});
		
		builder.show();
	}	
	//价格定制
	private void priceDialog(Context c, final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);			
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 sets no upper limit (empty string); any other item n sets a cap of n*300,
				// e.g. item 2 gives "600".
				if(which==0){
					S_maxPrice = "";
				}else{
					S_maxPrice =(which*300)+"";
				}
				
				btn_price.setText(items[which]);
			}
		});
		
		builder.show();
	}
	//定制星级
	private void starDialog(Context c, final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);			
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 stays 0 and any later item n becomes n+1, e.g. item 1 sends 2 and item 3
				// sends 4.
				I_start = which;
				if(which>0){
					I_start=which+1;
				}
				btn_star.setText(items[which]);
			}
		});
		
		builder.show();
	}	
	
	
	/**
	 * 换肤
	 */
	public void setTheme(){
		
		// The saved theme preference names a package whose context supplies the background; if
		// that context cannot be created, the activity's own context is used. The drawable is then
		// looked up with this app's resource id in whichever context was chosen.
		myPreferences p = myPreferences.getInstance(this);
        Context friendcontext = null;
		try {
			friendcontext = createPackageContext(p.getTheme(),
			        Context.CONTEXT_IGNORE_SECURITY);
	        }
	        
			catch(Exception e) {
				friendcontext = HotelActivity.this;
			}
	        ViewGroup parent = (ViewGroup)findViewById(R.id.LinearLayout01);
	        parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));

	}

	
	public View.OnClickListener onClick(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every clickable view on the screen shares this switch; views whose id has no
				// case do nothing.
				switch (v.getId()) {
				case R.id.Button01:
					provinceDialog(HotelActivity.this,S_provinces);
					break;
				case R.id.Button02:
					cityDialog(HotelActivity.this,S_cities);
					break;
				case R.id.hotel_inDate_EditText:
					Date(E_inDate,mCalendar_in);
					break;
				case R.id.hotel_outDate_EditText:
					Date(E_outDate, mCalendar_out);
					break;
				case R.id.Button03:
					priceDialog(HotelActivity.this,S_price);
					break;
				case R.id.Button04:
					starDialog(HotelActivity.this,S_xingji);
					break;
				case R.id.hotel_more_button_LinearLayout:
					isViewMore = !isViewMore;
					if(isViewMore){
						L_more.setVisibility(View.VISIBLE);
						I_moreView.setBackgroundResource(R.drawable.ic_tray_expand);
					}else{
						L_more.setVisibility(View.GONE);
						I_moreView.setBackgroundResource(R.drawable.ic_tray_collapse);
					}
					break;
				case R.id.hotel_search_Button:
			    		try {
							// The city id comes from the button's current text, so the displayed
							// name is the lookup key.
							String id = getCityId(btn_city.getText().toString());
							// An empty id means the database had no row for that city name.
							if(id.equals("")){
								Toast.makeText(HotelActivity.this, R.string.hotel_wrong_cityId, Toast.LENGTH_SHORT).show();
							}else{
								Intent in = new Intent(HotelActivity.this, HotelQueryResultActivity.class);
								in.putExtra("cityId", id);
								in.putExtra("startDate",E_inDate.getText().toString());
								in.putExtra("endDate",E_outDate.getText().toString());
								in.putExtra("minPrice",S_minPrice);
								in.putExtra("maxPrice",S_maxPrice);
								in.putExtra("keyWords",E_keyWords.getText().toString());
								in.putExtra("location",E_localtion.getText().toString());
								// The star level is sent as text: 0 or the mapped value from
								// starDialog.
								in.putExtra("star",I_start+"");
								startActivity(in);
							}
			    		} catch (Exception e) {
							Util.setToast(HotelActivity.this, R
									.string.train_err);
							File file = new File(GloableData.trainDbDir);
							file.delete();
						}
					
						
					break;

				}
			}
		};
	}

	/*
	 * 酒店数据库查询操作
	 */
	
	public String getCityId(String str){
		// Opens the database, queries by city name, reads the S_cityId column of the first row,
		// then closes the cursor and the database; it returns "" when no row matches.
		String id = "";
		TrainDbManager db = new TrainDbManager();
		db.openDatabase();
		Cursor cur = db.CityId_search(str);
		if(cur.moveToFirst()){
			id = cur.getString(cur.getColumnIndexOrThrow(TrainDbManager.S_cityId));
		}
		cur.close();
		db.closeDataBase();
		return id;
	}
	
	
	/*
	 * 日期时间区间设定
	 */
	
    public void Date(final EditText et,Calendar cal){
        // The picker opens on cal's current date; the callback then checks which field it belongs
        // to and corrects the dates.
        new DatePickerDialog(this,  
                new DatePickerDialog.OnDateSetListener() {  
                      
                    public void onDateSet(DatePicker view, int year,  
                                          int monthOfYear, int dayOfMonth) {  
                    	Calendar now = Calendar.getInstance();
                    	switch (et.getId()) {
						// Set takes only year, month and day, so the time of day from the earlier
						// getInstance stays and before(now) compares full instants. Any date
						// before today is clamped to today. If check-out then lies before
						// check-in, it moves to two days after the picked date: picking the 10th
						// with check-out on the 8th gives the 12th.
						case R.id.hotel_inDate_EditText:
							mCalendar_in.set(year, monthOfYear, dayOfMonth);
							if(mCalendar_in.before(now)){
								mCalendar_in.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));
							}
							E_inDate.setText(df.format(mCalendar_in.getTime()));
							if(mCalendar_out.before(mCalendar_in)){
								mCalendar_out.set(year, monthOfYear, dayOfMonth);
								mCalendar_out.add(Calendar.DAY_OF_MONTH,2); 
								E_outDate.setText(df.format(mCalendar_out.getTime()));
							}
							break;
						case R.id.hotel_outDate_EditText:
							// A check-out earlier than check-in is replaced by check-in plus two
							// days, e.g. check-in on the 5th and a picked 3rd gives the 7th.
							mCalendar_out.set(year, monthOfYear, dayOfMonth);
							if(mCalendar_out.before(mCalendar_in)){
								mCalendar_out.set(mCalendar_in.get(Calendar.YEAR), mCalendar_in.get(Calendar.MONTH),mCalendar_in.get(Calendar.DAY_OF_MONTH));
								mCalendar_out.add(Calendar.DAY_OF_MONTH,2); 
							}
							E_outDate.setText(df.format(mCalendar_out.getTime()));
							break;
						default:
							break;
						}
 
                    }  
                },   
                cal.get(Calendar.YEAR),  
                cal.get(Calendar.MONTH),  
                cal.get(Calendar.DAY_OF_MONTH)).show();  
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// The analytics session is paused here and resumed in onResume, keeping the two calls
    	// paired with the activity lifecycle.
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}

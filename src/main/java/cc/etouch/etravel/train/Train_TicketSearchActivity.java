/*
 * Lets the user pick a province and then a city within it, then opens the ticket search result
 * screen for that pair. The province list and a province-to-cities table come from Province.
 * S_cities holds the cities of the province picked last, and picking a new province resets the
 * city button to that province's first city. The search button sends the two button labels as the
 * query.
 */
package cc.etouch.etravel.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.Province;

import com.mobclick.android.MobclickAgent;

import java.util.Hashtable;

public class Train_TicketSearchActivity extends Activity{

	private Button btn_province;
	private Button btn_city;
	private Button B_search;
	
	private String[] S_cities;
	private Hashtable<String,String[]> table;
	private String[] S_provinces;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_ticket_search);
		setTitle(R.string.train_ticket_search);
		// Init shows the first province and its first city, so the table must hold an entry for
		// S_provinces[0].
		S_provinces = Province.p;
		table = Province.getCitys();
		Init();
    
    }
    
    public void Init(){
    	B_search = (Button)findViewById(R.id.train_ticket_search_search_Button);
    	B_search.setOnClickListener(onClick());
    	
    	btn_province = (Button)findViewById(R.id.Button01);
    	btn_city = (Button)findViewById(R.id.Button02);
    	btn_province.setOnClickListener(onClick());
    	btn_city.setOnClickListener(onClick());
    	S_cities = table.get(S_provinces[0]);
		btn_province.setText(S_provinces[0]);
		btn_city.setText(S_cities[0]);
    	
		setTheme();
    }
    
    private void provinceDialog(Context c,final String[] S_provinces){
    	AlertDialog.Builder builder = new AlertDialog.Builder(c);   	
    	builder.setItems(S_provinces, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				btn_province.setText(S_provinces[which]);
				// Swapping S_cities here makes the city button offer only the cities of the new
				// province.
				S_cities = table.get(S_provinces[which]);
				btn_city.setText(S_cities[0]);
			}    		
    	});
    	builder.show();   	
    }
    
    /**
     * Receives S_cities at click time, so the list matches the province currently chosen.
     */
    private void cityDialog(Context c,final String[] S_cities){
    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
    	builder.setItems(S_cities, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				btn_city.setText(S_cities[which]);
			}
    		
    	});
    	builder.show();    	
    }
    
    /**
     * Takes the background from the package named by the theme preference and falls back to this
     * activity's own resources if that package cannot be opened.
     */
    public void setTheme()
	{
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try
		{
			friendcontext = createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (Exception e)
		{
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
    
    public View.OnClickListener onClick(){
    	return new View.OnClickListener(){
			public void onClick(View v){
				switch (v.getId()) {
				case R.id.Button01:
					provinceDialog(Train_TicketSearchActivity.this,S_provinces);
					break;
				case R.id.Button02:
					cityDialog(Train_TicketSearchActivity.this,S_cities);
					break;
				case R.id.train_ticket_search_search_Button:
					Intent in = new Intent(Train_TicketSearchActivity.this,Train_TicketSearchResultActivity.class);
					// The query is whatever the two buttons show, so their labels must always
					// match the user's picks.
					in.putExtra("province", btn_province.getText().toString());
					in.putExtra("city", btn_city.getText().toString());
					startActivity(in);
					break;

				default:
					break;
				}
			}
    	};
    }
    
    
    protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

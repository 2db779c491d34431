/*
 * Shows the airport cities read from the bundled flight_city.xml asset in a list, and returns the
 * tapped city's name and code to the caller with RESULT_OK. The list field feeds both the adapter
 * and the click handler, so a position from the list view indexes the same bean that was drawn
 * there.
 */
package cc.etouch.etravel.flight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.flight.common.Autoadapter;
import cc.etouch.etravel.flight.net.FlightCityCode_Bean;
import cc.etouch.etravel.flight.net.FlightCityCode_sax;

import java.util.ArrayList;

/**
 * 选择机场城市: 热门城市在前, 其余按拼音排列; 返回 cityName 和 cityCode
 */
public class Flight_SelectCity_Activity extends Activity implements AdapterView.OnItemClickListener {
	private ArrayList<FlightCityCode_Bean> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightactivity_selectcity);
		FlightCityCode_sax fcs = new FlightCityCode_sax();
		try {
			fcs.parserXml(getAssets().open("flight_city.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		list = fcs.getQueryResult();
		ListView listview = (ListView) findViewById(R.id.ListView01);
		listview.setAdapter(new Autoadapter(this, list));
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FlightCityCode_Bean city = list.get(position);
		// Rows whose isCityName flag is false do nothing, and the screen stays open.
		if (!city.isCityName) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("cityName", city.cityName);
		data.putExtra("cityCode", city.cityCode);
		setResult(RESULT_OK, data);
		finish();
	}
}

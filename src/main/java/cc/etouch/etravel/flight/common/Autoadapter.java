/*
 * Binds a list of FlightCityCode_Bean entries to one-line text rows, one per entry in the list
 * given at construction. Entries whose isCityName is false are drawn on an opaque coloured
 * background with less indent than city entries.
 */
package cc.etouch.etravel.flight.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.flight.net.FlightCityCode_Bean;

import java.util.ArrayList;

public class Autoadapter extends BaseAdapter {
	private Context c;
	private ArrayList<FlightCityCode_Bean> list;

	public Autoadapter(Context c, ArrayList<FlightCityCode_Bean> list) {
		this.c = c;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself, so callers must index their own list to get the entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		LayoutInflater li = LayoutInflater.from(c);
		if (convertView == null) {
			convertView = li.inflate(R.layout.flightactivity_selectcity_item,
					null);
			h = new Holder();
			h.tv = (TextView) convertView
					.findViewById(R.id.flightactivity_selectcity_item_city_TextView);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// Size, background and padding are set on every call, because a recycled row may still
		// carry the other kind's style.
		h.tv.setTextSize(16);
		h.tv.setText(list.get(position).cityName);
		if (!list.get(position).isCityName) {
			h.tv.setBackgroundColor(Color.argb(255, 252, 182, 19));
			h.tv.setPadding(10, 5, 0, 5);
		} else {
			h.tv.setBackgroundColor(Color.TRANSPARENT);
			h.tv.setPadding(20, 5, 0, 5);
		}
		return convertView;
	}

}

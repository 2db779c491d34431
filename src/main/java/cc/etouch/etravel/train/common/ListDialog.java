/*
 * An AlertDialog whose whole content is a white ListView of text rows built from history records:
 * train routes, remaining-ticket queries, hotel booking forms, flights or buses. Each setter turns
 * its records into strings in the shared list field, then creates a fresh ListView whose
 * MyListDialogAdapter reads that field, and attaches the caller's item-click listener. Call a
 * setter before the dialog is shown; calling another replaces both the strings and the view.
 */
package cc.etouch.etravel.train.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.bus.common.Bus_s_s_history_Bean;
import cc.etouch.etravel.flight.common.Flight_History_Bean;
import cc.etouch.etravel.hotel.common.Hotel_book_form_history_bean;
import cc.etouch.etravel.train.db.Train_StationToStation_History_Bean;
import cc.etouch.etravel.train.net.YuPiaoHistoryBean;

import java.util.ArrayList;

public class ListDialog extends AlertDialog {

	private Context context;
	/**
	 * Row texts indexed by list position; the adapter reads this field on every call, so it must
	 * match the ListView currently installed. It starts empty, so an adapter over it would show no
	 * rows.
	 */
	ArrayList<String> list=new ArrayList<String>();
	ListView listView;

	public ListDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 设置dialog中的listview的list
	 * 
	 * @param list
	 *            要设置的list
	 * @param onClick
	 *            回调
	 */
	public void setList(ArrayList<String> list, AdapterView.OnItemClickListener onClick) {
		// Keeps the caller's list object itself, not a copy, so later changes the caller makes are
		// what the adapter reads.
		this.list = list;
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(onClick);
		// Zero spacing on all four sides lets the list fill the dialog's content area edge to
		// edge.
		setView(listView, 0, 0, 0, 0);
	}

	public void setListArray(ArrayList<Train_StationToStation_History_Bean> list,
			AdapterView.OnItemClickListener onClick) {
		this.list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Each record becomes "start-->end"; a null station prints as the text null, as Java
			// string concatenation does.
			this.list.add(list.get(i).startStation+"-->"+list.get(i).endStation);
		}
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(onClick);
		setView(listView, 0, 0, 0, 0);
	}

	public void setList_yupiao(ArrayList<YuPiaoHistoryBean> list,
			AdapterView.OnItemClickListener onClick) {
		this.list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Adds the train number in brackets, e.g. start X, end Y and lineId Z give "X-->Y(Z)".
			this.list.add(list.get(i).startStation+"-->"+list.get(i).endStation+"("+list.get(i).lineId+")");
		}
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(onClick);
		setView(listView, 0, 0, 0, 0);
	}
	public void setList_bookForm(ArrayList<Hotel_book_form_history_bean> list,
			AdapterView.OnItemClickListener onClick) {
		this.list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Four fields joined by newlines, so each row spans four text lines.
			this.list.add(list.get(i).name+"\n"+list.get(i).mobile+"\n"+list.get(i).email+"\n"+list.get(i).other);
		}
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(onClick);
		setView(listView, 0, 0, 0, 0);
	}
	
	public void setList_flight(ArrayList<Flight_History_Bean> list,
			AdapterView.OnItemClickListener onClick) {
		this.list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i).startCityName+"-->"+list.get(i).endCityName);
		}
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(onClick);
		setView(listView, 0, 0, 0, 0);
	}
	
	public void setList_Bus_ss(ArrayList<Bus_s_s_history_Bean> list,
			AdapterView.OnItemClickListener onClick) {
		this.list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i).startStation+"-->"+list.get(i).endStation);
		}
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(onClick);
		setView(listView, 0, 0, 0, 0);
	}


	/**
	 * Dialog touch events that no view in the window handled end up here, so such a touch closes
	 * the dialog before the default handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

	/**
	 * Reads the enclosing dialog's list field directly, so row count and texts follow whatever
	 * that field holds; getItemId is simply the position.
	 */
	class MyListDialogAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(context);
			Holder holder;
			// A new row is inflated and its TextView cached in a Holder tag; a recycled row reuses
			// that tag and skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_dialog_item, null);
				holder = new Holder();
				holder.name = (TextView) convertView
						.findViewById(R.id.list_dialog_item_TextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.name.setText(list.get(position));
			return convertView;
		}
	}

	class Holder {
		TextView name;
	}

}

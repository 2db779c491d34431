/*
 * Shows the train menu as a list whose labels come from a string-array resource and whose icons
 * come from a parallel array of drawable ids matched by index. A tap is routed by position: the
 * first three rows open Train_SearchActivity with a tag string from tags, and rows 3 and 4 open
 * their own search activities. The background is loaded from the package named by the stored theme
 * preference, or from this app when that package cannot be opened. Pause and resume are forwarded
 * to MobclickAgent.
 */
package cc.etouch.etravel.train;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;

import com.mobclick.android.MobclickAgent;

public class TrainActivity extends ListActivity {
	private String[] S_items;
	/**
	 * Drawable ids matched to S_items by index; getView reads I_icons[position] for every row, so
	 * the string array may hold at most as many entries as this array.
	 */
	private int[] I_icons;
	class Holder {
		ImageView Icon;
		TextView name;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train);
		setTitle(R.string.train);

		S_items = getResources().getStringArray(R.array.train_items);
		// The order must follow train_items, since row N shows label N with icon N.
		I_icons = new int[] { R.drawable.tr_ic_sts,
				R.drawable.tr_ic_num, R.drawable.tr_ic_station,R.drawable.tr_ic_ticket,R.drawable.tr_ic_service};
		Init();
		
		MobclickAgent.onError(TrainActivity.this);

	}

	public void Init() {
		setListAdapter(new MyTrainAdapter());
		setTheme();
	}
	/**
	 * Any exception from createPackageContext, such as the named package not being installed,
	 * falls back to this activity's own context. The id is this app's R value, looked up in
	 * whichever package's resources were obtained.
	 */
	public void setTheme() {
		Context friendcontext;
		myPreferences p=myPreferences.getInstance(this);
		try {
			friendcontext = this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext=this;
		}
		ViewGroup parent =(ViewGroup)findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
	}
	class MyTrainAdapter extends BaseAdapter {
		LayoutInflater inflater;
		@Override
		public int getCount() {
			return S_items.length;
		}
		@Override
		public Object getItem(int position) {
			return S_items[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			inflater = LayoutInflater.from(TrainActivity.this);
			// A recycled row already carries its Holder as a tag, so the child views are found
			// only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.train_item, null);
				holder = new Holder();
				holder.Icon = (ImageView) convertView
						.findViewById(R.id.train_item_ImageView);
				holder.name = (TextView) convertView
						.findViewById(R.id.train_item_TextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.Icon.setBackgroundResource(I_icons[position]);
			holder.name.setText(S_items[position]);
			return convertView;
		}

	}

	private String tags[] = { "ss", "line", "station", "yupiao", "ticket" };
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions 0 to 2 send tags[position], for example position 1 sends "line"; positions 3
		// and 4 open activities that take no tag.
		if (position < 3) {
			Intent in = new Intent(this, Train_SearchActivity.class);
			in.putExtra("tag", tags[position]);
			startActivity(in);
		}
		else if(position==3){
			Intent in = new Intent(this, Train_YupiaoSearchActivity.class);
			startActivity(in);
		}
		else if(position==4){
			Intent in = new Intent(this, Train_TicketSearchActivity.class);
			startActivity(in);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(TrainActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(TrainActivity.this);
	}

}

/*
 * Lists the available themes and lets the user pick one. Row indices line up across array,
 * themepackage, icons and url, and a theme counts as installed when createPackageContext succeeds
 * for its package. Installed rows show a radio button checked from bactive, and the others show a
 * download button. Tapping an installed row saves its package as the theme that StartActivity
 * later loads; tapping a missing one opens its download address.
 */
package cc.etouch.etravel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

public class ThemeActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView list;
	private Adpater adapter;
	private myPreferences p;
	private Context friendcontext;
	/**
	 * One flag per theme, true only at the index whose package equals the stored theme; drives the
	 * radio button states.
	 */
	private boolean[] bactive;
	/**
	 * Parallel arrays by row index. url has no address for the default theme because its package
	 * is the app itself.
	 */
	private String[] array={"默认主题","银色畅想","橙色活力","快乐圣诞"};
	private String[] themepackage={"cc.etouch.etravel","cc.etouch.etravel.theme1","cc.etouch.etravel.theme2","cc.etouch.etravel.theme3"};
	private int[] icons={R.drawable.theme_default,R.drawable.theme01,R.drawable.theme02,R.drawable.theme03};
	private String[] url={"","http://download.example/d/etravel/sliver.apk","http://download.example/d/etravel/orange.apk","http://download.example/d/etravel/chrismas.apk"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme);
		list=(ListView)findViewById(R.id.ListView01);
		p=myPreferences.getInstance(this);
		bactive=new boolean[themepackage.length];
		// If the stored theme matches none of the packages, no row starts checked.
		for (int i=0;i<themepackage.length;i++) {
			if(p.getTheme().equals(themepackage[i])){
				bactive[i]=true;
			}else{
				bactive[i]=false;
			}
		};
		list.setOnItemClickListener(this);
		adapter=new Adpater(this);
		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Redraws the rows on return so themes installed in the meantime show their radio button.
		adapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class Adpater extends BaseAdapter{
		private Context c;
		public Adpater(Context c) {
			this.c=c;
		}
		@Override
		public int getCount() {
			return array.length;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if(convertView==null){
				convertView=LayoutInflater.from(c).inflate(R.layout.theme_item, null);
				item=new Item();
				convertView.setTag(item);
			}else{
				item=(Item)convertView.getTag();
			}
			// Views are looked up again on every bind, even for recycled rows; the tag only
			// carries the Item object.
			item.img=(ImageView)convertView.findViewById(R.id.ImageView01);
			item.t=(TextView)convertView.findViewById(R.id.TextView01);
			item.rbtn=(RadioButton)convertView.findViewById(R.id.RadioButton01);
			item.btn=(Button)convertView.findViewById(R.id.Button01);
			item.img.setImageResource(icons[position]);
			item.t.setText(array[position]);
			// Per-row install check: success shows the radio button, and a failure, caught as
			// Exception, shows the download button instead.
			try{
				 friendcontext = c.createPackageContext(themepackage[position], Context.CONTEXT_IGNORE_SECURITY);  
				 item.rbtn.setChecked(bactive[position]);
				 item.rbtn.setVisibility(View.VISIBLE);
				 item.btn.setVisibility(View.GONE);
			 }catch(Exception e){
				 item.rbtn.setVisibility(View.GONE);
				 item.btn.setVisibility(View.VISIBLE);
			 };
			return convertView;
		}
		
	}
	class Item{
		ImageView img;
		TextView t;
		RadioButton rbtn;
		Button btn;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For an installed theme, clears every flag, marks this row and saves its package. A
		// missing package jumps to the catch and opens url[position] instead, leaving the current
		// choice unchanged.
		try{
			friendcontext = this.createPackageContext(themepackage[position], Context.CONTEXT_IGNORE_SECURITY);  
			for (int i=0;i<bactive.length;i++) {
				bactive[i]=false;
			};
			bactive[position]=true;
			p.setTheme(themepackage[position]);
			adapter.notifyDataSetChanged();
		 }catch(PackageManager.NameNotFoundException e){
			 Util.goToUrl(this, url[position]);
			 e.printStackTrace();
		 };
	}
}

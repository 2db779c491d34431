/*
 * Shows the settings list, whose rows come from two parallel string arrays; three rows toggle
 * stored preferences and show a check image, the others open screens, dialogs or outside apps. The
 * integer constants map each row position to its action, so the order of settings_names must match
 * them. A toggle flips the cached boolean, redraws the list and writes the value back to
 * myPreferences. Clearing history asks for confirmation, then runs on a worker thread and reports
 * to handler with messages 1 and 2 to show and cancel a progress dialog.
 */
package cc.etouch.etravel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

public class SettingsActivity extends ListActivity  {
    private mySettingsAdapter adapter;
    private String[] S_names;
    private String[] S_notes;
    private myPreferences preference;
    /**
     * These true defaults are replaced in onCreate with the stored preference values.
     */
    private boolean isLoadPic=true;
    private boolean isautoupdate=true;
    private boolean isGpshelp=true;
    private boolean isSubway=true;
    private ProgressDialog pdialog;
    

    
    /**
     * Row positions in settings_names; reordering that array without changing these sends taps to
     * the wrong action.
     */
    private int TRAINDBUPDATE=0;
    private int CLCHISTORY=1;
    private int LOADPIC=2;
    private int AUTOUPDATE=3;
    private int SUBWAYMODEL=4;
    private int THEME=5;
    private int SHARE=6;
    private int FEEDBACK=7;
    private int ABOUT=8;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setTitle(R.string.settings);
        S_names=getResources().getStringArray(R.array.settings_names);
        // Indexed by the same position as S_names; getCount uses S_names.length, so this array
        // must be at least that long.
        S_notes=getResources().getStringArray(R.array.settings_notes);
        
        preference=myPreferences.getInstance(this);
        isLoadPic=preference.getIsLoadPic();
        isautoupdate=preference.getAutoUpdate();
        isGpshelp=preference.getGPShelp();
        isSubway=preference.getsubwayshow();
        
        Init();
        MobclickAgent.onError(this);
    }
    
    public void Init(){
    	adapter=new mySettingsAdapter();
    	setListAdapter(adapter);
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	// Independent ifs, but the constants are distinct, so a tap matches at most one of them.
    	if(position==TRAINDBUPDATE){
    		Intent updata=new Intent(this,UpdateActivity.class);
    		startActivity(updata);
    	}
    	if(position==CLCHISTORY){
    		// History is cleared only after the positive button; the negative button has no
    		// listener and just closes the dialog.
    		new AlertDialog.Builder(this).setTitle(R.string.notice).setMessage(R.string.settings_clearHistory)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int whichButton) {
						ClearHistory(SettingsActivity.this);
					}
				}).setNegativeButton(R.string.cancel, null).show();
    	} 
    	if(position==THEME){ 
    		Intent intent=new Intent(this,ThemeActivity.class);
    		startActivity(intent);
    	}
    	if(position==LOADPIC){
    		// The field drives the check image, so it is flipped before the redraw and then
    		// persisted.
    		isLoadPic=!isLoadPic;
    		adapter.notifyDataSetChanged();
    		preference.setIsLoadPic(isLoadPic);
    	}
    	if(position==AUTOUPDATE){
    		isautoupdate=!isautoupdate;
    		adapter.notifyDataSetChanged();
    		preference.setAutoUpdate(isautoupdate);
    	}
    	if(position==SUBWAYMODEL){
    		isSubway=!isSubway;
    		adapter.notifyDataSetChanged();
    		preference.setsubwayshow(isSubway);
    	}
    	if (position == SHARE) {
			get_share_dialog(SettingsActivity.this);
    	}
    	if (position == FEEDBACK) {
			sendEmail();
    	}if (position == ABOUT) {
			Util.getAboutdialog(this);
    	}
	}
    
    
    /* 清除历史记录 */
	public void ClearHistory(final Context ctx){
		// Message 1 is sent before the database work so the dialog shows during it; message 2
		// cancels it once the database is closed.
		new Thread(){

			@Override
			public void run() {
				Message msg1=new Message();
				msg1.arg1=1;
				handler.sendMessage(msg1);
				HistoryDbManager db=new HistoryDbManager(ctx);
				db.open();
				db.ClearAllHistory();
				db.close();
				Message msg2=new Message();
				msg2.arg1=2;
				handler.sendMessage(msg2);
			}
			
		}.start();
	};
	/**
	 * Created on the UI thread, so the dialog calls run there even though the messages come from
	 * the worker thread.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 1: 
				pdialog = new ProgressDialog(SettingsActivity.this);     
				pdialog.setMessage(getResources().getString(R.string.doing));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				break;
			}
		}
		
	};  
	public void get_share_dialog(Context c){
		// The shared text is a fixed greeting followed on a new line by the install URL stored in
		// preferences.
		String info = ":),分享一个软件给你,让你的出行更加方便\n"+preference.getApkInstallUrl();
		Util.Share(c, info);
	}

	public void sendEmail() {
		// If no app handles the mailto intent, startActivity throws ActivityNotFoundException and
		// a toast is shown instead.
		try{
		Uri uri = Uri.parse("mailto:support@mail.example ");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT, "feedback for Etravel"); // 主题
		startActivity(it);
		}catch(Exception e){
			Util.setToast(this, "系统不支持此操作");
		}
	}
	
	
    class mySettingsAdapter extends BaseAdapter{
    	LayoutInflater inflater;
    	
    	@Override
    	public int getCount() {
    		// The row count comes from the names array alone.
    		return S_names.length;
    	}

    	@Override
    	public Object getItem(int position) {
    		return S_names[position];
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		inflater=LayoutInflater.from(SettingsActivity.this);
    		Holder holder;
    		if(convertView==null){
    			convertView=inflater.inflate(R.layout.settings_item, null);
    			holder=new Holder();
    			holder.name=(TextView) convertView.findViewById(R.id.settings_item_title_TextView);
    			holder.note=(TextView) convertView.findViewById(R.id.settings_item_note_TextView);
    			holder.image=(ImageView) convertView.findViewById(R.id.settings_item_view_ImageView);
    			convertView.setTag(holder);
    		}else{
    			holder=(Holder) convertView.getTag();
    		}
    		holder.name.setText(S_names[position]);
    		holder.note.setText(S_notes[position]);
    		
    		// Only the three toggle rows get a check image; every other row gets the plain
    		// background, which also resets a recycled view that last showed a check.
    		if(position==LOADPIC){
    			if(isLoadPic){
    				holder.image.setBackgroundResource(R.drawable.check_true);
    			}else{
    				holder.image.setBackgroundResource(R.drawable.check_false);
    			}
    		} else if(position==SUBWAYMODEL){
    			if(isSubway){
    				holder.image.setBackgroundResource(R.drawable.check_true);
    			}else{
    				holder.image.setBackgroundResource(R.drawable.check_false);
    			}
    		} else if(position==AUTOUPDATE){
    			if(isautoupdate){
    				holder.image.setBackgroundResource(R.drawable.check_true);
    			}else{
    				holder.image.setBackgroundResource(R.drawable.check_false);
    			}
    		}else {
				holder.image.setBackgroundResource(R.drawable.settings_item_bg);
			}
    			
    		return convertView;
    	}
    	
    }
    
    class Holder{
    	TextView name;
    	TextView note;
    	ImageView image;
    }
}

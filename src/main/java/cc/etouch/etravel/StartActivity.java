/*
 * Shows the launcher grid of travel features and redoes its start-up work each time the screen
 * resumes. onResume rebuilds the parallel name, icon and target-class arrays, with or without the
 * subway entry depending on a stored flag. It then loads the background from the selected theme
 * package and, when an SD card is present, shows the disclaimer, wires the grid through Init and
 * ImageAdapter, optionally starts QueryUpdate and runs Chushihua to unpack the train archive.
 * Worker threads never touch views: they post Messages to handler, whose arg1 picks the action.
 * The arrays and friendcontext are shared state that must be set before the adapter draws.
 */
package cc.etouch.etravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.etouch.etravel.bus.BusOnline;
import cc.etouch.etravel.common.ZipManager;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.flight.FlightActivity;
import cc.etouch.etravel.hotel.HotelActivity;
import cc.etouch.etravel.hotel.HotelOrderActivity;
import cc.etouch.etravel.manager.NetManager;
import cc.etouch.etravel.train.TrainActivity;
import cc.etouch.etravel.train.db.TrainDbManager;
import cc.etouch.etravel.train.db.Train_version_Bean;
import cc.etouch.etravel.update.UpdateBean;
import cc.etouch.etravel.update.UpdateSAXParser;
import cc.etouch.etravel.util.MyAlertDialog;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import etouch.update.UpdateUtils;

import java.util.List;

/**
 * 开始界面
 * 
 */
public class StartActivity extends Activity {
    /**
     * Codes carried in Message.arg1 alongside the literal 1 and 2 posted by Chushihua; handler has
     * a case for UPDATED, and any code without a case, UPDATEFAILURE included, goes to the default
     * branch and does nothing.
     */
    private static final int UPDATED = 3;
    private static final int UPDATEFAILURE = 4;
    /**
     * Parallel arrays indexed by grid position: S_names gives the label and the analytics event
     * id, I_icons the drawable id, and myClass the Activity to start. onResume rebuilds all three
     * together so their lengths match, and myClass[4] is null when the subway entry is shown.
     */
    private String[] S_names;
    private int[] I_icons;
    private Class[] myClass;
    private GridView G_gridView;
    private myPreferences p;
    private ProgressDialog pdialog;//查询数据时使用的对话框
    private List<UpdateBean> list;//存储UpdateBean实体信息的集合
    /**
     * Context of the selected theme package, whose resources supply the background and grid icons;
     * it falls back to this activity when that package cannot be opened.
     */
    private Context friendcontext;  
    private ViewGroup bgviewGroup;
    /**
     * Created during field initialisation on the main thread, so it runs there; the threads in
     * QueryUpdate and Chushihua post here to work with dialogs, and the switch reads arg1, not
     * what.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
               switch (msg.arg1) {
               case 1:
                   // Cancels any dialog left from an earlier run before replacing it, because
                   // Chushihua starts again on every onResume.
                   if (pdialog != null)
                       pdialog.cancel();
                   pdialog = new ProgressDialog(StartActivity.this);
                   pdialog.setMessage(StartActivity.this.getResources()
                           .getString(R.string.start_initialization));
                   pdialog.show();
                break;
               case 2:
                   // A message with arg1 2 is always posted after a message with arg1 1 from the
                   // same Chushihua run, and both go through this handler in order, so pdialog has
                   // already been created here.
                   pdialog.cancel();
                break;
            case UPDATED:
                // Any exception from building or showing the dialog is dropped, so one failure
                // does not reach the message loop.
                try {
                    updatedialog(StartActivity.this);
                } catch (Exception e) {
                }
                break;
            default:
                break;
               }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only one-time setup happens here; the arrays, grid and theme are built in onResume,
        // which follows onCreate and also runs whenever the activity returns to the foreground.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        p = myPreferences.getInstance(this);
        // Root layout whose background onResume replaces with the theme's drawable.
        bgviewGroup = (ViewGroup)findViewById(R.id.FrameLayout01);
        //检查更新apk
        UpdateUtils uu = new UpdateUtils();
        uu.CheckUpdate(this);
        MobclickAgent.onError(this);    //错误统计
    }

    /**
     * Warning shown when no SD card is found. Both the button and cancelling the dialog finish the
     * activity, since the rest of start-up is skipped without a card.
     */
    private void noSdDialog(Context c) {
        AlertDialog.Builder b = new AlertDialog.Builder(c);
        b.setIcon(R.drawable.icon);
        b.setTitle("警告");
        b.setMessage("未检测到SD卡,为了您正常使用易行,请插入SD卡");
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StartActivity.this.finish();
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StartActivity.this.finish();
            }

        });
        b.show();
    }

    /**
     * Attaches the adapter and click handling to the grid. It must run after onResume has filled
     * S_names, I_icons and myClass, because ImageAdapter and the listener read those fields
     * directly on each call.
     */
    public void Init() {
        G_gridView = (GridView)findViewById(R.id.start_GridView);
        G_gridView.setAdapter(new ImageAdapter());
        G_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // With the subway entry shown, position 4 has a null class and launches the
                // plug-in instead; for example, tapping the fifth cell calls sendsubwayAction.
                // Without the entry the arrays are compacted, so every position maps to a class.
                if (p.getsubwayshow()) {
                    if (position == 4) {
                        sendsubwayAction();
                    }else{
                        Intent in = new Intent(StartActivity.this, myClass[position]);
                        startActivity(in);
                    }
                } else{
                    Intent in = new Intent(StartActivity.this, myClass[position]);
                    startActivity(in);
                }

                // The label of the tapped cell doubles as the analytics event id.
                MobclickAgent.onEvent(StartActivity.this, S_names[position]);
            }
        });
        G_gridView.setSelector(R.drawable.selector_start_ic);
    }
    
    //地铁插件
    private void sendsubwayAction(){
        // Starts the separately installed subway app by explicit component. If it is not
        // installed, startActivity throws and the catch offers the download dialog instead.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName className = new ComponentName("cc.etouch.etravel.subway", "cc.etouch.etravel.subway.SubwaySearchActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PRIVATE_KEY","YOUR_PRIVATE_KEY");
            intent.putExtra("city","NAN");
            intent.setComponent(className);
            startActivity(intent);
        } catch (Exception e) {
            comeSoondialog();
        }
    }
    
    /**
     * Custom three-button dialog. The first button opens the plug-in download in a viewer, the
     * second only closes the dialog, and the third stores that the subway entry should be hidden
     * and rebuilds the grid.
     */
    private void comeSoondialog(){
        final MyAlertDialog mad = new MyAlertDialog(this);
        View v=getLayoutInflater().inflate(R.layout.subway_check_dialog, null);
        TextView TextView01=(TextView)v.findViewById(R.id.TextView01);
        TextView01.setText("未检测到地铁插件 下载并安装插件?");
        Button btn_ok=(Button)v.findViewById(R.id.Button01);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://download.example/d/etravel/Etravel_subway.apk");
                mad.dismiss();
            }
        });
        Button btn_later=(Button)v.findViewById(R.id.Button02);
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mad.dismiss();
            }
        });
        Button btn_cancel=(Button)v.findViewById(R.id.Button03);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mad.dismiss();
                // Clearing the flag and then running onResume switches to the seven-entry arrays
                // and sets a new adapter, so the subway cell disappears at once.
                p.setsubwayshow(false);
                StartActivity.this.onResume();
            }
        });
        // Zero spacing lets the inflated layout fill the dialog.
        mad.setView(v, 0, 0, 0, 0);
        mad.show();
    }

    @Override
    protected void onResume() {
        // With the subway entry, all eight names from start_names are used in order, matching the
        // eight icons and classes below.
        if(p.getsubwayshow()){
            S_names = getResources().getStringArray(R.array.start_names);
            I_icons = new int[]{
                    R.drawable.a_main_train,
                    R.drawable.a_main_flight,
                    R.drawable.a_main_hotel,
                    R.drawable.a_main_bus,
                    R.drawable.a_main_subway,
                    R.drawable.a_main_order,
                    R.drawable.a_main_history, 
                    R.drawable.a_main_setting 
            };
            myClass = new Class[]{
                    TrainActivity.class,
                    FlightActivity.class,
                    HotelActivity.class,
                    BusOnline.class,
                    null,
                    HotelOrderActivity.class,
                    FavoritesActivity.class,
                    SettingsActivity.class
            };
            try{
                // Loads resources from the theme package stored in preferences. If that package
                // cannot be opened, the preference is reset to the app's own package and this
                // activity's resources are used.
                friendcontext = this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);  
            }catch(Exception e){
                p.setTheme("cc.etouch.etravel");
                friendcontext = this;
                e.printStackTrace();
            };
            bgviewGroup.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
        }else{
            // Without the subway entry, index 4 of start_names is skipped so the remaining seven
            // labels line up with the seven icons and classes; for example, the new index 4 holds
            // the old S_names[5].
            S_names = getResources().getStringArray(R.array.start_names);
            S_names = new String[]{
                    S_names[0],
                    S_names[1],
                    S_names[2],
                    S_names[3],
                    S_names[5],
                    S_names[6],
                    S_names[7]
            };
            I_icons = new int[]{
                    R.drawable.a_main_train,
                    R.drawable.a_main_flight,
                    R.drawable.a_main_hotel,
                    R.drawable.a_main_bus,
                    R.drawable.a_main_order,
                    R.drawable.a_main_history, 
                    R.drawable.a_main_setting 
            };
            myClass = new Class[]{
                    TrainActivity.class,
                    FlightActivity.class,
                    HotelActivity.class,
                    BusOnline.class,
                    HotelOrderActivity.class,
                    FavoritesActivity.class,
                    SettingsActivity.class
            };
            // Same theme lookup as in the other branch. The background is set inside the try and
            // again after it, so it is applied from either the theme context or the fallback
            // context.
            try{
                friendcontext = this.createPackageContext(p.getTheme(), Context.CONTEXT_IGNORE_SECURITY);  
                bgviewGroup.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
            }catch(Exception e){
                p.setTheme("cc.etouch.etravel");
                friendcontext = this;
                e.printStackTrace();
            };
            bgviewGroup.setBackgroundDrawable(friendcontext.getResources().getDrawable(R.drawable.a_main_bg));
        }
        // Without an SD card only the warning is shown and the grid is never set up.
        if (!Util.isSDExist()) {
			noSdDialog(this);
		} else {
			// The disclaimer is shown on every resume until the user picks its no-prompt button.
			getDisclaimer(this);
			Init();
			if (p.getAutoUpdate()) {
				QueryUpdate();
			}
		}    
		// Chushihua runs on every resume while a card is present, so the progress dialog appears
		// even when nothing needs unpacking.
		if (Util.isSDExist()) {
			Chushihua(this);
		}    
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Background check for a newer offline train database. It reads the local version through
     * TrainDbManager, stores it in preferences, fetches the traindb feed and compares the first
     * entry's version. Only a strictly greater remote version posts UPDATED: remote 12 against
     * local 11 shows the dialog, while 11 or lower posts nothing. Any failure, such as a network
     * error, a parse error, an empty list or a non-numeric version, posts UPDATEFAILURE with the
     * exception text.
     */
    private void QueryUpdate() {
        new Thread() {
            // The request URL is this resource string with the feed name appended directly, e.g.
            // base + "traindb".
            private String UPDATEURL = Util.getStr(StartActivity.this,R.string.updateurl);
            private String TRAINDB = "traindb";
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    TrainDbManager tdm = new TrainDbManager();
                    Train_version_Bean t = tdm.SearchVersion();
                    p.setDbVersionCode(t.versioncode);
                    p.setDbVersionName(t.versionname);
                    NetManager nm = NetManager.getInstance(StartActivity.this);
                    String content = nm.dogetAsString(UPDATEURL + TRAINDB);
                    UpdateSAXParser usp = new UpdateSAXParser(content);
                    // list is shared with updatedialog, which reads list.get(0) on the main thread
                    // after UPDATED arrives.
                    list = usp.parse();
                    if (Integer.valueOf(list.get(0).version) > p.getDbVersionCode()) {
                        msg.arg1 = UPDATED;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg.obj = e.toString();
                    msg.arg1 = UPDATEFAILURE;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Builds the prompt from the first entry of list, which the update thread set before posting.
     * Confirming opens UpdateActivity, and the negative button just closes the dialog.
     */
    public void updatedialog(Context c) {
        AlertDialog.Builder b = new AlertDialog.Builder(c);
        b.setTitle("更新提示");
        b.setMessage("列车离线数据库有可用更新,要立即更新吗?" + "\n" + list.get(0).toString());
        b.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(StartActivity.this,UpdateActivity.class);
                startActivity(intent);
            }
        });
        b.setNegativeButton("下次再说", null);
        // Any failure to show the dialog is swallowed.
        try {
            b.show();
        } catch (Exception e1) {
        }
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it.
     */
    private void goToUrl(String Url) {
        Uri uri = Uri.parse(Url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Grid adapter whose count and items come from S_names. I_icons must be at least as long,
     * because getView indexes both arrays with the same position.
     */
    class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public int getCount() {
            return S_names.length;
        }

        public Object getItem(int position) {
            return S_names[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            inflater = LayoutInflater.from(StartActivity.this);
            // Recycled cells keep their Holder in the tag, so views are inflated and looked up
            // only for new cells.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.start_item, null);
                holder = new Holder();
                holder.Icon = (ImageView)convertView
                        .findViewById(R.id.start_item_ImageView);
                holder.name = (TextView)convertView
                        .findViewById(R.id.start_item_TextView);
                convertView.setTag(holder);
            } else
                holder = (Holder)convertView.getTag();
            // The app's own resource id is looked up in the theme package's resources, so a theme
            // must define its drawables at matching ids.
            holder.Icon.setBackgroundDrawable(friendcontext.getResources().getDrawable(I_icons[position]));
            holder.name.setText(S_names[position]);
            return convertView;
        }
    }

    class Holder {
        ImageView Icon;
        TextView name;
    }

    /**
     * Extracts the bundled etouch_train.zip asset through ZipManager when the target file is
     * missing or on first start-up. Messages 1 and 2 bracket the work so handler shows and then
     * hides the progress dialog. Message 2 is sent even if extraction throws, because the catch
     * only logs.
     */
    private void Chushihua(final Context context) {
        new Thread() {
            @Override
            public void run() {
                Message msg1 = new Message();
                msg1.arg1 = 1;
                handler.sendMessage(msg1);
                try {
                    if (!ZipManager.checkFileExists() || p.getIsFirstStartUp()) {
                        ZipManager.setjieyaflag(true);
                        ZipManager
								.extnativeZipFileList(context.getResources()
										.getAssets().open("etouch_train.zip"));
                        // The flag is cleared only after extraction completes, so an unpack that
                        // throws is retried on the next start.
                        p.setIsFirstStartUp(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg2 = new Message();
                msg2.arg1 = 2;
                handler.sendMessage(msg2);
            }
        }.start();
    }

    /**
     * 提示法律申明
     */
    public void getDisclaimer(Context c) {
        if (p.getBootShow()) {
            AlertDialog.Builder b = new AlertDialog.Builder(c);
            b.setTitle(getResources().getString(R.string.app_name));
            b.setMessage(getResources().getString(R.string.law_tips));
            // The user must pick a button: OK only closes the dialog, while the no-prompt button
            // saves the preference that stops later displays.
            b.setCancelable(false);
            b.setPositiveButton(R.string.okey, null);
            b.setNegativeButton(R.string.no_prompt,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            p.setBootShow();
                        }
                    });
            b.show();
        }
    }

    /**
     * Queries the client update feed with the Android release mapped to "1.5" or "2.0". It stores
     * the parsed list in the shared field before posting it with UPDATED, so updatedialog can read
     * it.
     */
    class UpdateThread extends Thread {
        private String UPDATEURL = Util.getStr(StartActivity.this,R.string.updateurl);
        private String CLIENT = "client";
        private String SYSTEMVERSION = "&systemversion";
        private String TRAINDB = "traindb";
        private String ALL = "all";
        private String version = Build.VERSION.RELEASE;

        @Override
        public void run() {
            Message msg = new Message();
            try {
                // Any release other than 1.5.x is reported as 2.0; for example, "2.3.3" makes the
                // query end in &systemversion2.0.
                if (version.startsWith("1.5")) {
                    version = "1.5";
                } else {
                    version = "2.0";
                }
                SYSTEMVERSION += version;
                NetManager nm = NetManager.getInstance(StartActivity.this);
                String content = nm.dogetAsString(UPDATEURL + CLIENT
                        + SYSTEMVERSION);
                UpdateSAXParser usp = new UpdateSAXParser(content);
                list = usp.parse();
                msg.obj = list;
                msg.arg1 = UPDATED;
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.obj = e.toString();
                msg.arg1 = UPDATEFAILURE;
                handler.sendMessage(msg);
            }
        }
    }
}

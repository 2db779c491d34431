/*
 * Collects a date, a start and an end station, an optional train number and a train type for a
 * remaining-ticket search, then opens Train_YupiaoSearchResultActivity with them as extras. The
 * date defaults to tomorrow, and the picker keeps it from falling before today. Each search is
 * also written to a history table on a worker thread. onResume reloads that history on another
 * worker thread into list, which the history dialog shows so that a past search can refill the
 * station and number fields.
 */
package cc.etouch.etravel.train;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.ListDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.train.net.YuPiaoHistoryBean;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Train_YupiaoSearchActivity extends Activity {

	private EditText E_date;
	private EditText E_startStation;
	private EditText E_endStation;
	private EditText E_lineId;
	private Button B_search;
	private Button B_history;
	private Button btn_switch;
	private Button btn_type;
	private Calendar mcal;

	//进行车次的选择
	private String[] train_type;//车次种类
	/**
	 * 1-based index into train_type: the dialog item at position which gives which + 1, and the
	 * first item, shown by default, gives 1.
	 */
	private int TRAIN_TYPE;//车次的类型
	
	String S_trainType = "1";

	/**
	 * Four-digit year, then two-digit month and day, joined by hyphens; used only to display mcal
	 * in E_date.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	private ArrayList<YuPiaoHistoryBean> list = new ArrayList<YuPiaoHistoryBean>();

	/**
	 * Tag under which this screen's searches are stored in and read from the history table.
	 */
	private String flag = "yupiao";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_yupiao_search); 
		setTitle(R.string.train_yupiao_search);

		Init();

		// Starts at the current date and time plus one day. The search sends mcal's own fields, so
		// E_date's text only displays it.
		mcal = Calendar.getInstance();
		mcal.add(Calendar.DATE, 1);
		E_date.setText(df.format(mcal.getTime()));
	}
	
	public void Init() 
	{
		E_date = (EditText) findViewById(R.id.train_yupiao_search_date_EditText);
		E_startStation = (EditText) findViewById(R.id.train_yupiao_search_startStation__EditText);
		E_endStation = (EditText) findViewById(R.id.train_yupiao_search_endStation_EditText);
		E_lineId = (EditText) findViewById(R.id.train_yupiao_search_lineId_EditText);
		B_search = (Button) findViewById(R.id.train_yupiao_search_search_Button);
		B_history = (Button) findViewById(R.id.train_yupiao_search_history_Button);

		E_date.setOnClickListener(onClick());
		B_search.setOnClickListener(onClick());
		B_history.setOnClickListener(onClick());

		btn_switch = (Button) findViewById(R.id.switch_city_Button);
		btn_switch.setOnClickListener(onClick());
		
//		设置车次选择
		train_type = Util.getStrarray(this, R.array.yupiao_type);
		btn_type = (Button) findViewById(R.id.Button01);
		btn_type.setOnClickListener(onClick());
		TRAIN_TYPE = 1;
		btn_type.setText(train_type[0]);
		//主题配置
		setTheme();
	}
	
	private void TraintypeDialog(Context c,final String[] array)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(c);//建立一个AlertDialog.Builder;
		builder.setItems(array, new DialogInterface.OnClickListener() 
		{//设置对话框的选项值，并添加监听器;
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
					btn_type.setText(array[which]);//提取具体的对应的含义;
					// Example: tapping the first item (which = 0) sets TRAIN_TYPE to 1.
					TRAIN_TYPE = which + 1;
			}
		});
		builder.show();//显示builder;
	}
	//主题配置函数
	public void setTheme() {

		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = this.createPackageContext(p.getTheme(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(
				R.drawable.a_main_bg));
	}

	protected void onResume() {
		// Reloaded on every resume, including each return from the result screen.
		getInputHistroy(Train_YupiaoSearchActivity.this, flag);
		MobclickAgent.onResume(this);
		super.onResume();
	};

	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.Button01:
					TraintypeDialog(Train_YupiaoSearchActivity.this,
							train_type);
					break;
				case R.id.switch_city_Button:
					// Swaps the texts of the two station fields.
					String msg1 = E_startStation.getText().toString();
					String msg2 = E_endStation.getText().toString();
					E_startStation.setText(msg2);
					E_endStation.setText(msg1);
					break;
				case R.id.train_yupiao_search_date_EditText:
					Date(E_date, mcal);
					break;
				case R.id.train_yupiao_search_history_Button:
					final ListDialog ld = new ListDialog(
							Train_YupiaoSearchActivity.this);
					ld.setList_yupiao(list, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							E_startStation.setText(list
									.get(arg2).startStation);
							E_endStation
									.setText(list.get(arg2).endStation);
							E_lineId.setText(list.get(arg2).lineId);
							ld.cancel();
						}
					});
					ld.show();
					break;
				case R.id.train_yupiao_search_search_Button:
					String start = E_startStation.getText().toString().trim();
					String end = E_endStation.getText().toString().trim();
					// An empty start or end station stops the search with a toast; the train
					// number may be left empty.
					if (start.equals("")) {
						Toast.makeText(Train_YupiaoSearchActivity.this,
								R.string.train_yupiao_search_startStation_null,
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (end.equals("")) {
						Toast.makeText(Train_YupiaoSearchActivity.this,
								R.string.train_yupiao_search_endStation_null,
								Toast.LENGTH_SHORT).show();
						break;
					}

					Intent in = new Intent(Train_YupiaoSearchActivity.this,
							Train_YupiaoSearchResultActivity.class);
					// Month is Calendar's zero-based month, so January is sent as 0.
					in.putExtra("year", mcal.get(Calendar.YEAR));
					in.putExtra("month", mcal.get(Calendar.MONTH));
					in.putExtra("day", mcal.get(Calendar.DAY_OF_MONTH));
					in.putExtra("startStation", start);
					in.putExtra("endStation", end);
					// The train number is sent in upper case, while the history row below stores
					// it as typed.
					in.putExtra("lineId", E_lineId.getText().toString().trim().toUpperCase());
					in.putExtra("type", TRAIN_TYPE+"");
					
					
					startActivity(in);

					// History is written after the result screen is started, on a separate thread.
					InsertInputHistroy(Train_YupiaoSearchActivity.this, start,
							end, E_lineId.getText().toString().trim(),
							flag);
					break;
				}
			}
		};
	}

	public void getInputHistroy(final Context ctx, final String tag) {
		new Thread() {
			@Override
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				Cursor cur = db.getTrain(tag);

				// The list is only rebuilt when tag matches flag: a new list is filled here and
				// handed to the field on the main thread, where the history dialog reads it.
				if (tag.equals(flag)) {
					final ArrayList<YuPiaoHistoryBean> history = new ArrayList<YuPiaoHistoryBean>();
					// Walks the cursor from its last row to its first, so list holds rows in
					// reverse cursor order. Columns 1 to 3 are read as start station, end station
					// and train number.
					if (cur.moveToLast()) {
						do {
							YuPiaoHistoryBean yphb = new YuPiaoHistoryBean();
							yphb.startStation = cur.getString(1);
							yphb.endStation = cur.getString(2);
							yphb.lineId = cur.getString(3);
							history.add(yphb);

						} while (cur.moveToPrevious());
					}
					runOnUiThread(new Runnable() { public void run() { list = history; } });
				}
				// The cursor and the database are closed whether or not the tag matched.
				cur.close();
				db.close();
			}
		}.start();
	}

	public void InsertInputHistroy(final Context ctx,
			final String startStation, final String endStation,
			final String lineId, final String flag) {
		// Each call opens, writes and closes its own HistoryDbManager off the main thread.
		new Thread() {
			@Override
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				db.insertToTrain(startStation, endStation, lineId, flag);
				db.close();
			}
		}.start();
	}

	/**
	 * The picker opens on calendar's current date; only the date field's id is handled when a date
	 * is set.
	 */
	public void Date(final EditText et, Calendar calendar) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar now = Calendar.getInstance();
				switch (et.getId()) {
				case R.id.train_yupiao_search_date_EditText:
					mcal.set(year, monthOfYear, dayOfMonth);
					// mcal keeps its earlier time of day, so a chosen date before now, such as the
					// day before today, is reset to today's date.
					if (mcal.before(now)){
						mcal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
					}
					E_date.setText(df.format(mcal.getTime()));
					break;
				}

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows which trains between two stations still have tickets on one date, and the seat counts and
 * fares of a chosen train. A worker thread queries a web endpoint through Yupiao_sax for the date,
 * stations, train number and station type from the intent, and posts coded messages to a Handler.
 * On the UI thread the Handler swaps the shared lists, rebuilds the adapter and switches between
 * the result list, the empty-result panel and the price panel. The day buttons move the date and
 * search again, and the sort dialog reorders the last result on another thread. Tapping a row
 * fills the price panel, whose values feed the share text and a favorite saved through
 * HistoryDbManager.
 */
package cc.etouch.etravel.train;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.CheckNet;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.train.common.TrainSort;
import cc.etouch.etravel.train.db.HistoryDbManager;
import cc.etouch.etravel.train.net.YuPiaoBean;
import cc.etouch.etravel.train.net.Yupiao_sax;
import cc.etouch.etravel.util.Util;

import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Train_YupiaoSearchResultActivity extends ListActivity {
	private Button B_preDay;
	private Button B_nextDay;
	private Button B_sort;

	private TextView T_title;
	private String S_startStation = ""; // 起始站
	private String S_endStation = ""; // 到达站
	private String S_lineId = ""; // 车次
	private String S_type = ""; // 站类别
	private Calendar mCalendar; // 乘车日期
	/**
	 * Today plus ten days, set once in onCreate; a query date after it gets the date-limit message
	 * instead of the no-ticket message.
	 */
	private Calendar nowCalendar;
	private ProgressDialog pdialog;
	private MyYuPiaoAdapter adapter;
	/**
	 * These defaults are overwritten in onCreate, which reuses the same numbers as the getIntExtra
	 * fallbacks.
	 */
	private int I_year = 2010;
	private int I_month = 7;
	private int I_day = 2;

	/**
	 * Formats the travel date for the title and the share text, e.g. the 2nd of August shows as
	 * 08-02.
	 */
	SimpleDateFormat df = new SimpleDateFormat("MM-dd");
	/**
	 * Pads ticket counts to at least four digits: 35 shows as 0035, 0 as 0000, and 12345 stays
	 * 12345.
	 */
	DecimalFormat int_df = new DecimalFormat("0000");

	/**
	 * The last search result in server order; every sort starts from it, and only a new search
	 * replaces it.
	 */
	private ArrayList<YuPiaoBean> myFirstList = new ArrayList<YuPiaoBean>();
	/**
	 * The list the adapter, the row clicks and the favorite insert read; after a search it is the
	 * same object as myFirstList, and after a sort it is the sorted result.
	 */
	private ArrayList<YuPiaoBean> list = new ArrayList<YuPiaoBean>();

	/**
	 * Index into list of the train shown in the price panel; share and favorite use it.
	 */
	private int I_nowPosition = 0;
	/**
	 * 1 while the result list is showing, 2 while the price panel is open; the Back key uses it.
	 */
	private int I_nowView = 1;
	/**
	 * Index into S_sort of the current order; 0 is used after every new search.
	 */
	private int I_sort = 0;
	private String[] S_sort;

	// 票价
	private LinearLayout L_zuo;
	private TextView T_zuo_title;
	private TextView T_zuo_yingzuo;
	private TextView T_zuo_p_yingzuo;
	private TextView T_zuo_ruanzuo;
	private TextView T_zuo_p_ruanzuo;
	private TextView T_zuo_yingwo;
	private TextView T_zuo_p_yingwo;
	private TextView T_zuo_ruanwo;
	private TextView T_zuo_p_ruanwo;
	private TextView T_zuo_yidengzuo;
	private TextView T_zuo_p_yidengzuo;
	private TextView T_zuo_erdengzuo;
	private TextView T_zuo_p_erdengzuo;
	private TextView T_zuo_tedengzuo;
	private TextView T_zuo_p_tedengzuo;
	private TextView T_zuo_gaojiruanwo;
	private TextView T_zuo_p_gaojiruanwo;
	private TextView T_zuo_wuzuo;
	private TextView T_zuo_p_wuzuo;
	private Button B_share;
	private Button B_favorite;

	// 没有余票
	private LinearLayout L_listNull;
	private TextView T_listNull;
	private Button B_listNull;
	/**
	 * Shown only when a search returns no trains; the price panel and the empty-result panel are
	 * also hidden at the start.
	 */
	private ViewGroup S_isNull;

	/**
	 * Reads the search parameters from the intent, sets up the dates and an empty adapter, then
	 * Init binds the views and starts the first search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_yupiao_search_result);
		setTitle(R.string.train_yupiao_search);
		// 根据上一页的数据，查询所有车次
		Intent in = getIntent();
		I_year = in.getIntExtra("year", 2010);
		I_month = in.getIntExtra("month", 7);
		I_day = in.getIntExtra("day", 2);
		S_startStation = in.getStringExtra("startStation");
		S_endStation = in.getStringExtra("endStation");
		S_lineId = in.getStringExtra("lineId");
		S_type = in.getStringExtra("type");

		nowCalendar = Calendar.getInstance();
		// Ten days ahead of the current moment, e.g. a query for today plus 11 days gets the
		// date-limit text and today plus 3 days gets the text naming the stations.
		nowCalendar.add(Calendar.DAY_OF_MONTH, 10);
		mCalendar = Calendar.getInstance();
		// The month extra goes straight into Calendar, which counts January as 0, so an extra of 7
		// means August; the time of day stays the current one.
		mCalendar.set(I_year, I_month, I_day);

		S_sort = getResources().getStringArray(R.array.train_yupiao_sort);

		// An adapter is set before Init starts the search, so the list already has one while the
		// worker thread runs.
		adapter = new MyYuPiaoAdapter();
		setListAdapter(adapter);

		Init();
		MobclickAgent.onError(this);
	}

	/**
	 * Binds every view and listener, hides the price and empty-result panels, and then starts the
	 * search, so the Handler finds all views bound when its messages arrive.
	 */
	public void Init() {
		T_title = (TextView) findViewById(R.id.train_yupiao_search_result_title_TextView);
		B_preDay = (Button) findViewById(R.id.train_yupiao_search_result_preDay_Button);
		B_nextDay = (Button) findViewById(R.id.train_yupiao_search_result_nextDay_Button);
		B_preDay.setOnClickListener(onClick());
		B_nextDay.setOnClickListener(onClick());
		B_sort = (Button) findViewById(R.id.train_yupiao_search_result_sort_Button);
		// The button shows the label of the current sort, index 0 at start.
		B_sort.setText(S_sort[I_sort]);
		B_sort.setOnClickListener(onClick());

		// 票价
		L_zuo = (LinearLayout) findViewById(R.id.train_yupiao_search_result_zuoInfo_LinearLayout);
		L_zuo.setVisibility(View.GONE);
		L_zuo.setOnClickListener(onClick());
		T_zuo_title = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_title_TextView);
		T_zuo_yingzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_yingzuo_TextView);
		T_zuo_ruanzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_ruanzuo_TextView);
		T_zuo_yingwo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_yingwo_TextView);
		T_zuo_ruanwo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_ruanwo_TextView);
		T_zuo_yidengzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_yidengzuo_TextView);
		T_zuo_erdengzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_erdengzuo_TextView);
		T_zuo_tedengzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_tedengzuo_TextView);
		T_zuo_gaojiruanwo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_gaojiruanwo_TextView);
		T_zuo_wuzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_wuzuo_TextView);

		T_zuo_p_yingzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_yingzuo_TextView);
		T_zuo_p_ruanzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_ruanzuo_TextView);
		T_zuo_p_yingwo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_yingwo_TextView);
		T_zuo_p_ruanwo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_ruanwo_TextView);
		T_zuo_p_yidengzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_yidengzuo_TextView);
		T_zuo_p_erdengzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_erdengzuo_TextView);
		T_zuo_p_tedengzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_tedengzuo_TextView);
		T_zuo_p_gaojiruanwo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_gaojiruanzuo_TextView);
		T_zuo_p_wuzuo = (TextView) findViewById(R.id.train_yupiao_search_result_zuo_p_wuzuo_TextView);

		B_share = (Button) findViewById(R.id.train_yupiao_search_result_zuo_share_Button);
		B_favorite = (Button) findViewById(R.id.train_yupiao_search_result_zuo_favorite_Button);
		B_share.setOnClickListener(onClick());
		B_favorite.setOnClickListener(onClick());

		// 没有余票
		L_listNull = (LinearLayout) findViewById(R.id.train_yupiao_listNull_LinearLayout);
		L_listNull.setVisibility(View.GONE);
		T_listNull = (TextView) findViewById(R.id.train_yupiao_listNull_TextView);
		B_listNull = (Button) findViewById(R.id.train_yupiao_listNull_Button);
		B_listNull.setOnClickListener(onClick());
		S_isNull = (ViewGroup) findViewById(R.id.ScrollView01);
		S_isNull.setVisibility(View.GONE);

		Yupiao_search(this, S_startStation, S_endStation, S_lineId, S_type);
		setTheme();
	}

	/**
	 * Paints the root layout with the a_main_bg drawable from the theme package named in the
	 * preferences, or from this app if that package cannot be opened.
	 */
	public void setTheme() {
		myPreferences p = myPreferences.getInstance(this);
		Context friendcontext;
		try {
			// Any failure, such as a missing package, falls back to this activity's own resources.
			friendcontext = createPackageContext(p.getTheme(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext = this;
		}
		ViewGroup parent = (ViewGroup) findViewById(R.id.FrameLayout01);
		// The lookup uses this app's generated id, so in another package it finds that package's
		// resource with the same id.
		parent.setBackgroundDrawable(friendcontext.getResources().getDrawable(
				R.drawable.a_main_bg));
	}

	/**
	 * Each call returns a new listener that tells views apart by id; all buttons and the price
	 * panel share this logic.
	 */
	public View.OnClickListener onClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.train_yupiao_search_result_preDay_Button:
					// The search thread reads mCalendar when it runs, so the date is moved before
					// the search starts.
					mCalendar.add(Calendar.DAY_OF_MONTH, -1);
					Yupiao_search(Train_YupiaoSearchResultActivity.this,
							S_startStation, S_endStation, S_lineId, S_type);
					// New results arrive in server order, so the sort button goes back to the
					// first choice to match.
					I_sort = 0;
					B_sort.setText(S_sort[I_sort]);
					break;
				case R.id.train_yupiao_search_result_nextDay_Button:
					mCalendar.add(Calendar.DAY_OF_MONTH, 1);
					Yupiao_search(Train_YupiaoSearchResultActivity.this,
							S_startStation, S_endStation, S_lineId, S_type);
					I_sort = 0;
					B_sort.setText(S_sort[I_sort]);
					break;

				case R.id.train_yupiao_search_result_sort_Button:
					new AlertDialog.Builder(
							Train_YupiaoSearchResultActivity.this)
							.setSingleChoiceItems(S_sort, I_sort,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Picking the current choice again only closes the
											// dialog and starts no sort.
											if (I_sort != which) {
												I_sort = which;
												B_sort.setText(S_sort[I_sort]);
												// Sorts myFirstList, not list, so each order is
												// built from the unsorted search result.
												Sort(myFirstList, I_sort);
											}
											dialog.cancel();
										}
									}).show();
					break;

				case R.id.train_yupiao_listNull_Button:
					finish();
					break;
				case R.id.train_yupiao_search_result_zuo_share_Button:
					// The share text is built from the train at I_nowPosition and from the price
					// panel texts, so it matches what onListItemClick last showed.
					YuPiaoBean ypb = list.get(I_nowPosition);
					StringBuffer sb = new StringBuffer();
					sb.append(df.format(mCalendar.getTime()) + "  "
							+ ypb.trainCode + ":" + ypb.startStation + "-"
							+ ypb.endStation + "\n");
					// Each seat line is its label, then the count text, then the fare text, which
					// is empty when the train has no fare for that seat.
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_yingzuo)
							+ T_zuo_yingzuo.getText()
							+ T_zuo_p_yingzuo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_ruanzuo)
							+ T_zuo_ruanzuo.getText()
							+ T_zuo_p_ruanzuo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_yingwo)
							+ T_zuo_yingwo.getText()
							+ T_zuo_p_yingwo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_ruanwo)
							+ T_zuo_ruanwo.getText()
							+ T_zuo_p_ruanwo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_yidengzuo)
							+ T_zuo_yidengzuo.getText()
							+ T_zuo_p_yidengzuo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_erdengzuo)
							+ T_zuo_erdengzuo.getText()
							+ T_zuo_p_erdengzuo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_tedengzuo)
							+ T_zuo_tedengzuo.getText()
							+ T_zuo_p_tedengzuo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_gaojiruanwo)
							+ T_zuo_gaojiruanwo.getText()
							+ T_zuo_p_gaojiruanwo.getText() + "\n");
					sb.append(getResources().getString(
							R.string.train_yupiao_search_zuo_wuzuo)
							+ T_zuo_wuzuo.getText()
							+ T_zuo_p_wuzuo.getText() + "\n");
					sb.append("#火车余票#" + "\n");
					sb.append("@railinfo");
					Util.Share(Train_YupiaoSearchResultActivity.this, sb
							.toString());
					break;
				case R.id.train_yupiao_search_result_zuo_favorite_Button:
					// The note field starts with a default text that is selected on focus, so
					// typing replaces it; the trimmed text is saved.
					final EditText edit = new EditText(
							Train_YupiaoSearchResultActivity.this);
					edit.setSelectAllOnFocus(true);
					edit.setText("好记性不如烂笔头，先藏着:)");
					new AlertDialog.Builder(
							Train_YupiaoSearchResultActivity.this).setTitle(
							R.string.addnote).setView(edit).setPositiveButton(
							R.string.complete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel only closes the dialog; only the complete button
									// saves the favorite.
									inertToFavorite(
											Train_YupiaoSearchResultActivity.this,
											edit.getText().toString().trim());
								}
							}).setNegativeButton(R.string.cancel, null).show();
					break;
				}
			}
		};
	}

	/*
	 * 1-正在查询票价.... 2-查询完成，展示查询结果 3-排序完成，展示排序结果 7-收藏成功 404-网络未连接
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Worker threads only post codes and lists; every change to views, lists and the
			// adapter happens here on the UI thread.
			switch (msg.arg1) {
			case 1:
				// Both message 1 and the later 2 or 404 come from the same search thread to this
				// Handler, so this dialog exists before those cases cancel it.
				pdialog = new ProgressDialog(Train_YupiaoSearchResultActivity.this);
				pdialog.setMessage(getResources().getString(
						R.string.ss_loading));
				pdialog.show();
				break;
			case 2:
				pdialog.cancel();
				// Both fields point to the new result, so the sort dialog later works from this
				// unsorted list.
				list = myFirstList = (ArrayList<YuPiaoBean>) msg.obj;
				// The price panel shows a train of the replaced list, so it is closed with it.
				L_zuo.setVisibility(View.GONE);
				I_nowView = 1;
				L_listNull.setVisibility(View.GONE);
				// The adapter reads list directly, so a new one is set whenever list is replaced.
				adapter = new MyYuPiaoAdapter();
				setListAdapter(adapter);
				T_title.setText(df.format(mCalendar.getTime()) + "，"
						+ S_startStation + "--" + S_endStation + "段"
						+ S_lineId + "余票信息");
				// An empty result shows the empty-result panel, whose button closes the screen.
				if (list.size() < 1) {
					L_listNull.setVisibility(View.VISIBLE);
					S_isNull.setVisibility(View.VISIBLE);
					// The text depends on whether the date is past the ten-day bound set in
					// onCreate.
					if (mCalendar.after(nowCalendar))// 查询日期超出十天
					{
						T_listNull
								.setText(getResources()
										.getString(
												R.string.train_yupiao_listNull_dateLimit));
					} else {
						T_listNull.setText(getResources().getString(
								R.string.train_yupiao_listNull, S_startStation,
								S_endStation));
					}
				}
				break;
			case 3:
				// Only list changes; myFirstList keeps the search result, so the next sort starts
				// from it again.
				list = (ArrayList<YuPiaoBean>) msg.obj;
				L_zuo.setVisibility(View.GONE);
				I_nowView = 1;
				adapter = new MyYuPiaoAdapter();
				setListAdapter(adapter);
				break;
			case 7:
				Toast.makeText(Train_YupiaoSearchResultActivity.this, R.string.favorite_success,Toast.LENGTH_SHORT)
						.show();
				break;
			case 404:
				// With no network the progress dialog closes and the screen ends once the notice
				// is confirmed.
				pdialog.cancel();
				new AlertDialog.Builder(Train_YupiaoSearchResultActivity.this)
						.setTitle(R.string.notice).setMessage(
								R.string.notice_content).setPositiveButton(
								R.string.complete,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
				break;
			}
		}
	};

	/**
	 * Runs the query on a new thread and reports through the Handler: 1 before starting, then 404
	 * with no network or 2 with the result.
	 */
	public void Yupiao_search(final Context ctx, final String startStation,
			final String endStation, final String lineId, final String type) {
		new Thread() {
			public void run() {
				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
				if (!CheckNet.isNetworkAvailable(ctx)) {
					Message msg404 = new Message();
					msg404.arg1 = 404;
					handler.sendMessage(msg404);
				} else {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// The date is formatted with a 1-based, zero-padded month, e.g. Calendar month
					// 7 gives 2010-08-02 and the parts 2010, 08 and 02.
					String date[] = df.format(mCalendar.getTime()).split("-");
					// The old result is the fallback, so if the encoding step throws, message 2
					// posts the previous list again.
					ArrayList<YuPiaoBean> result = myFirstList;

					try {
						// Station names are percent-encoded as UTF-8 so non-ASCII names survive in
						// the query string.
						String url = "http://wap.example:8080/etravel/LeftTicketQuery.jsp?year="
								+ date[0]
								+ "&month="
								+ date[1]
								+ "&day="
								+ date[2]
								+ "&startStation="
								+ URLEncoder.encode(startStation, "utf-8")
								+ "&endStation="
								+ URLEncoder.encode(endStation, "utf-8")
								+ "&trainCode="
								+ lineId
								+ "&stationType="
								+ type
								+ "&API=mobile_price";
						Yupiao_sax ys = new Yupiao_sax(
								Train_YupiaoSearchResultActivity.this);
						ys.parserXml(url);
						result = ys.getQueryResult();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The result goes over in msg2, so list and myFirstList are only replaced on
					// the UI thread, where the adapter reads them.
					Message msg2 = new Message();
					msg2.arg1 = 2;
					msg2.obj = result;
					handler.sendMessage(msg2);
				}
			};
		}.start();
	}

	/**
	 * Fills the price panel for the tapped train and opens it; each fare gets a yuan sign, e.g.
	 * 120.5 shows as ￥120.5, and a null or empty fare shows nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		YuPiaoBean ypb = list.get(position);
		super.onListItemClick(l, v, position, id);
		// Stored so share and favorite use this train even after the panel is shown.
		I_nowPosition = position;
		T_zuo_title.setText(ypb.trainCode + "(" + ypb.startStation + "至"
				+ ypb.endStation + "段余票)");
		// temp starts empty, so the first seat type needs no else branch; each later one resets
		// temp because it still holds the previous fare.
		String temp = "";
		if (ypb.p_yingzuo != null && !ypb.p_yingzuo.equals("")) {
			temp = "￥" + ypb.p_yingzuo;
		}
		T_zuo_p_yingzuo.setText(temp);
		T_zuo_yingzuo.setText(ypb.yingzuo);
		if (ypb.p_ruanzuo != null && !ypb.p_ruanzuo.equals("")) {
			temp = "￥" + ypb.p_ruanzuo;
		} else {
			temp = "";
		}
		T_zuo_p_ruanzuo.setText(temp);
		T_zuo_ruanzuo.setText(ypb.ruanzuo);
		if (ypb.p_yingwo != null && !ypb.p_yingwo.equals("")) {
			temp = "￥" + ypb.p_yingwo;
		} else {
			temp = "";
		}
		T_zuo_p_yingwo.setText(temp);
		T_zuo_yingwo.setText(ypb.yingwo);
		if (ypb.p_ruanwo != null && !ypb.p_ruanwo.equals("")) {
			temp = "￥" + ypb.p_ruanwo;
		} else {
			temp = "";
		}
		T_zuo_p_ruanwo.setText(temp);
		T_zuo_ruanwo.setText(ypb.ruanwo);
		if (ypb.p_yidengzuo != null && !ypb.p_yidengzuo.equals("")) {
			temp = "￥" + ypb.p_yidengzuo;
		} else {
			temp = "";
		}
		T_zuo_p_yidengzuo.setText(temp);
		T_zuo_yidengzuo.setText(ypb.yidengzuo);
		if (ypb.p_erdengzuo != null && !ypb.p_erdengzuo.equals("")) {
			temp = "￥" + ypb.p_erdengzuo;
		} else {
			temp = "";
		}
		T_zuo_p_erdengzuo.setText(temp);
		T_zuo_erdengzuo.setText(ypb.erdengzuo);
		if (ypb.p_tedengzuo != null && !ypb.p_tedengzuo.equals("")) {
			temp = "￥" + ypb.p_tedengzuo;
		} else {
			temp = "";
		}
		T_zuo_p_tedengzuo.setText(temp);
		T_zuo_tedengzuo.setText(ypb.tedengzuo);
		if (ypb.p_gaojiruanzuo != null && !ypb.p_gaojiruanzuo.equals("")) {
			temp = "￥" + ypb.p_gaojiruanzuo;
		} else {
			temp = "";
		}
		T_zuo_p_gaojiruanwo.setText(temp);
		T_zuo_gaojiruanwo.setText(ypb.gaojiruanzuo);
		if (ypb.p_wuzuo != null && !ypb.p_wuzuo.equals("")) {
			temp = "￥" + ypb.p_wuzuo;
		} else {
			temp = "";
		}
		T_zuo_p_wuzuo.setText(temp);
		T_zuo_wuzuo.setText(ypb.wuzuo);
		L_zuo.setVisibility(View.VISIBLE);
		// Marks the panel as open, so the next Back closes it instead of the screen.
		I_nowView = 2;
	}

	/**
	 * The sort runs off the UI thread. Message 3 then hands the sorted list over to list and
	 * rebuilds the adapter on the UI thread.
	 */
	public void Sort(final ArrayList<YuPiaoBean> mylist, final int in) {
		new Thread() {
			public void run() {
				Message msg3 = new Message();
				msg3.arg1 = 3;
				// The sort index goes to TrainSort with the list; message 3 carries back the list
				// it returns.
				msg3.obj = TrainSort.Sort_yuPiao(mylist, in);
				handler.sendMessage(msg3);
			}
		}.start();
	}

	// 数据插入收藏夹
	public void inertToFavorite(final Context ctx, final String note) {
		// Opens the database on a worker thread, inserts one row and closes it, then posts message
		// 7 for the toast.
		new Thread() {
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				// Only the stations, the train code of the current row, the note and the kind
				// yupiao are filled; the other columns get empty strings.
				db
						.insertToFavorite(S_startStation, S_endStation,
								list.get(I_nowPosition).trainCode, "", "", "",
								"", "", "", "", "", "", "", "", "", note,
								"yupiao");
				db.close();
				Message msg7 = new Message();
				msg7.arg1 = 7;
				handler.sendMessage(msg7);
			};
		}.start();
	}

	/**
	 * Reads the activity's list field on each call, so it shows whatever list holds when the view
	 * asks.
	 */
	class MyYuPiaoAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public MyYuPiaoAdapter() {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused: a new row is inflated and its TextViews are stored in a Holder
			// tag, and a reused row takes its Holder from the tag.
			inflater = LayoutInflater
					.from(Train_YupiaoSearchResultActivity.this);
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.train_yupiao_search_result_item, null);
				holder = new Holder();
				holder.trainCode = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_trainCode_TextView);
				holder.trainType = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_trainType_TextView);
				holder.startStation = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_startStation_TextView);
				holder.endStation = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_endStation_TextView);
				holder.startTime = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_startTime_TextView);
				holder.endTime = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_endTime_TextView);
				holder.yupiao = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_yupiao_TextView);
				holder.wuzuo = (TextView) convertView
						.findViewById(R.id.train_yupiao_search_result_item_wuzuo_TextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			YuPiaoBean ypb = list.get(position);
			holder.trainCode.setText(ypb.trainCode);
			holder.trainType.setText(ypb.trainType);
			holder.startStation.setText(ypb.startStation);
			holder.endStation.setText(ypb.endStation);
			holder.startTime.setText(ypb.startTime);
			holder.endTime.setText(ypb.endTime);
			// The total ticket count goes through int_df, so a count of 7 shows as 0007.
			holder.yupiao.setText(int_df.format(ypb.totleTicket));
			holder.wuzuo.setText(ypb.wuzuo);
			return convertView;
		}
	}

	/**
	 * With the price panel open, Back only closes it; with the list showing, Back ends the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (I_nowView == 2) {
				L_zuo.setVisibility(View.GONE);
				I_nowView = 1;
			}
			else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Caches the text views of one row so getView does not search the layout again for a reused
	 * row.
	 */
	class Holder {
		TextView trainCode;
		TextView trainType;
		TextView startStation;
		TextView endStation;
		TextView startTime;
		TextView endTime;
		TextView yupiao;
		TextView wuzuo;
	}
	/**
	 * The resume and the pause are reported to MobclickAgent alongside the lifecycle calls.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

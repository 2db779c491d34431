/*
 * Runs a three-stage hotel booking flow on one screen: a contact form, a confirmation summary and
 * a booking result, switched by showing one of three layouts and hiding the others. The hotel,
 * room, dates and unit price come from intent extras. The dates are held in mCal1 and mCal2, which
 * the date pickers adjust and loadPrice turns into price HTML on a worker thread. Committing books
 * on a background thread that sends arg1 1 and then arg1 2 to the handler, which shows progress
 * and then the result. Contact history is read into list_form once at start, and rows are written
 * back as "form" or "dingdan".
 */
package cc.etouch.etravel.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.etravel.R;
import cc.etouch.etravel.common.SetAlarmDialog;
import cc.etouch.etravel.common.myPreferences;
import cc.etouch.etravel.hotel.common.Hotel_book_form_history_bean;
import cc.etouch.etravel.hotel.common.HtmlMaker;
import cc.etouch.etravel.hotel.net.book.BookManager;
import cc.etouch.etravel.hotel.net.book.HotelBookResult;
import cc.etouch.etravel.train.common.ListDialog;
import cc.etouch.etravel.train.db.HistoryDbManager;

import com.mobclick.android.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HotelBookActivity extends Activity {

	private int flag = 1;
	/**
	 * Check-in (mCal1) and check-out (mCal2) dates, set in onCreate and changed only by the date
	 * picker. loadPrice reads both, and each picker opens on its own calendar's current value.
	 */
	private Calendar mCal1, mCal2;
	/**
	 * Date parts captured in onCreate only; later picker changes update mCal1 and mCal2, not these
	 * fields.
	 */
	private int mYear1, mYear2, mMonth1, mMonth2, mDay1, mDay2;
	private TextView T_formName;
	private EditText E_startDate, E_endDate, E_guestName, E_bookerMobile,
			E_bookerEmail, E_otherRequest;
	private Spinner S_roomCounts, S_firstTime, S_lastestTime;
	private WebView web;
	private Button B_nextStep, B_book_form_history, B_preStep, B_commit,
			B_yuding_pre, B_yuding_complete, B_yuding_setAlarm;
	private LinearLayout L_dingdan, L_querendingdan, L_yudingResult;
	private ProgressDialog pdialog;
	/**
	 * Parses the date extras and formats every date shown in the two date fields, so the extras
	 * must use the same year-month-day pattern.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Replaced as a whole on the UI thread once the history read finishes; until then it is the
	 * empty list, so the history dialog shows no rows.
	 */
	private ArrayList<Hotel_book_form_history_bean> list_form = new ArrayList<Hotel_book_form_history_bean>();
	private TextView T_hotelName, T_inAndoutDate, T_roomName, T_roomNumber, T_payType,
			T_price, T_guestName, T_mobile, T_other, T_yudig_result;

	/**
	 * Extras are read before Init, Init binds the views before the date fields are filled, and
	 * loadPrice runs last because it needs both calendars and the room spinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_book);

		Intent intent = getIntent();
		S_cityName = intent.getStringExtra("cityName");
		S_cityId = intent.getStringExtra("cityId");
		S_hotelName = intent.getStringExtra("hotelName");
		S_hotelAddress = intent.getStringExtra("hotelAddress");
		S_hotelId = intent.getStringExtra("hotelId");
		S_startDate = intent.getStringExtra("startDate");
		S_endDate = intent.getStringExtra("endDate");
		S_roomName = intent.getStringExtra("roomName");
		S_roomId = intent.getStringExtra("roomId");
		// The roomPrice extra must be a numeric string; a missing or non-numeric value makes
		// Float.parseFloat throw, and the activity fails to start.
		F_roomPrice = Float.parseFloat(intent.getStringExtra("roomPrice"));

		setTitle(S_hotelName);
		Init();

		try {
			// Date.getYear counts from 1900 and getMonth is zero-based like Calendar, so the set
			// call copies the date directly. Calendar.getInstance keeps the current time of day.
			Date date = df.parse(S_startDate);
			mCal1 = Calendar.getInstance();
			mCal1.set(date.getYear() + 1900, date.getMonth(), date.getDate());
			E_startDate.setText(df.format(mCal1.getTime()));

			mYear1 = date.getYear() + 1900;
			mMonth1 = date.getMonth();
			mDay1 = date.getDate();

			date = df.parse(S_endDate);
			mCal2 = Calendar.getInstance();
			mCal2.set(date.getYear() + 1900, date.getMonth(), date.getDate());
			E_endDate.setText(df.format(mCal2.getTime()));

			mYear2 = date.getYear() + 1900;
			mMonth2 = date.getMonth();
			mDay2 = date.getDate();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The form heading is a formatted string resource with the hotel name substituted in.
		T_formName.setText(getResources().getString(
				R.string.hotel_book_title, S_hotelName));

		loadPrice();
	}

	public void Init() {
		// 读取每次预定信息历史记录
		readFormHistoryFromDB(this);

		T_formName = (TextView) findViewById(R.id.hotel_book_title_TextView);
		E_startDate = (EditText) findViewById(R.id.hotel_book_startDate_EditText);
		E_endDate = (EditText) findViewById(R.id.hotel_book_endDate_EditText);
		E_guestName = (EditText) findViewById(R.id.hotel_book_guestName_EditText);
		E_bookerMobile = (EditText) findViewById(R.id.hotel_book_bookerMobile_EditText);
		E_bookerEmail = (EditText) findViewById(R.id.hotel_book_bookerEmail_EditText);
		E_otherRequest = (EditText) findViewById(R.id.Hotel_book_bookerOtherRequest_EditText);
		web = (WebView) findViewById(R.id.hotel_book_WebView);

		// Each call to onClick() builds a new listener, but every instance dispatches on the view
		// id, so all of them behave the same.
		E_startDate.setOnClickListener(onClick());
		E_endDate.setOnClickListener(onClick());
		S_roomCounts = (Spinner) findViewById(R.id.hotel_book_roomCounts_Spinner);
		S_firstTime = (Spinner) findViewById(R.id.hotel_book_firstTime_Spinner);
		S_lastestTime = (Spinner) findViewById(R.id.hotel_book_lastestTime_Spinner);
		B_nextStep = (Button) findViewById(R.id.hotel_book_next_Button);
		B_nextStep.setOnClickListener(onClick());
		B_book_form_history = (Button) findViewById(R.id.hotel_book_history_Button);
		B_book_form_history.setOnClickListener(onClick());

		L_dingdan = (LinearLayout) findViewById(R.id.hotel_book_LinearLayout);
		// Only the form stage is visible at first; the confirmation and result layouts stay hidden
		// until the buttons switch them.
		L_dingdan.setVisibility(View.VISIBLE);
		L_querendingdan = (LinearLayout) findViewById(R.id.hotel_book_check_LinearLayout);
		L_querendingdan.setVisibility(View.GONE);
		T_hotelName = (TextView) findViewById(R.id.hotel_book_check_hotelName_TextView);
		T_inAndoutDate = (TextView) findViewById(R.id.hotel_book_check_date_TextView);
		T_roomName = (TextView) findViewById(R.id.hotel_book_check_roomName_TextView);
		T_roomNumber = (TextView) findViewById(R.id.hotel_book_check_roomNumber_TextView);
		T_payType = (TextView) findViewById(R.id.hotel_book_check_payType_TextView);
		T_price = (TextView) findViewById(R.id.hotel_book_check_price_TextView);
		T_guestName = (TextView) findViewById(R.id.hotel_book_check_guestName_TextView);
		T_mobile = (TextView) findViewById(R.id.hotel_book_check_contactNumber_TextView);
		T_other = (TextView) findViewById(R.id.hotel_book_check_other_TextView);
		B_preStep = (Button) findViewById(R.id.hotel_book_check_pre_Button);
		B_preStep.setOnClickListener(onClick());
		B_commit = (Button) findViewById(R.id.hotel_book_check_commit_Button);
		B_commit.setOnClickListener(onClick());

		L_yudingResult = (LinearLayout) findViewById(R.id.hotel_book_yuding_result_LinearLayout);
		L_yudingResult.setVisibility(View.GONE);
		T_yudig_result = (TextView) findViewById(R.id.hotel_book_yuding_result_TextView);
		B_yuding_pre = (Button) findViewById(R.id.hotel_book_yuding_result_pre_Button);
		B_yuding_complete = (Button) findViewById(R.id.hotel_book_yuding_result_complete_Button);
		B_yuding_setAlarm = (Button) findViewById(R.id.hotel_book_yuding_result_setAlarm_Button);
		B_yuding_pre.setOnClickListener(onClick());
		B_yuding_complete.setOnClickListener(onClick());
		B_yuding_setAlarm.setOnClickListener(onClick());

		// 期望到达时间（最早、最晚）
		ArrayAdapter<String> TimeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.hotel_book_arriveTime));
		// Both arrival-time spinners share one adapter; the earliest time defaults to position 0
		// and the latest to position 6 of the arrival-time array.
		S_firstTime.setAdapter(TimeAdapter);
		S_firstTime.setSelection(0);
		S_lastestTime.setAdapter(TimeAdapter);
		S_lastestTime.setSelection(6);
		S_lastestTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Selecting position 8 or later only shows an informational dialog; the selection
				// itself is kept.
				if (arg2 >= 8) {
					new AlertDialog.Builder(HotelBookActivity.this)
							.setTitle(R.string.notice)
							.setMessage(
									R.string.hotel_book_title_InLastestTime_notice)
							.setPositiveButton(R.string.complete, null).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ArrayAdapter<String> roomAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.hotel_book_roomCounts));
		S_roomCounts.setAdapter(roomAdapter);
		// Changing the room count reprices at once. Every item in the room-count array must parse
		// as an integer, because loadPrice uses Integer.parseInt.
		S_roomCounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				loadPrice();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		this.setTheme();
	}

	// 根据皮肤设置界面（非状态栏）东西（Layout控制）
	public void setTheme() {
		myPreferences pref = myPreferences.getInstance(this);
		Context friendcontext;
		try {
			friendcontext = this
					.createPackageContext(pref.getTheme(),
							Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			friendcontext = this;
		}
		// The ScrollView01 view must be a ViewGroup, or the cast fails.
		ViewGroup vg = (ViewGroup) findViewById(R.id.ScrollView01);
		vg.setBackgroundDrawable(friendcontext.getResources().getDrawable(
				R.drawable.a_main_bg));

	}

	// 各控件的点击处理
	public View.OnClickListener onClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				// 个人信息->日历->入住日期，按钮->弹出日历
				case R.id.hotel_book_startDate_EditText:
					Date(E_startDate, mCal1);
					break;

				// 个人信息->日历->离店日期，按钮->弹出日历
				case R.id.hotel_book_endDate_EditText:
					Date(E_endDate, mCal2);
					break;

				// 个人信息->预定信息按钮，弹出历史信息列表
				case R.id.hotel_book_history_Button:
					final ListDialog ld = new ListDialog(HotelBookActivity.this);
					// The clicked position indexes list_form directly, so the dialog's rows must
					// be in list_form order. Picking a row fills all four contact fields and
					// closes the dialog.
					ld.setList_bookForm(list_form,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									E_guestName
											.setText(list_form.get(arg2).name);
									E_bookerMobile
											.setText(list_form.get(arg2).mobile);
									E_bookerEmail
											.setText(list_form.get(arg2).email);
									E_otherRequest
											.setText(list_form.get(arg2).other);
									ld.cancel();
								}
							});
					ld.show();
					break;

				// 个人信息->下一步，按钮->显示确认订单
				case R.id.hotel_book_next_Button:
					String guestName = E_guestName.getText().toString().trim();
					String phone = E_bookerMobile.getText().toString().trim();
					// Only the guest name and mobile are required. Blank or whitespace-only input
					// shows a toast and keeps the form open, while email and other requests are
					// not checked.
					if (guestName.equals("")) {
						Toast.makeText(HotelBookActivity.this,
								R.string.hotel_book_title_InPeopleName_null,
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (phone.equals("")) {
						Toast.makeText(HotelBookActivity.this,
								R.string.hotel_book_title_contactMobile_null,
								Toast.LENGTH_SHORT).show();
						break;
					}
					String roomCount = (String) S_roomCounts.getSelectedItem();
					T_hotelName.setText(S_hotelName);
					T_inAndoutDate.setText(E_startDate.getText().toString()
							+ "--" + E_endDate.getText().toString());
					T_roomName.setText(S_roomName);
					T_roomNumber.setText(roomCount);
					T_payType.setText("前台付款");
					// Shows the unit price from the extras as given, not multiplied by rooms or
					// nights; only the HTML from HtmlMaker reflects those.
					T_price.setText(F_roomPrice + "");
					T_guestName.setText(guestName);
					T_mobile.setText(phone);
					T_other.setText(E_otherRequest.getText().toString());

					L_dingdan.setVisibility(View.GONE);
					L_querendingdan.setVisibility(View.VISIBLE);
					// Each pass to confirmation saves the entered contact details as a "form"
					// history row. They appear in the history dialog only the next time the
					// activity starts, since history is read in Init alone.
					insertToDB(HotelBookActivity.this, guestName, phone,
							E_bookerEmail.getText().toString().trim(),
							E_otherRequest.getText().toString().trim(), "form");
					break;

				// 提交预定信息->前一步，按钮
				case R.id.hotel_book_check_pre_Button:
					L_dingdan.setVisibility(View.VISIBLE);
					L_querendingdan.setVisibility(View.GONE);
					break;

				// 提交预定->提交，按钮->弹出对话框
				case R.id.hotel_book_check_commit_Button:
					// The booking reads the live form fields at commit time, not the confirmation
					// labels; the dates are sent as the year-month-day text in the fields.
					String person = E_guestName.getText().toString().trim();
					String checkMobile = E_bookerMobile.getText().toString()
							.trim();
					String inDate = E_startDate.getText().toString();
					String outDate = E_endDate.getText().toString();
					String note = E_otherRequest.getText().toString().trim();
					String roomNum = (String) S_roomCounts.getSelectedItem();
					CommitDingdan(S_roomId, roomNum, inDate, outDate, person,
							checkMobile, note);
					// Records an analytics event for the commit button.
					MobclickAgent.onEvent(HotelBookActivity.this, "酒店订单提交按钮");
					break;

				// 预定结果->设置提醒，按钮->弹出设置提醒对话框
				case R.id.hotel_book_yuding_result_setAlarm_Button:
					SetAlarmDialog sam = new SetAlarmDialog(
							HotelBookActivity.this);
					// The reminder text combines the hotel name, the hotel address and the
					// check-in date followed by the selected earliest arrival time item.
					sam.setMyMessage(
							"Etravel温馨提示",
							getResources().getString(
									R.string.hotel_book_ring, S_hotelName),
							S_hotelAddress,
							E_startDate.getText().toString().trim() + " "
									+ S_firstTime.getSelectedItem());
					sam.show();
					break;

				// 预定结果->前一步，按钮
				case R.id.hotel_book_yuding_result_pre_Button:
					// Goes from the result back to confirmation; the back button stays visible
					// only after a failed booking.
					L_dingdan.setVisibility(View.GONE);
					L_querendingdan.setVisibility(View.VISIBLE);
					L_yudingResult.setVisibility(View.GONE);
					break;

				// 预定结果->完成，按钮
				case R.id.hotel_book_yuding_result_complete_Button:
					finish();
					break;
				}
			}

		};
	}

	/**
	 * The room count is read on the calling thread. The calendars are read later on the worker
	 * thread, and the HTML is posted back through the handler because the WebView must be updated
	 * on the UI thread.
	 */
	public void loadPrice() {
		final int roomCount = Integer.parseInt((String) S_roomCounts
				.getSelectedItem());
		Thread t = new Thread() {
			@Override
			public void run() {
				final String html = HtmlMaker.getRoomPrice(mCal1.get(Calendar.YEAR),
						mCal1.get(Calendar.MONTH),
						mCal1.get(Calendar.DAY_OF_MONTH),
						mCal2.get(Calendar.YEAR), mCal2.get(Calendar.MONTH),
						mCal2.get(Calendar.DAY_OF_MONTH), F_roomPrice,
						roomCount);
				handler.post(new Runnable() {
					public void run() {
						web.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
					}
				});
			}
		};
		t.start();
	}

	// 提交订单
	public void CommitDingdan(final String rid, final String rcount,
			final String sdate, final String edate, final String name,
			final String mobile, final String other) {
		// A non-empty agentId resource selects the agent booking call, which also sends the secure
		// value and the city and hotel ids; otherwise BookZhuna is called with just the room,
		// dates and contact data.
		final String agentID = getResources().getString(R.string.agentId);
		final String agentSecure = getResources().getString(R.string.agentSecure);
		Thread t = new Thread() {

			@Override
			public void run() {
				// Message 1 is sent before the network call so the progress dialog appears first.
				// Both messages go from one thread to one handler, so they arrive in order, and
				// case 1 always creates pdialog before case 2 cancels it.
				Message m = new Message();
				m.arg1 = 1;
				handler.sendMessage(m);
				String result = "";
				// 进行预定
				if (agentID != null && !agentID.equals("")) {
					result = new BookManager(HotelBookActivity.this)
							.BookByAgent(rid, rcount, sdate, edate, name,
									mobile, other, agentID, agentSecure,
									S_cityId, S_hotelId, S_hotelName);
				} else {
					result = new BookManager(HotelBookActivity.this).BookZhuna(
							rid, rcount, sdate, edate, name, mobile, other);
				}
				// bookresult is written on the worker thread before message 2 is sent, so the
				// handler and the later "dingdan" insert read the finished result.
				bookresult = new HotelBookResult(result);
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);

			}
		};
		t.start();
	}

	/**
	 * Shared between the booking thread, the handler and the history insert thread.
	 */
	private HotelBookResult bookresult = null;

	/**
	 * Created as a field initializer during construction on the main thread, so it runs its
	 * messages and posted Runnables on the UI thread. arg1 selects the action.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// 显示进度条
			case 1:
				pdialog = new ProgressDialog(HotelBookActivity.this);
				pdialog.setMessage(getResources().getString(
						R.string.hotel_book_commiting));
				pdialog.show();
				break;

			// 关闭进度条，显示预定结果
			case 2:
				pdialog.cancel();
				// A non-empty error means failure: the fail text is shown with the order field,
				// and the reminder and finish buttons are hidden, which leaves only the back
				// button.
				if (!bookresult.error.equals("")) {
					L_querendingdan.setVisibility(View.GONE);
					L_yudingResult.setVisibility(View.VISIBLE);
					B_yuding_setAlarm.setVisibility(View.GONE);
					B_yuding_complete.setVisibility(View.GONE);
					T_yudig_result
							.setText(getResources()
									.getString(
											R.string.hotel_book_yuding_bookFail)
									+ "\n" + bookresult.order);
				} else {
					L_querendingdan.setVisibility(View.GONE);
					L_yudingResult.setVisibility(View.VISIBLE);
					B_yuding_pre.setVisibility(View.GONE);
					B_yuding_setAlarm.setVisibility(View.VISIBLE);
					B_yuding_complete.setVisibility(View.VISIBLE);

					// The success text fills the format resource with the order, the hotel name,
					// xinghao, tm1, tm2 and rm from the parsed result, in that order.
					T_yudig_result
							.setText(getResources()
									.getString(
											R.string.hotel_book_yuding_bookSuccess,
											bookresult.order, S_hotelName,
											bookresult.xinghao,
											bookresult.tm1,
											bookresult.tm2,
											bookresult.rm));

					// After a success the contact details are saved again, this time as a
					// "dingdan" row that also carries the booking details.
					insertToDB(HotelBookActivity.this, E_guestName.getText()
							.toString().trim(), E_bookerMobile.getText()
							.toString().trim(), E_bookerEmail.getText()
							.toString().trim(), E_otherRequest.getText()
							.toString().trim(), "dingdan");
				}
				break;
			}
		}

	};

	// 读取历史预定信息
	public void readFormHistoryFromDB(final Context ctx) {
		// Reads only "form" rows. Cursor columns 1 to 4 map to name, mobile, email and other, and
		// column 0 is skipped.
		Thread t = new Thread() {
			@Override
			public void run() {
				// The entries are read into a new list, which the UI thread then takes as list_form.
				final ArrayList<Hotel_book_form_history_bean> list = new ArrayList<Hotel_book_form_history_bean>();
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				Cursor cur = db.getHotels("form");
				// An empty cursor leaves the list empty, and the database is closed in either
				// case.
				if (cur.moveToFirst()) {
					do {
						Hotel_book_form_history_bean hbfhb = new Hotel_book_form_history_bean();
						hbfhb.name = cur.getString(1);
						hbfhb.mobile = cur.getString(2);
						hbfhb.email = cur.getString(3);
						hbfhb.other = cur.getString(4);
						list.add(hbfhb);

					} while (cur.moveToNext());
				}
				cur.close();
				db.close();
				handler.post(new Runnable() {
					public void run() {
						// The assignment runs on the UI thread, so click handlers never see a
						// partly built list.
						list_form = list;
					}
				});
			}
		};
		t.start();
	}

	// 插入历史
	public void insertToDB(final Context ctx, final String name,
			final String mobile, final String email, final String other,
			final String flag) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HistoryDbManager db = new HistoryDbManager(ctx);
				db.open();
				// "form" rows fill every booking column with empty strings. Any other flag writes
				// the booking details from bookresult and the hotel fields, so it must only be
				// used after a booking result exists.
				if (flag.equals("form"))
					db.insertToHotel(name, mobile, email, other, "", "", "", "",
							"", "", "", "", "", "", "", "form");
				else {
					db.insertToHotel(name, mobile, email, other,
							bookresult.tm1, bookresult.tm2,
							S_cityName, S_hotelName, S_hotelAddress,
							S_roomName, bookresult.rm,
							bookresult.order, S_cityId, S_hotelId, S_roomId,
							"dingdan");
				}
				db.close();

			}
		};
		t.start();
	}

	// 点击EditText按钮，弹出日历
	public void Date(final EditText et, final Calendar cal) {

		DatePickerDialog.OnDateSetListener oDateSet = new DatePickerDialog.OnDateSetListener() {

			// Check-in earlier than now is moved to today. If check-out then falls before
			// check-in, it becomes check-in plus 2 days; for example, moving check-in to day 10
			// with check-out on day 9 gives check-out on day 12. Check-in itself has no upper
			// limit.
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar now = Calendar.getInstance();

				switch (et.getId()) {
				// 个人信息->日历->入住日期，日历上的“完成”按钮
				case R.id.hotel_book_startDate_EditText:
					mCal1.set(year, month, day);

					if (mCal1.before(now)) {
						mCal1.set(now.get(Calendar.YEAR), now
								.get(Calendar.MONTH), now
								.get(Calendar.DAY_OF_MONTH));
					}

					if (mCal2.before(mCal1)) {
						mCal2.set(mCal1.get(Calendar.YEAR), mCal1
								.get(Calendar.MONTH), mCal1
								.get(Calendar.DAY_OF_MONTH));
						mCal2.add(Calendar.DAY_OF_MONTH, 2);
						E_endDate.setText(df.format(mCal2.getTime()));
					}
					E_startDate.setText(df.format(mCal1.getTime()));
					loadPrice();
					break;

				// 个人信息->日历->离开日期，日历上的“完成”按钮
				case R.id.hotel_book_endDate_EditText:
					// Check-out before check-in is moved to check-in plus 2 days and then capped
					// at today plus 25 days with a toast. Picking a date 40 days ahead therefore
					// gives today plus 25.
					mCal2.set(year, month, day);

					if (mCal2.before(mCal1)) {
						mCal2.set(mCal1.get(Calendar.YEAR), mCal1
								.get(Calendar.MONTH), mCal1
								.get(Calendar.DAY_OF_MONTH));
						mCal2.add(Calendar.DAY_OF_MONTH, 2);
					}

					// now is changed in place to become the upper limit, so from here on it no
					// longer means the current moment.
					now.add(Calendar.DAY_OF_MONTH, 25);
					if (mCal2.after(now)) {
						Toast
								.makeText(
										HotelBookActivity.this,
										"最多只能预订到" + df.format(now.getTime()),
										Toast.LENGTH_SHORT).show();
						mCal2.set(now.get(Calendar.YEAR), now
								.get(Calendar.MONTH), now
								.get(Calendar.DAY_OF_MONTH));
					}

					E_endDate.setText(df.format(mCal2.getTime()));
					loadPrice();
					break;
				}

			}
		};

		// The dialog opens on the given calendar's date, but the listener picks the target by the
		// EditText id, not by the calendar argument.
		new DatePickerDialog(this, oDateSet, cal.get(Calendar.YEAR), cal
				.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onResume() {
		// Analytics session tracking is paired with the activity lifecycle: resume is reported
		// here and pause in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Field initializers run before onCreate, so these empty defaults are replaced by the extras.
	 * S_hotelAddress has no default and is null until set.
	 */
	private String S_cityName = "", S_cityId = "", S_hotelName = "",
			S_hotelId = "", S_startDate = "", S_endDate = "", S_roomName = "",
			S_roomId = "", S_hotelAddress;
	/**
	 * A placeholder value that onCreate always overwrites with the parsed roomPrice extra.
	 */
	private float F_roomPrice = 1.0f;

}

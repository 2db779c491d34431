/*
 * Shows a dialog that collects a title, content and time and, when confirmed, inserts a 20-minute
 * event with an alarm through the calendar content provider. A caller fills it with setMyMessage,
 * which parses a date-time string into the shared calendar field. The time picker then changes
 * only the hour and minute of that same calendar, and the OK handler reads it as the event start.
 * One listener factory serves all three clicks by view id, and both OK and Cancel close the
 * dialog.
 */
package cc.etouch.etravel.common;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cc.etouch.etravel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 预订酒店后提醒我
 */

public class SetAlarmDialog extends AlertDialog {

	private EditText E_title;
	private EditText E_content;
	private EditText E_time;
	private TextView T_date;
	
	private Button B_ok;
	private Button B_cancel;
	
	private Calendar calendar;
	private Context ctx;
	private String address = "";
	
	/**
	 * setMyMessage expects its date argument in this pattern; a time part of 09:05 gives hour 9
	 * and minute 5.
	 */
	SimpleDateFormat df_dateAndTime  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
	
	public SetAlarmDialog(Context context) {
		super(context);
		ctx = context;
		calendar = Calendar.getInstance();
		
		View view = LayoutInflater.from(ctx).inflate(R.layout.hotel_book_alarm, null);
		
		E_title = (EditText) view.findViewById(R.id.hotel_book_alarm_title_EditText);
		E_content = (EditText) view.findViewById(R.id.hotel_book_alarm_content_EditText);
		E_time = (EditText) view.findViewById(R.id.hotel_book_alarm_time_EditText);
		E_time.setOnClickListener(onClick());
		T_date = (TextView) view.findViewById(R.id.hotel_book_alarm_date_TextView);
		
		B_ok = (Button) view.findViewById(R.id.hotel_book_alarm_ok_Button);
		B_cancel = (Button) view.findViewById(R.id.hotel_book_alarm_cancel_Button);
		B_ok.setOnClickListener(onClick());
		B_cancel.setOnClickListener(onClick());
		
		setView(view, 2, 2, 2, 2);
	}
	
	/**
	 * Returns a new listener on each call; it tells its sources apart by view id, so one factory
	 * serves the time field and both buttons.
	 */
	public View.OnClickListener onClick(){
		return new  View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.hotel_book_alarm_time_EditText:
					Time(E_time,calendar);
					break;
				case R.id.hotel_book_alarm_ok_Button:
					String title = E_title.getText().toString().trim();
					// An empty title or content marks that field with an error and returns before
					// cancel(), so the dialog stays open.
					if(title.equals("")){
						E_title.setError("不能为空");
						return;
					}
					String content = E_content.getText().toString().trim();
					if(content.equals("")){
						E_content.setError("不能为空");
						return;
					}
					ContentValues event = new ContentValues();
					event.put("calendar_id", 1);
					event.put("title", title);//主题
					event.put("description", content);//内容
					event.put("eventLocation", address);//地点
					event.put("dtstart", calendar.getTime().getTime());//开始时间
					// This moves the shared calendar itself, so dtend is the start plus 20 minutes
					// (14:30 gives 14:50), and the calendar keeps the later time afterwards.
					calendar.add(Calendar.MINUTE, 20);//20分钟后过期
					event.put("dtend", calendar.getTime().getTime());
					event.put("hasAlarm", 1);//设置该参数，会自动提醒

					Uri eventsUri = Uri.parse("content://calendar/events");
					try {
						eventsUri = ctx.getContentResolver().insert(eventsUri, event);
						Toast.makeText(ctx, "设置成功", Toast.LENGTH_SHORT).show();
					} catch (IllegalArgumentException e) {
						Toast.makeText(ctx, "设置失败,您的手机中没有Google日历程序", Toast.LENGTH_SHORT).show();
					}
					cancel();
					break;
				case R.id.hotel_book_alarm_cancel_Button:
					cancel();
					break;
				default:
					break;
				}
			}
		};
	}
	
	
	/**
	 * The picker opens at cal's hour and minute, but the choice is written into the calendar field
	 * and E_time, and the date fields stay as they were.
	 */
	public void Time(final EditText et,final Calendar cal){
		 TimePickerDialog d = new TimePickerDialog(ctx,
                 new TimePickerDialog.OnTimeSetListener() {
                     public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                         calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                         calendar.set(Calendar.MINUTE, minute);
                         E_time.setText(df_time.format(calendar.getTime()));
                     }
                 },
                 cal.get(Calendar.HOUR_OF_DAY),
                 cal.get(Calendar.MINUTE),
                 true);
         d.show();
	}

	public void setMyMessage(String title,String content,String address,String date){
		E_title.setText(title);
		this.address = address;
		E_content.setText(content);
		// If parsing fails, newdate stays at the current moment, so the dialog falls back to now.
		Date newdate = new Date();
		try {
			newdate = df_dateAndTime.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Date.getYear counts from 1900, hence the addition; its month is zero-based, like
		// Calendar's.
		calendar.set(newdate.getYear()+1900, newdate.getMonth(), newdate.getDate(), newdate.getHours(), newdate.getMinutes());
		E_time.setText(df_time.format(calendar.getTime()));
		T_date.setText(df_date.format(calendar.getTime()));
	}
	
}

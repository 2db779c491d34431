/*
 * Builds HTML for hotel screens from plain strings and parsed room offers. getHotelMessage and
 * getHotelTypeAndPrice return table fragments whose field text goes through escapeHtml.
 * getRoomPrice returns a full page with each night's date and price, then totals. All methods are
 * static and keep no state. The booking link calls window.hotel.clickOnAndroid, so the page's host
 * must expose that object.
 */
package cc.etouch.etravel.hotel.common;

import cc.etouch.etravel.hotel.net.PriceResult_Bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HtmlMaker {
	public static String getHotelMessage(int width, String Title, String content) {
		// Whitespace-only content returns an empty string, so the caller gets no titled box at
		// all; null content throws here.
		if (content.trim().equals("")) {
			return "";
		}
		return "<table style=\"width:100%; overflow:hidden;\"><tr bgcolor=\"#fcb613\" style=\"color:#fff;\"><td>"
				+ Title + "</td></tr><tr><td>&nbsp;" + escapeHtml(content) + "</td></tr></table>";
	}

	public static String getHotelTypeAndPrice(int width, String Title, ArrayList<PriceResult_Bean> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("<table style=\"width:100%; overflow:hidden;\"><tr bgcolor=\"#fcb613\" style=\"color:#fff;\"><td>"
				+ Title + "</td></table>");
		for (int i = 0; i < list.size(); i++) {
			PriceResult_Bean prb = list.get(i);
			// An empty array is replaced in the caller's own bean with one placeholder, so
			// room_prices[0] below always exists. Splitting on commas gives zero items only for
			// text made of commas alone, such as two commas; empty text gives one empty string.
			if (prb.room_prices.length < 1) {
				prb.room_prices = new String[] {"x"};
			}
			// Only the first price is shown, and i is the room's position in list, so the click
			// handler can find the same bean.
			sb.append("<table style=\"width:100%; overflow:hidden;\"><tr><td colspan=\"2\" style=\"background:#fff5de;color:#f17e00;\">"
					+ escapeHtml(prb.room_name)
					+ "</td></tr><tr><td><table><tr><td>门市价:</td><td  style=\"text-decoration:line-through;\">￥"
					+ escapeHtml(prb.room_menshijia)
					+ "</td><td style=\"padding-left:10px;\">早餐:</td><td>"
					+ escapeHtml(prb.room_breakfast)
					+ "</td></tr><tr><td>预订价:</td><td style=\"font-weight:bold; color:#eb6100;\">￥"
					+ escapeHtml(prb.room_prices[0])
					+ "</td><td style=\"padding-left:10px;\">宽带:</td><td>"
					+ escapeHtml(prb.room_net)
					+ "</td></tr></td></table><td style=\"text-align:right;\"><a onClick=\"window.hotel.clickOnAndroid("
					+ i + ")\">  <img src=\"file:///android_asset/book.png\"/></a> </td></tr></table>");
		}
		return sb.toString();
	}

	private static String escapeHtml(String text) {
		// String.valueOf turns null into the word null, so a missing attribute shows as that text
		// instead of throwing; each of the five markup characters becomes its entity, e.g. A&B
		// becomes A&amp;B.
		String s = String.valueOf(text);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

	/**
	 * Months are zero-based as Calendar.set expects; the second date is the departure day and is
	 * not charged.
	 */
	public static String getRoomPrice(int mYear1, int mMonth1, int mDay1, int mYear2, int mMonth2, int mDay2,
			float price, int roomCount) {
		// set changes only the date fields, so both calendars keep the current time of day.
		Calendar start = Calendar.getInstance();
		start.set(mYear1, mMonth1, mDay1);
		Calendar end = Calendar.getInstance();
		end.set(mYear2, mMonth2, mDay2);
		// 格式化日期
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		StringBuilder web = new StringBuilder();
		int totle = 0;// 一共有多少天
		int cells = 0;
		int totleDay = 0;
		float totleMoney = 0;
		String dateRow = "<tr>";
		String priceRow = "<tr>";
		// end was created a moment after start, so with equal dates before() would still be true;
		// the month-day text check stops the loop there. Arrival on the 1st and departure on the
		// 4th gives three nights: the 1st, 2nd and 3rd.
		while (start.before(end) && !df.format(start.getTime()).equals(df.format(end.getTime()))) {
			totleMoney += price;
			totleDay += 1;
			Date date = start.getTime();
			// Rows hold five days. On the sixth day cells is 5, so the filled rows are flushed and
			// that day starts a new row, with cells reset to 0 and raised to 1 below; seven nights
			// give rows of five and two.
			if (cells < 5) {
				dateRow += "<td style=\"color:#000000;\" bgcolor=#ffda85>" + df.format(date) + "</td>";
				priceRow += "<td bgcolor=#fff align=center>" + price + "</td>";
			} else {
				cells = 0;
				web.append(dateRow + "</tr>");
				web.append(priceRow + "</tr>");
				dateRow = "<tr><td style=\"color:#000000;\" bgcolor=#ffda85>" + df.format(date) + "</td>";
				priceRow = "<tr><td bgcolor=#fff align=center>" + price + "</td>";
			}
			cells++;
			totle += 1;
			start.add(Calendar.DAY_OF_MONTH, 1);
		}

		// The last, possibly partial, row is always added; with no nights both are empty rows and
		// the totals are 0.
		web.append(dateRow + "</tr>");
		web.append(priceRow + "</tr>");
		// Total is nightly price times nights times rooms: 200.0 for three nights and two rooms
		// gives 1200.0, printed with its .0 as float text.
		return "<html><body><div style=\"overflow:auto;background:#fff5de; color:#f00;\" align=\"center\"><table border=\"0\" cellspacing=\"5px\">"
				+ web.toString() +

				"</table><table style=\"width:95%;\"><tr ><td width=60>总天数</td><td>"
				+ totleDay
				+ "</td><td width=60>房间数</td><td>"
				+ roomCount
				+ "</td></tr><tr><td>总房价</td><td colspan=\"3\" style=\"color:#eb6100; font-weight:bold;\">"
				+ totleMoney * roomCount + "元</td></tr></table></div></body></html>";
	}
}

/*
 * Reorders train result lists by departure time or remaining tickets for display. Each sort copies
 * the input into a new list and sorts that copy in place, so the caller's order is untouched; type
 * 0 or an unknown type returns the unsorted copy. Time orderings all go through compareTime, which
 * turns HH:mm texts into comparable dates.
 */
package cc.etouch.etravel.train.common;

import cc.etouch.etravel.train.db.Train_StationToStation_Bean;
import cc.etouch.etravel.train.net.YuPiaoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrainSort {

	//为一般车次排序
	public static ArrayList<Train_StationToStation_Bean> Sort_StationToStation(
			ArrayList<Train_StationToStation_Bean> list, int type) {
		// Shallow copy: the beans are shared with the caller, only their order differs.
		ArrayList<Train_StationToStation_Bean> mylist = new ArrayList<Train_StationToStation_Bean>(
				list);
		switch (type) {
		case 0:
			// 不排序，直接返回
			break;
		case 1:
			// 按开车时间从早到晚
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					Train_StationToStation_Bean tssb1 = mylist.get(i);
					Train_StationToStation_Bean tssb2 = mylist.get(j);
					if (compareTime(tssb2.startTime, tssb1.startTime) < 0) {
						mylist.set(i, tssb2);
						mylist.set(j, tssb1);
					}

				}
			}
			break;
		case 2:
			// 按开车时间从晚到早
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					Train_StationToStation_Bean tssb1 = mylist.get(i);
					Train_StationToStation_Bean tssb2 = mylist.get(j);
					if (compareTime(tssb2.startTime, tssb1.startTime) > 0) {
						mylist.set(i, tssb2);
						mylist.set(j, tssb1);
					}
				}
			}
			break;
		}

		return mylist;
	}

	public static int compareTime(String time1, String time2) {
		// Both times are parsed on the same fixed date, so only HH:mm decides the result. For
		// example, "08:05" against "21:30" gives a negative value. Surrounding spaces are trimmed
		// first. Times that do not parse are compared as text, so both orders agree.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// This starting value is always overwritten, either by the date comparison or by the text
		// fallback.
		int result = 1;
		try {
			Date d1 = df.parse("2010-07-02 " + time1.trim());
			Date d2 = df.parse("2010-07-02 " + time2.trim());
			result = d1.compareTo(d2);
		} catch (ParseException e1) {
			e1.printStackTrace();
			result = time1.trim().compareTo(time2.trim());
		}

		return result;
	}

	public static ArrayList<YuPiaoBean> Sort_yuPiao(ArrayList<YuPiaoBean> list,
			int type) {
		ArrayList<YuPiaoBean> mylist = new ArrayList<YuPiaoBean>(list);
		switch (type) {
		case 0:
			// 不排序，直接返回
			break;
		case 1:
			// 按余票，从少到多
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					YuPiaoBean ypb1 = mylist.get(i);
					YuPiaoBean ypb2 = mylist.get(j);
					// Same exchange sort, keyed on totleTicket; case 2 flips the comparison so the
					// most tickets come first.
					if (ypb2.totleTicket < ypb1.totleTicket) {
						mylist.set(i, ypb2);
						mylist.set(j, ypb1);
					}

				}
			}
			break;
		case 2:
			// 按余票，从多到少
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					YuPiaoBean ypb1 = mylist.get(i);
					YuPiaoBean ypb2 = mylist.get(j);
					if (ypb2.totleTicket > ypb1.totleTicket) {
						mylist.set(i, ypb2);
						mylist.set(j, ypb1);
					}
				}
			}
			break;
		case 3:
			// 按开车时间从早到晚
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					YuPiaoBean ypb1 = mylist.get(i);
					YuPiaoBean ypb2 = mylist.get(j);
					if (compareTime(ypb2.startTime, ypb1.startTime) < 0) {
						mylist.set(i, ypb2);
						mylist.set(j, ypb1);
					}

				}
			}
			break;
		case 4:
			// 按开车时间从晚到早
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					YuPiaoBean ypb1 = mylist.get(i);
					YuPiaoBean ypb2 = mylist.get(j);
					if (compareTime(ypb2.startTime, ypb1.startTime) > 0) {
						mylist.set(i, ypb2);
						mylist.set(j, ypb1);
					}
				}
			}
		}

		return mylist;
	}
}

/*
 * Orders flight lists for display and supplies the two comparisons they use. Both sort methods
 * copy the input and then run an exchange sort: for each slot i, every later slot j is compared
 * and swapped in when it should come first, so slot i ends holding the smallest or largest
 * remaining entry. Mode 0 returns the input list itself, and a mode with no branch returns the
 * unsorted copy.
 */
package cc.etouch.etravel.flight.common;

import cc.etouch.etravel.flight.net.FlightFirstQueryResult_Bean;
import cc.etouch.etravel.flight.net.Flybean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FlightSort {

	public static ArrayList<FlightFirstQueryResult_Bean> Sort_Flight(
			ArrayList<FlightFirstQueryResult_Bean> list,int mode) {
		// Modes: 1 is price low to high, 2 high to low, 3 departure time early to late, 4 late to
		// early.
		ArrayList<FlightFirstQueryResult_Bean> mylist = new ArrayList<FlightFirstQueryResult_Bean>(
				list);
		
		if (mode==0) {
			mylist = list;
		}
		else if (mode==1) {
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					FlightFirstQueryResult_Bean tssb1 = mylist.get(i);
					FlightFirstQueryResult_Bean tssb2 = mylist.get(j);
					if (comparePrice(tssb2.S_flightTicketPrice,
							tssb1.S_flightTicketPrice) < 0) {
						mylist.set(i, tssb2);
						mylist.set(j, tssb1);
					}
				}
			}
		}
		else if (mode==2) {
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					FlightFirstQueryResult_Bean tssb1 = mylist.get(i);
					FlightFirstQueryResult_Bean tssb2 = mylist.get(j);
					if (comparePrice(tssb2.S_flightTicketPrice,
							tssb1.S_flightTicketPrice) > 0) {
						mylist.set(i, tssb2);
						mylist.set(j, tssb1);
					}
				}
			}
		}
		else if (mode==3) {
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					FlightFirstQueryResult_Bean tssb1 = mylist.get(i);
					FlightFirstQueryResult_Bean tssb2 = mylist.get(j);
					if (compareTime(tssb2.S_flightDtime,
							tssb1.S_flightDtime) < 0) {
						mylist.set(i, tssb2);
						mylist.set(j, tssb1);
					}
				}
			}
		}
		else if (mode==4) {
			for (int i = 0; i < mylist.size(); i++) {
				for (int j = i + 1; j < mylist.size(); j++) {
					FlightFirstQueryResult_Bean tssb1 = mylist.get(i);
					FlightFirstQueryResult_Bean tssb2 = mylist.get(j);
					if (compareTime(tssb2.S_flightDtime,
							tssb1.S_flightDtime) > 0) {
						mylist.set(i, tssb2);
						mylist.set(j, tssb1);
					}
				}
			}
		}
		return mylist;
	}
	public static  ArrayList<Flybean> SortFlybean(ArrayList<Flybean> bean, int mode){
		ArrayList<Flybean> list = new ArrayList<Flybean>(bean);
		Flybean bean1;
		Flybean bean2;

		int length = list.size();
		// Mode 1 is earliest planned departure first and 2 latest first; 3 keeps the copy in input
		// order.
		switch (mode) {
		case 0:
			list = bean;
			break;
		case 1:
			// Example with planned times 21:30, 08:05, 12:00: i=0 swaps in 08:05, then i=1 swaps
			// 12:00 ahead of 21:30, giving 08:05, 12:00, 21:30.
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					bean1 = list.get(i);
					bean2 = list.get(j);
					if (compareTime(bean2.getPlanstarttime(), bean1.getPlanstarttime())<0) {
						list.set(i, bean2);
						list.set(j, bean1);
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < length; i++) {
				for (int j = i+1; j < length; j++) {
					bean1 = list.get(i);
					bean2 = list.get(j);
					if (compareTime(bean2.getPlanstarttime(), bean1.getPlanstarttime())>0) {
						list.set(i, bean2);
						list.set(j, bean1);
					}
				}
			}
			break;
		case 3:
			break;
		}
		return list;
	}

	/**
	 * Compares times of day only, by prefixing both with one fixed date; e.g. 08:05 against 21:30
	 * gives a negative value. An unparseable time prints the error and yields 1, and a null time
	 * throws.
	 */
	public static int compareTime(String time1, String time2) {
		int rst =1;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date d1,d2;
			d1 = df.parse("2010-07-02 "+time1.trim());
			d2 = df.parse("2010-07-02 "+time2.trim());
			rst = d1.compareTo(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * The currency sign is replaced by 0, so ￥680 parses as 0680, i.e. 680. An empty first price
	 * counts as smaller and an empty second as larger; equal prices give -1, never 0, and other
	 * non-digit text throws NumberFormatException.
	 */
	public static int comparePrice(String price1, String price2) {
		int i = 0;
		price1 = price1.replace("￥", "0");
		price2 = price2.replace("￥", "0");
		if (price1.equals("")) {
			i = -1;
		} else {
			if (price2.equals("")) {
				i = 1;
			} else {
				int p1 = Integer.parseInt(price1);
				int p2 = Integer.parseInt(price2);
				if (p1 > p2)
					i = 1;
				else {
					i = -1;
				}
			}
		}
		return i;
	}
}

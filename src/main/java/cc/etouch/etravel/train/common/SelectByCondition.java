/*
 * Filters train lists by train-number class, chosen by an int type: 0 keeps everything, 1 keeps
 * numbers whose first character is 1 to 9, and 2 to 8 keep numbers starting with C, D, G, L, K, T
 * or Z, ignoring case. Both methods apply the same rule to two bean types.
 */
package cc.etouch.etravel.train.common;

import cc.etouch.etravel.train.db.Train_StationToStation_Bean;
import cc.etouch.etravel.train.db.Train_Station_Bean;

import java.util.ArrayList;

public class SelectByCondition {

	public static ArrayList<Train_StationToStation_Bean> Select_StationToStation(
			ArrayList<Train_StationToStation_Bean> list, int type) {
		// Indexes 0 and 1 are placeholders handled by their own branches; a type outside 0 to 8
		// throws ArrayIndexOutOfBoundsException.
		String[] prefixes = { "", "", "C", "D", "G", "L", "K", "T", "Z" };

		ArrayList<Train_StationToStation_Bean> mylist = new ArrayList<Train_StationToStation_Bean>();
		if (type == 0) {
			// Type 0 returns the caller's list object itself, whereas the other types return a new
			// list.
			mylist = list;
		} else if (type == 1) {
			for (int i = 0; i < list.size(); i++) {
				Train_StationToStation_Bean tssb = list.get(i);
				char first= (tssb.Line_Id.charAt(0));
				if (first>'0'&&first<='9') {
					mylist.add(tssb);
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				Train_StationToStation_Bean tssb = list.get(i);
				if (tssb.Line_Id.toLowerCase().startsWith(
						prefixes[type].toLowerCase())) {
					mylist.add(tssb);
				}
			}
		}
		return mylist;
	}
	public static ArrayList<Train_Station_Bean> Select_Station(
			ArrayList<Train_Station_Bean> list, int type) {
		String[] prefixes = { "", "", "C", "D", "G", "L", "K", "T", "Z" };

		ArrayList<Train_Station_Bean> mylist = new ArrayList<Train_Station_Bean>();
		if (type == 0) {
			mylist = list;
		} else if (type == 1) {
			for (int i = 0; i < list.size(); i++) {
				Train_Station_Bean tsb = list.get(i);
				char first= (tsb.Line_Id.charAt(0));
				if (first>'0'&&first<='9') {
					mylist.add(tsb);
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				Train_Station_Bean tssb = list.get(i);
				if (tssb.Line_Id.toLowerCase().startsWith(
						prefixes[type].toLowerCase())) {
					mylist.add(tssb);
				}
			}
		}
		return mylist;
	}
}

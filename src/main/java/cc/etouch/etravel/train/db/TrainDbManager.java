/*
 * Runs queries on a train timetable database opened straight from the file path in
 * GloableData.trainDbDir, not through a helper. The file must already hold the tables train,
 * trainList, ticket, hotelCityId and version. Callers call openDatabase, then any search method,
 * then closeDataBase, and they close each returned cursor. SearchVersion opens and closes the
 * database on its own.
 */
package cc.etouch.etravel.train.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.etouch.etravel.common.GloableData;

/*
 * 此类为查询火车数据库的类
 * 其中对外接口为
 * openDatabase()
 * SS_search________起始站查询
 * Line_search_mohu_车次模糊查询
 * Line_search_jingque_车次精确查询
 * Station_search___通过Station查途径Line
 * Ticket_search____通过省和地市名称搜索车票代售点
 * CityId_search____酒店cityId查询
 * closeDataBase()
 * */
public class TrainDbManager {
	// 数据库里面字段名
	public static String SLine_Utime;
	public static String S_Line_Id = "Line";
	public static String S_type = "type";
	public static String S_station = "Station";
	public static String S_no = "S_No";
	public static String S_aTime = "A_Time";
	public static String S_dTime = "D_Time";
	public static String S_p1 = "P1";
	public static String S_FS = "FS";
	public static String S_TS = "TS";
	
	public static String SLine_lineId = S_Line_Id;
	public static String SLine_type = S_type;
	public static String SLine_startStation = "startStation";
	public static String SLine_endStation = "endStation";
	public static String SLine_distance = "distance";
	
	public static String S_province = "province";
	public static String S_city = "city";
	public static String S_area = "area";
	public static String S_ticketName = "ticketName";
	public static String S_ticketPhone = "ticketPhone";
	public static String S_ticketAddress = "ticketAddress";
	public static String S_flag = "flag";
	public static String S_cityName = "city";
	public static String S_cityId = "cityId";
	
	private SQLiteDatabase db;

	/**
	 * Projection for the train table; search cursors follow this order, so Station is index 3 and
	 * D_Time is index 7.
	 */
	private String[] columns = { "rowId",
			"Line", "type", "Station", "S_No", "Day", "A_Time", "D_Time",
			"U_Time", "Distance", "P1", "P2", "P3", "P4", "FS", "TS" };
	public String[] SLine_columns = { 
			"rowId",
			SLine_lineId, SLine_type, SLine_startStation, SLine_endStation, SLine_Utime,SLine_distance
			};
	private String[] Ticketcolumns={S_province, S_city, S_area, S_ticketName, S_ticketPhone, S_ticketAddress };
	private String[] cityColumns={S_flag, S_cityName, S_cityId };

	public void openDatabase() {
		// OPEN_READWRITE without CREATE_IF_NECESSARY throws SQLiteException if the file is absent.
		db = SQLiteDatabase.openDatabase(GloableData.trainDbDir, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void closeDataBase() {
		db.close();
	}

	public Cursor SS_search(String startStation, String endStation) {
		// Matches rows whose Station starts with either name, so both ends come back in one cursor
		// and must be paired by Line afterwards.
		return db.query("train", columns,
				"Station LIKE ? OR Station LIKE ?", new String[] {
						 (startStation +"%"),(endStation +"%")}
, null, null, null);
	}

	// 车次模糊查询
	public Cursor Line_search_mohu(String lineName) {

		// Matches lines that start or end with the text but not ones that only contain it: "12"
		// finds "123" and "T12" but not "K1234".
		return db.query("trainList", SLine_columns,
				"Line LIKE ? OR Line LIKE ?", 
				new String[] {
						(lineName + "%"),("%"+lineName)}
, 
				null, null, null);
	}

	// 车次精确查询
	public Cursor Line_search_jingque(String lineName) {

		// LIKE with no wildcard acts as an exact match apart from ASCII case.
		return db.query("train", columns, "Line LIKE ?", new String[] {
				lineName }, null, null, null);
	}

	// 途经站查询
	public Cursor Station_search(String stationName) {
		
		return db.query("train", columns, "Station LIKE ?",
				new String[] { (stationName +"%") }, null, null, null);
	}

	// 车票代售点查询
	public Cursor Ticket_search(String province, String city) {
		// Neither value gets a wildcard, so province and city must each match a whole stored
		// value.
		return db.query("ticket", Ticketcolumns,
				"province LIKE ? AND city LIKE ?", new String[] {
						province, city}, null, null, null);
	}
	
	// 酒店cityID查询
		public Cursor CityId_search(String cityName) {
			return db.query("hotelCityId", cityColumns,
					"city LIKE ?", new String[] {
							 (cityName +"%")}, null, null, null);
		}
		/**
		 * 查询数据库版本
		 */
		public Train_version_Bean SearchVersion() {						
			
			// Opens its own handle into db and closes it before returning, so openDatabase must be
			// called again before any other search.
			openDatabase();
			Cursor c = db.query("version", new String[] { "versionname", "versioncode"},
					null, null, null, null, null);
			Train_version_Bean t = new Train_version_Bean();
			
	        // Each row overwrites t, so the last row wins. If a row's versioncode does not parse,
	        // both fields keep the previous row's values. An empty table yields versionname null
	        // and versioncode 0.
	        if (c.moveToFirst()) {
	                
	                do {
	                	try {
							t.versioncode =Integer.valueOf(c.getString(1)).intValue();
							t.versionname = c.getString(0);
			            } catch (Exception e) {
			            	e.printStackTrace();
						}                        
	                } while (c.moveToNext());
	        }                        
	        c.close();
	        db.close();
	        System.out.println(t.toString());
			return t;        
		}
}

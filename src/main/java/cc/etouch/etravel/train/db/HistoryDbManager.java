/*
 * Keeps the app's local SQLite store of train, hotel, flight and bus search history, favorites and
 * a bus city list, through one SQLiteOpenHelper that builds all six tables. Callers construct the
 * manager, call open to load the writable database into the shared db field, use the insert and
 * query methods, and then call close. Every data method reads db, so calling one before open
 * throws NullPointerException. Each nested class holds one table's name, column keys, CREATE
 * statement and projection, and both the helper and ClearAllHistory run those statements. Query
 * methods return cursors already moved to the first row, and the caller must close them.
 */
package cc.etouch.etravel.train.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.etouch.etravel.bus.common.CityBean;

public class HistoryDbManager {  
	  
     private static final String DATABASE_NAME = "eTravel.db";  
     /**
      * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. That drops and
      * recreates every table, so all stored history, favorites and bus cities are lost.
      */
     private static final int DATABASE_VERSION = 11 ;
     
     private final Context context; 
       
     private DatabaseHelper DBHelper;  
     /**
      * Set only by open, and used by every data method, so it stays null until open succeeds.
      */
     private SQLiteDatabase db;  
       
     public HistoryDbManager(Context ctx) {  
         this.context = ctx;  
         DBHelper = new DatabaseHelper(context);  
     }  
           
     /**
      * Creates the schema on first open and rebuilds it on a version change; it never migrates
      * rows.
      */
     private static class DatabaseHelper extends SQLiteOpenHelper {  
         public DatabaseHelper(Context context) {  
             super(context, DATABASE_NAME, null, DATABASE_VERSION);  
         }  
           
         @Override  
         public void onCreate(SQLiteDatabase db) {
        	 // No table references another, so the order here is free. All six must be listed so
        	 // that a fresh install and an upgrade end with the same schema.
        	 db.execSQL(Train.Create_Table);
        	 db.execSQL(Hotel.Create_table);
        	 db.execSQL(Flight.Create_Table);
        	 db.execSQL(Favorite.Create_Table);
        	 db.execSQL(Bus.Create_Table);
        	 db.execSQL(BusCity.Create_Table);
         }  
   
         @Override  
         public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
             // Drops every table, busCity included, whatever oldVersion and newVersion are, then
             // reuses onCreate, so an upgrade from any older version to 11 yields empty tables.
             db.execSQL("DROP TABLE IF EXISTS " + Train.Table_Name);  
             db.execSQL("DROP TABLE IF EXISTS " + Hotel.Table_Name);
             db.execSQL("DROP TABLE IF EXISTS " + Flight.Table_Name);
             db.execSQL("DROP TABLE IF EXISTS " + Favorite.Table_Name);
             db.execSQL("DROP TABLE IF EXISTS " + Bus.Table_Name);
             db.execSQL("DROP TABLE IF EXISTS " + BusCity.Table_Name);
             onCreate(db);  
         }  
     }      
       
     public HistoryDbManager open() throws SQLException {  
         // getWritableDatabase creates or upgrades the file on first use and can throw
         // SQLiteException if the file cannot be opened. Returning this lets a caller chain new
         // HistoryDbManager(ctx).open().
         db = DBHelper.getWritableDatabase();
         return this;  
     }
     
     public void close() {//关闭数据库
         // Closes the helper's database; db still refers to the closed handle, so open must run
         // again before any further call.
         DBHelper.close();  
     }
     
     // 清空历史记录（公交城市表保留）
     public void ClearAllHistory()
     {
    	 // Drops and recreates the five history and favorite tables so they start empty. busCity
    	 // is left out, so the bus city list survives a clear.
    	 db.execSQL("DROP TABLE IF EXISTS "+Train.Table_Name);
    	 db.execSQL("DROP TABLE IF EXISTS "+Hotel.Table_Name);
    	 db.execSQL("DROP TABLE IF EXISTS "+Flight.Table_Name);
    	 db.execSQL("DROP TABLE IF EXISTS "+Favorite.Table_Name);
    	 db.execSQL("DROP TABLE IF EXISTS "+Bus.Table_Name);
    	 // Uses the same CREATE strings as onCreate, so the rebuilt tables match a fresh install,
    	 // UNIQUE constraints included.
    	 db.execSQL(Train.Create_Table);
    	 db.execSQL(Hotel.Create_table);
    	 db.execSQL(Flight.Create_Table);
    	 db.execSQL(Favorite.Create_Table);
    	 db.execSQL(Bus.Create_Table);
     }

     //火车查询历史记录
	public long insertToTrain(String startStation, String endStation,String lineId, String flag)
	{
		 // Train's UNIQUE constraint covers all four values, so saving the same search twice makes
		 // db.insert return -1 instead of adding a row. A new search returns the new row id.
		 ContentValues initialValues = new ContentValues();  
	        initialValues.put(Train.KEY_startStation, startStation);  
	        initialValues.put(Train.KEY_endStation, endStation); 
	        initialValues.put(Train.KEY_lineId, lineId);
	        initialValues.put(Train.KEY_flag, flag);
	        return db.insert(Train.Table_Name, null, initialValues);  
	}
	/**
	 * flag is matched with LIKE and no wildcard, so it acts as an exact match apart from ASCII
	 * case, unless flag itself contains % or _.
	 */
	public Cursor getTrain( String flag)
	{
		Cursor mCursor =   
		db.query(Train.Table_Name, Train.columns, Train.KEY_flag+" LIKE ?", new String[]{flag},  
                    null, null, null);
		// query returns a cursor even when no row matches; moveToFirst then returns false, so
		// callers must check getCount before reading. The caller owns the cursor and must close
		// it.
		if (mCursor != null)
		{  
			mCursor.moveToFirst();
		}  
		return mCursor; 
	}
	
	//酒店查询历史记录
	public long insertToHotel(String name, String mobile,String email, String other,String startDate, String endDate,String cityName, String hotelName,String hotelAddress, String roomName,String roomNumber, String orderId,String cityId, String hotelId,String roomId, String flag)
	{
		 // Each argument goes to the hotel column in the same position. name, mobile and flag are
		 // NOT NULL, and name, mobile, email, other, orderId and flag together are UNIQUE. A null
		 // in the first three, or a repeat of that six-value key, makes insert return -1.
		 ContentValues initialValues = new ContentValues();  
        initialValues.put(Hotel.KEY_PeopleName, name);
           initialValues.put(Hotel.KEY_PeopleMobile, mobile);  
           initialValues.put(Hotel.KEY_PeopleEmail, email);
           initialValues.put(Hotel.KEY_PeopleOther, other);
           initialValues.put(Hotel.KEY_StartDate, startDate);
           initialValues.put(Hotel.KEY_EndDate, endDate);
           initialValues.put(Hotel.KEY_CityName, cityName);
           initialValues.put(Hotel.KEY_HotelName, hotelName);
           initialValues.put(Hotel.KEY_HotelAddress, hotelAddress);
           initialValues.put(Hotel.KEY_RoomName, roomName);
           initialValues.put(Hotel.KEY_RoomNumber, roomNumber);
           initialValues.put(Hotel.KEY_OrderID, orderId);
           initialValues.put(Hotel.KEY_CityID, cityId);
           initialValues.put(Hotel.KEY_HotelID, hotelId);
           initialValues.put(Hotel.KEY_RoomID, roomId);
           initialValues.put(Hotel.KEY_flag, flag);
           return db.insert(Hotel.Table_Name, null, initialValues);  
	}
	public Cursor getHotels( String flag)
	{
		// Rows come back in Hotel.columns order, so index 0 is id and index 16 is flag.
		Cursor mCursor =   
		db.query(Hotel.Table_Name, Hotel.columns, Hotel.KEY_flag+" LIKE ?", new String[]{flag},  
                    null, null, null);
		if (mCursor != null)
		{  
			mCursor.moveToFirst();
		}  
		return mCursor; 
	}
	
	//机票查询历史记录
	public long insertToFlight(String startCityName, String endCityName,String startCityCode, String endCityCode,String flag)
	{
		 // UNIQUE covers only startCityName, endCityName and flag. Inserting the same names and
		 // flag with different codes returns -1, and the first row's codes stay.
		 ContentValues initialValues = new ContentValues();  
        initialValues.put(Flight.KEY_startCityName, startCityName);  
           initialValues.put(Flight.KEY_endCityName, endCityName);  
           initialValues.put(Flight.KEY_startCityCode, startCityCode);
           initialValues.put(Flight.KEY_endCityCode, endCityCode);
           initialValues.put(Flight.KEY_flag, flag);
           return db.insert(Flight.Table_Name, null, initialValues);  
	}
	public Cursor getFlight( )
	{
		// No flag filter here: every flight row is returned, and with no ORDER BY the row order is
		// whatever SQLite yields.
		Cursor mCursor =   
		db.query(Flight.Table_Name, Flight.columns, null, null,  
                       null, null, null);
		if (mCursor != null)
		{  
			mCursor.moveToFirst();
		}  
		return mCursor; 
	}
	
	//收藏
	public long insertToFavorite(String start, String end,String lineOrhotelId, String hotelName,String cityId, 
			String planeCompany,String startCityCode, String endCityCode,String dpName, String apName,String dLocal, 
			String aLocal,String dTime, String aTime,String jixing, String note,String flag)
	{
		// Favorite has no UNIQUE constraint, so this check on lineOrhotelId alone keeps out
		// duplicates. It ignores flag and every other column. On a hit nothing is written and the
		// method returns 1.
		if(isFavoriteExist(lineOrhotelId))return 1;//收藏存在的情况下就返回
		ContentValues initialValues = new ContentValues();  
        // The parameter order matches Favorite.columns without id. All seventeen parameters are
        // Strings, so a swapped argument is not caught.
        initialValues.put(Favorite.KEY_start, start);  
           initialValues.put(Favorite.KEY_end, end);  
           initialValues.put(Favorite.KEY_lineOrhotelId, lineOrhotelId);
           initialValues.put(Favorite.KEY_hotelName, hotelName);
           initialValues.put(Favorite.KEY_cityId, cityId);
           initialValues.put(Favorite.KEY_planeCompany, planeCompany);
           initialValues.put(Favorite.KEY_startCityCode, startCityCode);
           initialValues.put(Favorite.KEY_endCityCode, endCityCode);
           
           initialValues.put(Favorite.KEY_dpName, dpName);
           initialValues.put(Favorite.KEY_apName, apName);
           initialValues.put(Favorite.KEY_dLocal, dLocal);
           initialValues.put(Favorite.KEY_aLocal, aLocal);
           
           initialValues.put(Favorite.KEY_dTime, dTime);
           initialValues.put(Favorite.KEY_aTime, aTime);
           initialValues.put(Favorite.KEY_jiXing, jixing);
           initialValues.put(Favorite.KEY_note, note);
           
           initialValues.put(Favorite.KEY_flag, flag);
           
           return db.insert(Favorite.Table_Name, null, initialValues);  
	}
	
	//是否已存在收藏
	public boolean isFavoriteExist(String lineOrhotelId)
	{
		// Null columns selects everything just to count matches, and "= ?" compares exactly,
		// unlike the LIKE lookups elsewhere. The cursor is closed here because only getCount is
		// needed.
		Cursor c =db.query(Favorite.Table_Name, null, Favorite.KEY_lineOrhotelId+" = ?", new String[]{String.valueOf(lineOrhotelId)},
		null, null, null);
		boolean returnValue=false;
		if(c.getCount()>0)returnValue =true;
		c.close();
		System.out.println(returnValue);
		return returnValue;
	}
	
	public Cursor getFavorite( )
	{
		// Returns favorites of every kind together; the flag column at index 17 tells them apart.
		Cursor mCursor =   
		db.query(Favorite.Table_Name, Favorite.columns, null, null,  
                       null, null, null);
		if (mCursor != null)
		{  
			mCursor.moveToFirst();
		}  
		return mCursor; 
	}
	
	public void deleteFromFavorite(int id)
	{
		// id is the autoincrement key found in column 0 of getFavorite. An id with no row deletes
		// nothing and raises no error.
		db.delete(Favorite.Table_Name, "id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * Train search history schema. columns lists the same five names as the CREATE statement, in
	 * the same order, so getTrain's cursor indexes follow it.
	 */
	static class Train{
		public static final String Table_Name="train";
		 public static final String KEY_ROWId="id";
	  	 public static final String KEY_startStation="startStation";
	  	 public static final String KEY_endStation="endStation";
	  	 public static final String KEY_lineId="lineId";
	  	 public static final String KEY_flag="flag";
	  	 public static final String Create_Table="create table train(id integer primary key autoincrement, startStation text ,endStation text ,lineId text ,flag text, CONSTRAINT temp_s_e_l_f UNIQUE (startStation,endStation,lineId,flag));";
	     public static final String[] columns={"id","startStation","endStation","lineId","flag"};
	}
	static class Hotel{
		public static final String Table_Name="hotel";
		public static final String KEY_ROWId="id";
		public static final String KEY_PeopleName="name";
		public static final String KEY_PeopleMobile="mobile";
		public static final String KEY_PeopleEmail="email";
		public static final String KEY_PeopleOther="other";

		public static final String KEY_StartDate="startDate";
		public static final String KEY_EndDate="endDate";
		public static final String KEY_CityName="cityName";
		public static final String KEY_HotelName="hotelName";
		public static final String KEY_HotelAddress="hotelAddress";
		public static final String KEY_RoomName="roomName";
		public static final String KEY_RoomNumber="roomNumber";
		public static final String KEY_OrderID="orderId";
		public static final String KEY_CityID="cityId";
		public static final String KEY_HotelID="hotelId";
		public static final String KEY_RoomID="roomId";
		public static final String KEY_flag="flag";
		/**
		 * Built by concatenation, so each piece needs its spaces and commas. A lost separator only
		 * fails when onCreate or ClearAllHistory runs the SQL.
		 */
		public static final String Create_table="create table hotel(id integer primary key autoincrement, name text not null,mobile text not null,email text ,other text" +
 				" ,startDate text,endDate text,cityName text,hotelName text,hotelAddress text,roomName text," +
				"roomNumber text,orderId text,cityId text,hotelId text,roomId text,flag text not null,CONSTRAINT temp_s_e_l_f UNIQUE (name,mobile,email,other,orderId,flag));";
        public static final String[] columns={KEY_ROWId,KEY_PeopleName,KEY_PeopleMobile,KEY_PeopleEmail,KEY_PeopleOther,KEY_StartDate,KEY_EndDate,KEY_CityName,KEY_HotelName,
         	   KEY_HotelAddress,KEY_RoomName,KEY_RoomNumber,KEY_OrderID,KEY_CityID,KEY_HotelID,KEY_RoomID,KEY_flag,};
	}
	static class Flight{
		public static final String Table_Name="flight";
		public static final String KEY_ROWId="id"; 
		public static final String KEY_startCityName="startCityName";
		public static final String KEY_endCityName="endCityName";
		public static final String KEY_startCityCode="startCityCode";
		public static final String KEY_endCityCode="endCityCode";
		public static final String KEY_flag="flag";
		public static final String Create_Table="create table flight(id integer primary key autoincrement, startCityName text ,endCityName text ,startCityCode text ,endCityCode text ,flag text, CONSTRAINT temp_s_e_l_f UNIQUE (startCityName,endCityName,flag));";
		public static final String[] columns={KEY_ROWId,KEY_startCityName,KEY_endCityName,KEY_startCityCode,KEY_endCityCode,KEY_flag};
	}
	/**
	 * Favorites of all kinds share this one table; columns that do not apply to a kind hold
	 * whatever the caller passed, null included.
	 */
	static class Favorite{
		public static final String Table_Name="favorite";
		public static final String KEY_ROWId="id";//数据库id
		public static final String KEY_start="start";//出发地点
		public static final String KEY_end="end";//目的地点
		public static final String KEY_lineOrhotelId="lineOrhotelId";  //飞机航班的话是航线   火车的话是车次  酒店的话是id
		public static final String KEY_hotelName="hotelName";          //酒店名字
		public static final String KEY_cityId="cityId";				  //酒店的城市id
		public static final String KEY_planeCompany="planeCompany";    //机票线路的航空公司
		public static final String KEY_startCityCode="startCityCode";//开始城市简拼
		public static final String KEY_endCityCode="endCityCode";//结束城市简拼
		public static final String KEY_dpName="dpName";//起飞机场
		public static final String KEY_apName="apName";//降落机场
		public static final String KEY_dLocal="dLocal";//起飞航站楼
		public static final String KEY_aLocal="aLocal";//降落航站楼
		public static final String KEY_dTime="dTime";//起飞时间
		public static final String KEY_aTime="aTime";//降落时间
		public static final String KEY_jiXing="jiXing";//机型
		public static final String KEY_note="note";//备注
		public static final String KEY_flag="flag";//类别  火车／机票／酒店
		public static final String Create_Table="create table favorite(id integer primary key autoincrement, start text ,end text ,lineOrhotelId text ,hotelName text ," +
				"cityId text ,planeCompany text ,startCityCode text ,endCityCode text ,dpName text ,apName text ,dLocal text ,aLocal text ," +
				"dTime text ,aTime text ,jiXing text ,note text ,flag text );";
		public static final String[] columns={KEY_ROWId,KEY_start,KEY_end,KEY_lineOrhotelId,KEY_hotelName,KEY_cityId,KEY_planeCompany,KEY_startCityCode,KEY_endCityCode,KEY_dpName,KEY_apName,KEY_dLocal,KEY_aLocal,KEY_dTime,KEY_aTime,KEY_jiXing,KEY_note,KEY_flag};				
	}
	/**
	 * Like Train but with city added, which is part of the UNIQUE key and the only filter getBus
	 * uses.
	 */
	static class Bus{
		public static final String Table_Name="bus";
	     	 public static final String KEY_ROWId="id";
	     	 public static final String KEY_startStation="startStation";
	     	 public static final String KEY_endStation="endStation";
	     	 public static final String KEY_lineId="lineId";
	     	 public static final String KEY_flag="flag";
	     	 public static final String KEY_city="city";
	     	 public static final String Create_Table="create table bus(id integer primary key autoincrement, startStation text ,endStation text ,lineId text ,flag text, city text, CONSTRAINT temp_s_e_l_f UNIQUE (startStation,endStation,lineId,flag,city));";
	        public static final String[] columns={KEY_ROWId,KEY_startStation,KEY_endStation,KEY_lineId,KEY_flag,KEY_city};
	
		
	}
	
	public long insertToBus(String startStation, String endStation,String lineId, String flag, String city)
	{
		 // The same stations, line and flag saved for two cities give two rows; repeating all five
		 // values returns -1.
		 ContentValues initialValues = new ContentValues();  
	        initialValues.put(Bus.KEY_startStation, startStation);  
	        initialValues.put(Bus.KEY_endStation, endStation); 
	        initialValues.put(Bus.KEY_lineId, lineId);
	        initialValues.put(Bus.KEY_flag, flag);
	        initialValues.put(Bus.KEY_city, city);
	        return db.insert(Bus.Table_Name, null, initialValues);  
	}
	public Cursor getBus( String city)
	{
		// Filters by city alone, so rows of every flag for that city come back. city must match
		// apart from ASCII case unless it carries wildcards.
		Cursor mCursor =   
		db.query(Bus.Table_Name, Bus.columns, Bus.KEY_city+" like ?", new String[]{city},  
                    null, null, null);
		if (mCursor != null)
		{  
			mCursor.moveToFirst();
		}  
		return mCursor; 
	}
	/**
	 * Bus city list, kept apart from history: ClearAllHistory leaves it alone, and only
	 * InitTableBusCity or an upgrade empties it. It has no UNIQUE constraint, so repeated inserts
	 * add duplicate rows.
	 */
	static class BusCity{
		public static final String Table_Name="busCity";
     	 public static final String KEY_ROWId="id";
     	 public static final String KEY_province="province";
     	 public static final String KEY_city="city";
     	 public static final String KEY_cityId="cityId";
     	 public static final String KEY_content="content";
     	 public static final String KEY_dbpath="dbPath";
     	 public static final String Create_Table="create table busCity(id integer primary key autoincrement, province text ,city text ,cityId text ,content text, dbPath text);";
        public static final String[] columns={KEY_ROWId,KEY_province,KEY_city,KEY_cityId,KEY_content,KEY_dbpath};
	}
	public void InitTableBusCity()
	{
		// Dropping and recreating empties the table before the list is loaded again through
		// insertToBusCity.
		db.execSQL("DROP TABLE IF EXISTS "+BusCity.Table_Name);
		db.execSQL(BusCity.Create_Table); 
	}
	public long insertToBusCity(String province,  CityBean cb)
	{
		 // Copies four CityBean fields into city, cityId, content and dbPath, and stores province
		 // from the separate argument.
		 ContentValues initialValues = new ContentValues();  
	        initialValues.put(BusCity.KEY_city, cb.S_name);  
	        initialValues.put(BusCity.KEY_cityId, cb.S_code); 
	        initialValues.put(BusCity.KEY_content, cb.S_content);
	        initialValues.put(BusCity.KEY_dbpath, cb.S_dbPath);
	        initialValues.put(BusCity.KEY_province, province);
	        return db.insert(BusCity.Table_Name, null, initialValues);  
	}
	public Cursor getBusCity()
	{
		// Returns every bus city in no set order; per BusCity.columns, index 1 is province and
		// index 2 is city.
		Cursor mCursor =   
		db.query(BusCity.Table_Name, BusCity.columns, null,null,null, null, null);
		if (mCursor != null)
		{  
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}

/*
 * Runs read-only SQLite queries over one city's bus database, found under GloableData.busDbDir.
 * The schema joins the station, line and station_line tables, where station_line gives each
 * station's position on a line. Each query method returns rows as a Vector of HashMaps keyed "1",
 * "2" and so on, or as a list of strings, and closes the database when it finishes, so an instance
 * answers one query. When the file cannot be opened, db stays null and every method returns an
 * empty result.
 */
package cc.etouch.etravel.bus.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.etouch.etravel.common.GloableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * <p>Title:"公交查询" </p>
 */

public class DbAdapter
{

	/**
	 * Null when opening failed; set once in the constructor and closed by the first query.
	 */
	private SQLiteDatabase db;

	public DbAdapter(String cityid)
	{

		try {

			
			// A city id of 5 opens busDbDir followed by city5.db.
			this.db = SQLiteDatabase.openDatabase(GloableData.busDbDir
					+ "city" + cityid + ".db", null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (Exception e) {
			this.db = null;
		}

	}

	/**
	 * Finds direct rides: each pair of station_line rows on the same line, one at a station
	 * matching station_start and one at a station matching station_stop. LIKE with no wildcards in
	 * the argument works as a whole-name match, which in SQLite ignores ASCII case.
	 */
	public Vector selectGet(Context ctx, String station_start,
			String station_stop)
	{

		Vector returnVector = new Vector();
		if (db != null)
		{
			// 查询数据
			String sql = "select r3.station_name,line.line_name,r4.station_name,abs(r1.position-r2.position) as count from station_line as r1,station_line as r2,station as r3,station as r4,line where r1.station_id in (select id from station where station_name like ?"
					+ ")and r2.station_id in (select id from station where station_name like ?"
					+ ") and r1.line_id=r2.line_id and r1.station_id=r3.id and r2.station_id = r4.id and r1.line_id=line.id";
			// Map keys: "1" is the start station, "2" the line name, "3" the stop station and "4"
			// the stops between them. Positions 3 and 8 give 5 in either direction.
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(station_start), String.valueOf(station_stop) });
			if (c.moveToFirst())
			{

				 do {
				HashMap h = new HashMap();

				h.put("1", c.getString(0));
				h.put("2", c.getString(1));
				h.put("3", c.getString(2));
				h.put("4", c.getString(3));
				returnVector.add(h);
				        } while (c.moveToNext());
			}
			c.close();
			// Closing here ends this instance's use, so the next query needs a new DbAdapter.
			db.close();
		}

		
		return returnVector;

	}

	/* 转乘 */
	public Vector selectBus(Context ctx, String station_start,
			String station_stop)
	{

		Vector returnVector = new Vector();
		if (db != null)
		{
			// 查询数据
			String sql = "select view05.start_name,view05.line_name,view05.count,view05.stop_name,view06.line_name,view06.count,view06.stop_name from (select view03.station_id as start_id,view03.line_id as line_id,view01.station_id as stop_id,abs(view01.position-view03.position) as count,view03.station_name as start_name,view01.line_name as line_name,view01.station_name as stop_name from (select station_line.*,station.station_name as station_name,line.line_name as line_name from station_line left join station,line where line_id in (select r1.line_id from station_line r1,station r2 where r1.station_id=r2.id and r2.station_name like ?"
					+ ")and station_id=station.id and line_id=line.id and station_id in (select station_id from station_line where line_id in (select r1.line_id from station_line r1,station r2 where r1.station_id=r2.id and r2.station_name like ?"
					+ "))) as view01,(select station_line.*,station.station_name as station_name,line.line_name as line_name from station_line join station,line where station_id=(select id from station where station_name like ?"
					+ ") and station_id=station.id and line_id=line.id) as view03 where view01.line_id=view03.line_id) as view05,(select view02.station_id as start_id,view04.line_id as line_id,view04.station_id as stop_id,abs(view02.position-view04.position) as count,view02.station_name as start_name,view02.line_name as line_name,view04.station_name as stop_name from (select station_line.*,station.station_name as station_name,line.line_name as line_name from station_line join station,line where line_id in (select r1.line_id from station_line r1,station r2 where r1.station_id=r2.id and r2.station_name like ?"
					+ ")and station_id=station.id and line_id=line.id and station_id in (select station_id from station_line where line_id in (select r1.line_id from station_line r1,station r2 where r1.station_id=r2.id and r2.station_name like ?"
					+ "))) as view02,(select station_line.*,station.station_name as station_name,line.line_name as line_name from station_line join station,line where station_id=(select id from station where station_name like ?"
					+ ") and station_id=station.id and line_id=line.id) as view04 where view02.line_id=view04.line_id) as view06 where view05.stop_id=view06.start_id order by view06.count+view05.count;";

			String start = String.valueOf(station_start);
			String stop = String.valueOf(station_stop);
			// Finds routes with one transfer, with the parameters alternating start and stop. The
			// first leg runs from the station matching start, along a line through it, to a
			// transfer station that also lies on a line through stop. The second leg runs from
			// that transfer station, along a line through stop, to the stop station. The legs are
			// joined on the transfer station and ordered by total stops. Where "station_name like
			// ?" sits behind "=", SQLite uses only the first matching id.
			Cursor c = db.rawQuery(sql, new String[] { start, stop, start, stop, start, stop });
			if (c.moveToFirst())
			{

				 do {

				HashMap h = new HashMap();
				// Map keys: "1" start, "2" first line, "3" transfer station, "4" second line, "5"
				// stop, and "6" and "7" the stop counts of the two legs. The map order differs
				// from the column order.
				h.put("1", c.getString(0));
				h.put("2", c.getString(1));
				h.put("3", c.getString(3));
				h.put("4", c.getString(4));
				h.put("5", c.getString(6));
				h.put("6", c.getString(2));
				h.put("7", c.getString(5));

				returnVector.add(h);
			   } while (c.moveToNext());
			}
			c.close();
			db.close();

		}
		return returnVector;

	}

	/* 根据线路查地点 */

	public Vector selectstation(Context ctx, String linename)
	{
		Vector returnVector = new Vector();
		if (db != null)
		{
			// 查询数据
			String sql = "select station_name from station_line,station,line where line.line_name like ?"
					+ " and station_line.line_id=line.id and station_line.station_id=station.id order by station_line.position";
			// Returns the station names of every line matching linename in position order; when
			// several lines match, their stations are interleaved by position.
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(linename) });
			if (c.moveToFirst())
			{

				do {

				HashMap h = new HashMap();
				h.put("1", c.getString(0));
				returnVector.add(h);
			  } while (c.moveToNext());
			}
			c.close();
			db.close();
		}

		return returnVector;
	}

	public Vector selectlinename(Context ctx, String station)
	{
		Vector returnVector = new Vector();
		if (db != null)
		{
			// 查询数据
			String sql = "select line_name from station_line,station,line where station.station_name like ?"
					+ " and station_line.line_id=line.id and station_line.station_id=station.id order by station_line.position";
			// Returns one row per station_line entry at a matching station, so a line appears once
			// for each such entry.
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(station) });
			if (c.moveToFirst())
			{

				do {

				HashMap h = new HashMap();
				h.put("1", c.getString(0));
				returnVector.add(h);
			    } while (c.moveToNext());
			}
			c.close();
			db.close();
		}

		return returnVector;
	}

	public ArrayList<String> select_station(Context ctx)
	{

		ArrayList<String> ret = new ArrayList<String>();
		if (db != null)
		{
			// 查询数据

			String sql = "select station_name from station";
			// Every station name in table order, with no sorting or de-duplication.
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToFirst())
			{

				do {
					 ret.add(c.getString(0));
				  } while (c.moveToNext());
			}
			c.close();
			db.close();

		}

		return ret;

	}

	public ArrayList<String> select_linename(Context ctx)
	{

		ArrayList<String> ret = new ArrayList<String>();
		if (db != null)
		{
			// 查询数据

			String sql = "select line_name from line";
			// Every line name in table order, with no sorting or de-duplication.
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToFirst())
			{

				do {
					ret.add(c.getString(0));
				  } while (c.moveToNext());
			}
			c.close();
			db.close();

		}

		return ret;

	}

}

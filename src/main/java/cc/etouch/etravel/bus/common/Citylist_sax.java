/*
 * Supplies the bus city list grouped by province, reading rows cached in the local database first
 * and downloading and parsing the XML list when the cache is empty. getBusCity reads the cache,
 * calls getListFromNet when nothing is found, and starts a background refresh once the stored
 * timestamp is more than four hours old. getListFromNet runs parserXml, which replaces the shared
 * static handler, writes that handler's list to the database through StoreToDb, and records the
 * time in myPreferences.
 */
package cc.etouch.etravel.bus.common;

import android.content.Context;
import android.database.Cursor;

import cc.etouch.etravel.manager.NetManager;
import cc.etouch.etravel.train.db.HistoryDbManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * <p>Title:"城市分类" </p>
 */

public class Citylist_sax  
{
	  /**
	   * Shared by all instances; parserXml replaces it on every call and getListFromNet reads its
	   * list right after.
	   */
	  private static MySAXHandler_FenleiQuery mySax = new MySAXHandler_FenleiQuery();
	  private  Context ctx;
	  public void createXml(String fileName)
	  {
	    System.out.println("<<" + fileName + ">>");
	 
	  }
	
	
	  /**
	   * Every kind of failure is printed and swallowed, so the caller gets whatever list mySax
	   * holds afterwards.
	   */
	  public static void parserXml(Context c)
	  {
	    SAXParserFactory saxfac = SAXParserFactory.newInstance();
	    try
	    {

	    	
	      // Get SAXParser
	      SAXParser saxparser = saxfac.newSAXParser();
	      String url="http://bus.example/etravel/data/busdb/cityList.xml";
	      InputStream in = NetManager.getInstance(c).dogetAsStream(url);

	      // Init MySAXHandler
	    
			mySax = new MySAXHandler_FenleiQuery();
		
	      // Parser XML
	      saxparser.parse(in, mySax);
	    } catch (ParserConfigurationException e)
	    {
	      e.printStackTrace();
	    } catch (SAXException e)
	    {
	      e.printStackTrace();
	    } catch (FileNotFoundException e)
	    {
	      e.printStackTrace();
	    } catch (IOException e)
	    {
	      e.printStackTrace();
	    }catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  
	  public ArrayList<ProvinceBean> getBusCity(Context ctx)
	  {
		  this.ctx=ctx;
		  ArrayList<ProvinceBean> list=new ArrayList<ProvinceBean>();
		  
		  HistoryDbManager db=new HistoryDbManager(ctx);
		  db.open();
		  Cursor cur=db.getBusCity();
		  // Rows are grouped by consecutive runs of equal values in column 1, so a province whose
		  // rows are not adjacent shows up more than once; the row order comes from getBusCity's
		  // query.
		  if(cur!=null&&cur.moveToFirst()){
			  ProvinceBean pb=new ProvinceBean();
			  do{
				  if(!cur.getString(1).equals(pb.provinceName)){
					  // The first pb starts with an empty name, so it is skipped instead of being
					  // added as an empty province.
					  if(!pb.provinceName.equals(""))
						  list.add(pb);
					  pb=new ProvinceBean();
					  pb.provinceName=cur.getString(1);
				  }
				  CityBean cb=new CityBean();
				  cb.S_name=cur.getString(2);
				  cb.S_code=cur.getString(3);
				  cb.S_content=cur.getString(4);
				  cb.S_dbPath=cur.getString(5);
				  pb.citylist.add(cb);
			  }while(cur.moveToNext());
			  // Adds the last province, which the loop itself never closes.
			  list.add(pb);
		
		  }
		  if(cur!=null)cur.close();
		  db.close();
		  
		  // Empty cache: fetch synchronously. That also stores the current time, so the four-hour
		  // check below does not start a second fetch.
		  if(list.size()<1){
			  list=getListFromNet(ctx);
		  }
		  
		  // refresh the stored city list in the background every 4 hours
		  if((new Date().getTime()-myPreferences.getInstance(ctx).getBusCityTime())>4*3600*1000){
			  // The refreshed list only reaches the database and preferences, not the list
			  // returned by this call.
			  new Thread(){
				  public void run(){
					  
					  getListFromNet(ctx);
				  }
			  }.start();
		  }
		  
		  return list;
		  
	  }
	  
	  public ArrayList<ProvinceBean> getListFromNet(Context ctx)
	  {
		  ArrayList<ProvinceBean> list=new ArrayList<ProvinceBean>();
		  parserXml(ctx);
		  list=mySax.list;
		  
		  StoreToDb(ctx, list);
		  
		  // The time is stored whether or not any city was parsed.
		  myPreferences.getInstance(ctx).setBusCityTime(new Date().getTime());
		  
		  return list;
	  }
	  
	  
	  public void StoreToDb(Context ctx,ArrayList<ProvinceBean> list)
	  {
		  // An empty list leaves the existing table as it is.
		  if(list.size()<1){
			  return;
		  }else{
		  
		  HistoryDbManager db=new HistoryDbManager(ctx);
		  
		  db.open();
		  // Runs before the inserts; each city then becomes one row carrying its province name.
		  db.InitTableBusCity();
		  for(int i=0;i<list.size();i++){
			  for(int j=0;j<list.get(i).citylist.size();j++){
				  db.insertToBusCity(list.get(i).provinceName, list.get(i).citylist.get(j));
			  }
			  
			  
		  }
		  db.close();
		  }
	  }

}

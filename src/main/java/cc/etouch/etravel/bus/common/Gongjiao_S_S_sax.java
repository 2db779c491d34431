/*
 * Posts cityCode, startStation and endStation through NetManager and parses the reply with a
 * MySAXHandler_Gongjiao_S_S. getList then returns one Gongjiao_S_S_Bean per items element, so
 * parserXml must run first.
 */
package cc.etouch.etravel.bus.common;

import android.content.Context;
import android.util.Log;

import cc.etouch.etravel.manager.NetManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * <p>Title:"公交查询解析" </p>
 */

public class Gongjiao_S_S_sax implements readXml_Gongjiao_S_S
{

	private String tag = "Gongjiao_S_S_sax";
	/**
	 * One handler per instance, so every parserXml call appends to the same list.
	 */
	private MySAXHandler_Gongjiao_S_S mySax = new MySAXHandler_Gongjiao_S_S();
	private Context c;


	public Gongjiao_S_S_sax(Context c)
	{
		this.c=c;
		
	}

	public void createXml(String fileName)
	{
		System.out.println("<<" + fileName + ">>");

	}
	public void parserXml(String Baseurl,String cityCode, String startStation, String endStation)
	{

		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		try
		{
			
			
			StringBuffer data=new StringBuffer();
			data.append("cityCode="+cityCode);
			data.append("&startStation="+URLEncoder.encode(startStation, "utf-8"));
			data.append("&endStation="+URLEncoder.encode(endStation, "utf-8"));
			// The posted table holds the raw values; a null in any of the three makes Hashtable
			// throw, and the catch below absorbs it.
			Hashtable<String, String> ht=new Hashtable<String, String>();
			ht.put("cityCode", cityCode);
			ht.put("startStation", startStation);
			ht.put("endStation", endStation);
			
			// Get SAXParser
			SAXParser saxparser = saxfac.newSAXParser();

			
			String content=NetManager.getInstance(c).dopostAsString(Baseurl, ht);
			
			// Logs the whole response at debug level before parsing.
			Log.d(tag, content);

			// Parser XML
			saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
		}
		catch (Exception e)
		{
			// Network and parse errors are only printed, leaving in the list any entries added
			// before the failure.
			e.printStackTrace();

		}

	}

	public ArrayList<Gongjiao_S_S_Bean> getList()
	{

		return mySax.list;

	}

	public static void main(String[] arg) throws UnsupportedEncodingException
	{
		
	}

}

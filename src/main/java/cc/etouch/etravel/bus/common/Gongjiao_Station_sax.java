/*
 * Posts cityCode and station through NetManager and parses the reply with a
 * MySAXHandler_Gongjiao_Station. getLineList returns that handler's string list once parserXml has
 * run.
 */
package cc.etouch.etravel.bus.common;

import android.content.Context;

import cc.etouch.etravel.manager.NetManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * <p>Title:"公交站点XML接口" </p>
 */

public class Gongjiao_Station_sax implements readXml_Gongjiao_Station
{

	/**
	 * Kept for the instance's lifetime, so the results of successive parserXml calls accumulate.
	 */
	private MySAXHandler_Gongjiao_Station mySax = new MySAXHandler_Gongjiao_Station();
	private Context c;
	public Gongjiao_Station_sax(Context c)
	{
		this.c=c;
	}

	public void createXml(String fileName)
	{
		System.out.println("<<" + fileName + ">>");

	}
	public void parserXml(String Baseurl,String cityCode,String station)
	{
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		try
		{
			
			StringBuffer data=new StringBuffer();
			data.append("cityCode="+cityCode);
			data.append("&station="+station);
			
			// Hashtable throws on a null value, so a null cityCode or station ends the call in the
			// catch below.
			Hashtable<String, String> ht=new Hashtable<String, String>();
			ht.put("cityCode", cityCode);
			ht.put("station", station);
			
			// Get SAXParser
			SAXParser saxparser = saxfac.newSAXParser();
			
			
			
			String content=NetManager.getInstance(c).dopostAsString(Baseurl, ht);

			// Parser XML
			saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
		}catch (Exception e)
		{
			// Errors are only printed; the caller sees nothing but an unchanged list.
			e.printStackTrace();

		}
	}

	public ArrayList<String> getLineList()
	{

		return mySax.list;

	}

	public static void main(String[] arg) throws UnsupportedEncodingException
	{
		
	}

}

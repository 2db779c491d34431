/*
 * Fetches a city's bus line data by posting cityCode and lineName through NetManager, then feeds
 * the reply to a MySAXHandler_Gongjiao_Line whose list getLineList returns. parserXml must run
 * before getLineList.
 */
package cc.etouch.etravel.bus.common;

import android.content.Context;
import android.util.Log;

import cc.etouch.etravel.manager.NetManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * <p>Title:"公交线路XML接口实现类" </p>
 */

public class Gongjiao_Line_sax implements readXml_Gongjiao_Line
{

	/**
	 * Created once per instance, so repeated parserXml calls append to the same list.
	 */
	private MySAXHandler_Gongjiao_Line mySax = new MySAXHandler_Gongjiao_Line();
	private Context c;
	public Gongjiao_Line_sax(Context c)
	{
		this.c=c;
	}

	public void createXml(String fileName)
	{
		System.out.println("<<" + fileName + ">>");

	}
	public void parserXml(String Baseurl,String cityCode,String lineName)
	{
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		try
		{
			
			StringBuffer data=new StringBuffer();
			data.append("cityCode="+cityCode);
			data.append("&lineName="+lineName);
			
			// Hashtable rejects null values, so a null cityCode or lineName throws here and is
			// caught below.
			Hashtable<String, String> ht=new Hashtable<String, String>();
			ht.put("cityCode", cityCode);
			ht.put("lineName", lineName);
			
			// Get SAXParser
			SAXParser saxparser = saxfac.newSAXParser();
			
			
			
			String content=NetManager.getInstance(c).dopostAsString(Baseurl, ht);
			
			
			Log.d("Gongjiao_Line_sax", content);
			
			// Parser XML
			saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
		}catch (Exception e)
		{
			// Any failure is only printed; getLineList then returns whatever was parsed before it,
			// possibly nothing.
			e.printStackTrace();

		}
	}

	public ArrayList<Gongjiao_Line_Bean> getLineList()
	{

		return mySax.list;

	}

	public static void main(String[] arg) throws UnsupportedEncodingException
	{
		
	}

}

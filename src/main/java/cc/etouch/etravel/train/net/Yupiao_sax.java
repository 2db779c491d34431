/*
 * Fetches an XML document from the given URL as a string through NetManager and parses it with
 * MySAXHandler_yupiaoQuery, whose list getQueryResult returns, so it must be read after parserXml.
 * Fetch or parse failures are dropped, so the list keeps only the rows read before a failure.
 */
package cc.etouch.etravel.train.net;

import android.content.Context;

import cc.etouch.etravel.manager.NetManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Yupiao_sax implements readXml {
	private MySAXHandler_yupiaoQuery mySax = new MySAXHandler_yupiaoQuery();

	private Context c;

	public Yupiao_sax(Context c) {
		this.c = c;
	}

	public void createXml(String fileName) {
		System.out.println("<<" + fileName + ">>");
	}

	public void parserXml(String urlPath) {
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		try {
			SAXParser saxparser = saxfac.newSAXParser();
			String content = NetManager.getInstance(c).dogetAsString(urlPath);
			saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
		} catch (Exception e) {
		}
	}

	public ArrayList<YuPiaoBean> getQueryResult() {
		return mySax.list;
	}
}

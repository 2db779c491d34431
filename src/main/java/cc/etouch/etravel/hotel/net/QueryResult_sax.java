/*
 * Fetches a hotel search page through NetManager and parses it with SAX into MySAXHandler_Query,
 * exposing the hotels and the total page count; call parserXml first. Unlike the other readers, a
 * failure discards the list.
 */
package cc.etouch.etravel.hotel.net;

import android.content.Context;

import cc.etouch.etravel.manager.NetManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class QueryResult_sax implements readXml {
	private MySAXHandler_Query mySax = new MySAXHandler_Query();

	private Context c;

	public QueryResult_sax(Context c) {
		this.c = c;
	}

	public void createXml(String fileName) {
		System.out.println("<<" + fileName + ">>");
	}

	public void parserXml(String urlPath) {
		SAXParserFactory saxfac = SAXParserFactory.newInstance();// 得到解析工厂对象
		// Do not resolve external entities; ignore parsers that don't know these features
		try {
			saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		SAXParser saxparser;
		try {
			saxparser = saxfac.newSAXParser();
			String content = NetManager.getInstance(c).dogetAsString(urlPath);
			saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
		} catch (Exception e) {
			mySax.list = null;// a failed search gives no list
		}
	}

	/**
	 * Null after a failed fetch or parse, so callers must check before use; otherwise it holds
	 * every hotel from each parse so far.
	 */
	public ArrayList<QueryResult_Bean> getQueryResult() {
		return mySax.list;
	}

	public int getTotlePage() {
		// After a failure this keeps whatever value it had then, which is 1 if no list element was
		// read.
		return mySax.totlePage;
	}
}

/*
 * Posts a flight-status query to the status endpoint, parses the XML reply into Flybean objects
 * and hands the list to an Android Handler as a message. The network call and the parse run on the
 * calling thread and block it; only the finished list crosses to the handler's thread. Any failure
 * is thrown to the caller and no message is sent. The inner handler collects each element's text
 * and, at the element's end, stores it in the current Flybean or appends that bean.
 */
package cc.etouch.etravel.flight.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.etouch.etravel.common.GloableData;
import cc.etouch.etravel.flight.Flight_status_Activity;
import cc.etouch.etravel.manager.NetManager;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchFlightStatus{
	
	private String tag="SearchFlightStatus";
	private Context c;
	
	public SearchFlightStatus(Context c){
		this.c = c;
	}
	
	/**
	 * Only delegates to getMsgFromNetwork; no database is read here.
	 */
	public void getMsgFromDbandNetwork(Handler handler,String rtp,Hashtable<String, String> ht) throws Exception{
		getMsgFromNetwork(handler, rtp, ht);
	}
	
	public void getMsgFromNetwork(Handler handler,String rtp,Hashtable<String, String> ht) throws Exception{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep external entities of the server's response from being resolved
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		SAXParser Parser = factory.newSAXParser();
		xmlhandler dh = new xmlhandler(rtp);
		// ht is passed with the status URL to NetManager's dopostAsStream, and the returned stream
		// is parsed directly.
		Parser.parse(NetManager.getInstance(c).dopostAsStream(GloableData.flightstatusurl,ht),dh);
		Message msg = new Message();
		// what is NET_RST of Flight_status_Activity so the receiver can tell this reply apart.
		msg.what=Flight_status_Activity.NET_RST;
		// obj holds the ArrayList of Flybean, empty when the reply has no fly element; the
		// receiver casts it back.
		msg.obj=dh.getResult();
		// Reached only after a full parse; any exception above skips the message.
		handler.sendMessage(msg);
	}
	
	/**
	 * Collects the text of each element and maps field elements onto a Flybean, matching element
	 * names without regard to case.
	 */
	class xmlhandler extends DefaultHandler{
		
		private Flybean flybean;
		private StringBuffer sb;
		private String fly="fly";
		private String flyid="flyid";
		private String startplace="startplace";
		private String endplace="endplace";
		private String planstarttime="planstarttime";
		private String planendtime="planendtime";
		private String realstarttime="realstarttime";
		private String realendtime="realendtime";
		private String tower="tower";
		private String status="status";	
		private ArrayList<Flybean> bean=new ArrayList<Flybean>();//真实的数据
		
		public xmlhandler(String rtp) {
			
		}

		public ArrayList<Flybean> getResult() {
			return bean;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Reset at each start tag, so a value is only the text after the most recent start
			// tag.
			sb=new StringBuffer();
			if(fly.equalsIgnoreCase(localName)){
				// A fly element must open before its field elements, since the field setters act
				// on this bean.
				flybean = new Flybean();	
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text may arrive in several pieces; appending joins them.
			sb.append(ch, start, length);
			super.characters(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			String value=sb.toString();
			// Empty text leaves the field at "---" because the setters ignore empty strings.
			if(flyid.equalsIgnoreCase(localName)){
				flybean.setFlyid(value);
			}else if(startplace.equalsIgnoreCase(localName)){
				flybean.setStartplace(value);
			}else if(endplace.equalsIgnoreCase(localName)){
				flybean.setEndplace(value);
			}else if(planstarttime.equalsIgnoreCase(localName)){
				flybean.setPlanstarttime(value);
			}else if(planendtime.equalsIgnoreCase(localName)){
				flybean.setPlanendtime(value);
			}else if(realstarttime.equalsIgnoreCase(localName)){
				flybean.setRealstarttime(value);
			}else if(realendtime.equalsIgnoreCase(localName)){
				flybean.setRealendtime(value);
			}else if(tower.equalsIgnoreCase(localName)){
				flybean.setTower(value);
			}else if(status.equalsIgnoreCase(localName)){
				flybean.setStatus(value);
			}else if(fly.equalsIgnoreCase(localName)){
				// The bean is added only at its fly end tag, after all its fields are set.
				bean.add(flybean);
			}
			super.endElement(uri, localName, qName);
		}
		
	}

}

/*
 * Fetches the first flight query result as text through NetManager and parses it with
 * MySAXHandler_FlightFirstQuery, then exposes the flights plus the route and date the handler
 * read. Call parserXml before the getters; until then the list and the strings are empty. The
 * handler lives as long as this object, so a second parse appends to the same list and overwrites
 * the route and date only where the new response carries them.
 */
package cc.etouch.etravel.flight.net;

import android.content.Context;

import cc.etouch.etravel.manager.NetManager;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FlightFirstQueryResult_sax implements readXml {

	private MySAXHandler_FlightFirstQuery mySax = null;
	private Context c;
	
	public FlightFirstQueryResult_sax(Context c) {
		mySax = new MySAXHandler_FlightFirstQuery();
		this.c = c;
	}
    @Override
    public void createXml(String fileName) {
    	// Only prints the name; nothing is created.
    	System.out.println("<<" + fileName + ">>");
    }
    @Override
    public void parserXml(String urlPath) {
        SAXParserFactory saxfac = SAXParserFactory.newInstance();
        // keep external entities of the server's response from being resolved
        try {
            saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        try {
            SAXParser saxparser = saxfac.newSAXParser();
            // Stays empty if the fetch throws; empty input makes the parser throw a SAXException,
            // which is swallowed below and leaves earlier results as they were.
            String content = "";
            try {
            	content = NetManager.getInstance(c).dogetAsString(urlPath);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            // The text is turned back into bytes with the platform default charset; the parser
            // then decodes those bytes itself.
            saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
    
    /**
     * The handler's own list, one entry per flight element, in document order.
     */
    public ArrayList<FlightFirstQueryResult_Bean> getQueryResult()   {			
		return mySax.list;		
	}
    public String getStartCity() {
    	return mySax.startCity;
    }
    public String getEndCity() {
    	return mySax.endCity;
    }
    public String getDate() {
    	return mySax.date;
    }
}

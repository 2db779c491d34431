/*
 * Fetches the second flight query result, the fare offers, as text through NetManager and parses
 * it with MySAXHandler_FlightSecondQuery. Call parserXml before getQueryResult; the handler is
 * kept for the life of this object, so repeated parses append to one list. Fetch failures and
 * parse errors are both swallowed, so an unreachable server shows up only as an empty or unchanged
 * list.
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

public class FlightSecondQueryResult_sax implements readXml{

	private MySAXHandler_FlightSecondQuery mySax = null;
	private Context c;
	
	public FlightSecondQueryResult_sax(Context c) {
		mySax = new MySAXHandler_FlightSecondQuery();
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
            // Stays empty if the fetch throws; the parse of empty input then fails with a
            // SAXException that the outer catch drops.
            String content = "";
            try {
            	content = NetManager.getInstance(c).dogetAsString(urlPath);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            // Bytes use the platform default charset, and the parser decodes them on its own.
            saxparser.parse(new ByteArrayInputStream(content.getBytes()), mySax);
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
    
    /**
     * The handler's own list, one bean per t element.
     */
    public ArrayList<FlightSecondQueryResult_Bean> getQueryResult()   {			
		return mySax.list;		
	}
}

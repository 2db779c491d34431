/*
 * Parses a city-code XML stream with a SAX parser and exposes the rows the handler built. One
 * handler is created per instance and kept for its whole life, so each parserXml call appends to
 * the same list and carries on the header-grouping state of the previous parse.
 */
package cc.etouch.etravel.flight.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FlightCityCode_sax implements FlightCityCode_readXml{

	private MySAXHandler_FlightCityCode mySax = null;
	public FlightCityCode_sax() {
		mySax = new MySAXHandler_FlightCityCode();
	}
    @Override
    public void createXml(String fileName) {
    	// Only prints the name; no XML is written.
    	System.out.println("<<" + fileName + ">>");
    }
    @Override
    public void parserXml(InputStream in) {
        SAXParserFactory saxfac = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = saxfac.newSAXParser();
            // Every checked parse error is swallowed, so a failed parse leaves only the rows
            // gathered before the failure, and the caller gets no signal.
            saxparser.parse(in, mySax);
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
    
    public ArrayList<FlightCityCode_Bean> getQueryResult()   {			
		// Returns the handler's own list, not a copy; it is empty until parserXml has run.
		return mySax.list;		
	}
	public static void main(String[] arg) {

	} 
}

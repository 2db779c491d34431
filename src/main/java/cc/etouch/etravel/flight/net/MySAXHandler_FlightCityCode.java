/*
 * SAX handler that turns a list of OPTION elements into city rows grouped under header rows. Each
 * OPTION start records its value attribute as the code and whether its flag is hot; the text
 * inside is split into pinyin and name; the OPTION end appends the city. Before a city whose group
 * letter differs from the previous one, the end step first inserts a header row, so cities are
 * expected sorted by pinyin with hot cities together.
 */
package cc.etouch.etravel.flight.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MySAXHandler_FlightCityCode extends DefaultHandler {
	
	public ArrayList<FlightCityCode_Bean> list = new ArrayList<FlightCityCode_Bean>();

	/**
	 * The pending row, filled between an OPTION start and end, then replaced by a fresh bean.
	 */
	private FlightCityCode_Bean fccb = new FlightCityCode_Bean();
	
	/**
	 * True only while inside an OPTION, so characters reads text from OPTION elements alone.
	 */
	private boolean isCityName = false;
	private boolean isHotCity = false;
	
	/**
	 * preChar is the group of the last header and nowChar the group of the pending city; they
	 * start different so the first OPTION always gets a header.
	 */
	private char preChar = '0';
	private char nowChar = '1';
	private String HOTCITY = "热门城市";
	
	public MySAXHandler_FlightCityCode() {
		
	}
    @Override
    public void startDocument() throws SAXException { 

    }
    @Override
    public void endDocument() throws SAXException {

    }
    
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // uri is overwritten, so only an element named sampleuser in any case is skipped.
        uri = "sampleuser";
        if (localName.equalsIgnoreCase(uri)) {
        } else if (localName.equals("OPTION")) {
        	fccb.cityCode = attributes.getValue("value");
        	isCityName = true;
        	try {
        		// A missing flag attribute gives null, and the resulting NullPointerException is
        		// caught to mean not hot.
        		isHotCity = attributes.getValue("flag").equalsIgnoreCase("hot");
        	} catch (Exception e) {
        		isHotCity = false;
        	}
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("OPTION")) {
        	// Example: beijing-A, baotou-B, changsha-C give header b, beijing, baotou, header c,
        	// changsha.
        	if (nowChar != preChar) {
        		preChar = nowChar;	
        		
        		FlightCityCode_Bean chb = new FlightCityCode_Bean();
        		if (isHotCity) {
        			// Hot cities all share the first character of HOTCITY as their group, so one
        			// HOTCITY header heads a run of them.
        			chb.cityName = HOTCITY;;
        		} else {
        			chb.cityName = String.valueOf(preChar);;
        		}
        		list.add(chb);
        	}
        	list.add(fccb);
        	fccb = new FlightCityCode_Bean();
            isCityName = false;
        }
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	if (isCityName) {
            // Text is pinyin, a hyphen, then the city name; with no hyphen only the pinyin is set.
            // A text piece delivered in several calls overwrites the fields with each piece.
            String[] city = new String(ch, start, length).trim().split("-");
            if (city.length > 1) {
            	fccb.cityName = city[1];
            }
            if (city.length > 0) {
            	fccb.pinyinName = city[0];
            	fccb.isCityName = true;
            	nowChar = city[0].charAt(0);
            }
            // Overrides the pinyin letter so hot cities group under the HOTCITY header.
            if (isHotCity) {
            	nowChar = this.HOTCITY.charAt(0);
            }
        }
    }
    
}

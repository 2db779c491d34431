/*
 * SAX handler that turns the second query response into fare rows. A t start element sets the
 * source, phone and flag of the pending bean, price and carbin elements add price, discount, cabin
 * level and note, and the t end appends the bean and starts a fresh one. Text content is ignored.
 */
package cc.etouch.etravel.flight.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MySAXHandler_FlightSecondQuery extends DefaultHandler {
	
	public ArrayList<FlightSecondQueryResult_Bean> list = new ArrayList<FlightSecondQueryResult_Bean>();

	private FlightSecondQueryResult_Bean fqrb = new FlightSecondQueryResult_Bean();
	
	
	public MySAXHandler_FlightSecondQuery() {
		
	}
    @Override
    public void startDocument() throws SAXException { 

    }
    @Override
    public void endDocument() throws SAXException {

    }
    
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        uri = "sampleuser";
        // Unlike the other handlers this tests qName, so a prefixed sampleuser element is not
        // skipped.
        if (qName.equals(uri)) {
        } else {
        	if (localName.equals("t")) {
        		fqrb.S_flightPiaoFan = attributes.getValue("src");
        		fqrb.S_flightPiaoFanMobile = attributes.getValue("tel");
        		fqrb.S_flightFlag = attributes.getValue("flag");
        	}  
        	// price and carbin fill whatever bean is pending, so they belong to the enclosing t,
        	// or to the next t when they come after one has closed.
        	if (localName.equals("price")) {
        		fqrb.S_flightPrice = attributes.getValue("v1");
        		fqrb.S_flightZhekou = attributes.getValue("v2");
        	}
        	if (localName.equals("carbin")) {
        		fqrb.S_flightCangxing = attributes.getValue("level");
        		fqrb.S_flightNote = attributes.getValue("des");
        	}
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("t")) {
        	// Appending at the end tag lets the child price and carbin values land before the row
        	// is stored.
        	list.add(fqrb);
        	fqrb = new FlightSecondQueryResult_Bean();
        }
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }
    
}

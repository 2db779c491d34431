/*
 * SAX handler that turns a first flight query response into FlightFirstQueryResult_Bean rows plus
 * the route and date. Each flight start element fills the pending bean from its attributes and the
 * matching end appends it and starts a fresh one, so rows come out in document order. The from, to
 * and flight_date elements set the shared strings, a later element overwriting an earlier one.
 * Text content is ignored, since all data sits in attributes.
 */
package cc.etouch.etravel.flight.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MySAXHandler_FlightFirstQuery extends DefaultHandler {
	
	public ArrayList<FlightFirstQueryResult_Bean> list = new ArrayList<FlightFirstQueryResult_Bean>();

	private FlightFirstQueryResult_Bean fqrb = new FlightFirstQueryResult_Bean();
	/**
	 * Public so FlightFirstQueryResult_sax can read them; they stay empty when the response has no
	 * from, to or flight_date element.
	 */
	public String startCity = "";
	public String endCity = "";
	public String date = "";
	
	public MySAXHandler_FlightFirstQuery() {
		
	}
    @Override
    public void startDocument() throws SAXException { 

    }
    @Override
    public void endDocument() throws SAXException {

    }
    
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // uri is overwritten, so only an element named sampleuser is skipped, whatever its
        // namespace.
        uri = "sampleuser";
        if (localName.equals(uri)) {
        } else {
        	if (localName.equals("flight")) {
        		// Absent attributes give null, replacing the empty-string defaults of the bean.
        		fqrb.S_flightNum = attributes.getValue("num");
        		fqrb.S_flightCompany = attributes.getValue("com");
        		fqrb.S_flightJixing = attributes.getValue("plane");
        		fqrb.S_flightJixingDes = attributes.getValue("plane_des");
        		fqrb.S_flightDp = attributes.getValue("dp");
        		fqrb.S_flightAp = attributes.getValue("ap");
        		fqrb.S_flightDlocal = attributes.getValue("dlocal");
        		fqrb.S_flightAlocal = attributes.getValue("alocal");
        		fqrb.S_flightDtime = attributes.getValue("d");
        		fqrb.S_flightAtime = attributes.getValue("a");
        		fqrb.S_flightTicketLeft = attributes.getValue("left");
        		fqrb.S_flightTicketPrice = attributes.getValue("p");
        		fqrb.S_flightTicketZhekou = attributes.getValue("off");
        	} 
        	if (localName.equals("flight_date")) {
        		// Attribute v holds the date; from and to take their names from attribute n.
        		date = attributes.getValue("v");
        	}
        	if (localName.equals("from")) {
        		startCity = attributes.getValue("n");
        	}
        	if (localName.equals("to")) {
        		endCity = attributes.getValue("n");
        	}
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("flight")) {
        	// The bean is handed to the list and a new one started, so no later element can change
        	// a row already added.
        	list.add(fqrb);
        	fqrb = new FlightFirstQueryResult_Bean();
        }
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }
    
}

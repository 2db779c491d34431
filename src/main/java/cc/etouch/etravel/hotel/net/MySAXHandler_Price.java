/*
 * SAX callbacks that turn each room element into a PriceResult_Bean in list. Room attributes are
 * copied at the start tag and the text inside the room is buffered in prices. At the end tag the
 * buffer is split on commas into room_prices, the bean is added, and a fresh bean is started.
 */
package cc.etouch.etravel.hotel.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MySAXHandler_Price extends DefaultHandler {
	public ArrayList<PriceResult_Bean> list = new ArrayList<PriceResult_Bean>();
	private PriceResult_Bean prb = new PriceResult_Bean();
	private boolean isroom = false;
	private StringBuilder prices = new StringBuilder();

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (!localName.equals("lijianguo")) {
			if (localName.equals("room")) {
				this.prb.room_id = attributes.getValue("rid");
				this.prb.room_name = attributes.getValue("title");
				this.prb.room_menshijia = attributes.getValue("Menshi");
				this.prb.room_breakfast = attributes.getValue("zaocan");
				this.prb.room_net = attributes.getValue("adsl");
				this.prb.room_bedType = attributes.getValue("Bed");
				this.isroom = true;
				// The buffer is cleared for each room so one room's prices never carry into the
				// next.
				this.prices.setLength(0);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("room")) {
			// Text is trimmed first, so a padded 120,150 gives 120 and 150; because isroom stays
			// true until this end tag, text of any child element lands in the same buffer.
			this.prb.room_prices = this.prices.toString().trim().split(",");
			this.list.add(this.prb);
			this.prb = new PriceResult_Bean();
			this.isroom = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.isroom) {
			this.prices.append(ch, start, length);
		}
	}
}

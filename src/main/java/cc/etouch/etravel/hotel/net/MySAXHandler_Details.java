/*
 * SAX callbacks that fill one DetailsResult_Bean. Attributes of hotelinfo, Address, mapbz and
 * Picture are copied when those elements start. Six boolean flags mark which text element is open,
 * so characters appends its text to the matching field. Each flag is cleared by its matching end
 * tag. A missing attribute stores null over the empty default.
 */
package cc.etouch.etravel.hotel.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MySAXHandler_Details extends DefaultHandler {
	public DetailsResult_Bean drb = new DetailsResult_Bean();
	private boolean isYulejianshen = false;
	private boolean isTraffic = false;
	private boolean isService = false;
	private boolean isCanyin;
	private boolean isCard = false;
	private boolean isContent = false;

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Elements named lijianguo are ignored; all others are matched by localName.
		if (!localName.equals("lijianguo")) {
			if (localName.equals("hotelinfo")) {
				drb.hotel_ID = attributes.getValue("ID");
				drb.hotel_Name = attributes.getValue("HotelName");
				drb.hotel_cityId = attributes.getValue("cityid");
				drb.hotel_cityName = attributes.getValue("cityname");
				// A missing or non-numeric xingji throws NumberFormatException, which ends
				// parsing; DetailsResult_sax swallows it, leaving only the fields read so far.
				drb.hotel_Xingji = Integer.parseInt(attributes.getValue("xingji"));
			}
			if (localName.equals("Address")) {
				drb.hotel_Address = attributes.getValue("v");
			}
			if (localName.equals("mapbz")) {
				drb.map_x = attributes.getValue("x");
				drb.map_y = attributes.getValue("y");
			}

			// The flags are independent: if flagged elements nest, their shared text goes into
			// each open field.
			if (localName.equals("Yulejianshen")) {
				this.isYulejianshen = true;
			}
			if (localName.equals("Traffic")) {
				this.isTraffic = true;
			}
			if (localName.equals("Service")) {
				this.isService = true;
			}
			if (localName.equals("Canyin")) {
				this.isCanyin = true;
			}
			if (localName.equals("Card")) {
				this.isCard = true;
			}
			if (localName.equals("Content")) {
				this.isContent = true;
			}
			if (localName.equals("Picture")) {
				// hpicmin drops trailing empty entries but hpictxt keeps them, so a,b, and x,y,
				// give 2 and 3 items; code pairing urls with names by index must check both
				// lengths.
				drb.picture_url = attributes.getValue("hpicmin").split(",");
				drb.picture_name = attributes.getValue("hpictxt").split(",", -1);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("Yulejianshen")) {
			this.isYulejianshen = false;
		}
		if (localName.equals("Traffic")) {
			this.isTraffic = false;
		}
		if (localName.equals("Service")) {
			this.isService = false;
		}
		if (localName.equals("Canyin")) {
			this.isCanyin = false;
		}
		if (localName.equals("Card")) {
			this.isCard = false;
		}
		if (localName.equals("Content")) {
			this.isContent = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.isYulejianshen) {
			drb.hotel_Yulejiansheng += new String(ch, start, length);
		}
		if (this.isTraffic) {
			drb.hotel_Traffic += new String(ch, start, length);
		}
		if (this.isService) {
			drb.hotel_Service += new String(ch, start, length);
		}
		if (this.isCanyin) {
			drb.hotel_Canyin += new String(ch, start, length);
		}
		if (this.isCard) {
			drb.hotel_Card += new String(ch, start, length);
		}
		if (this.isContent) {
			drb.hotel_content += new String(ch, start, length);
		}
	}

}

/*
 * SAX callbacks that build the search result list and page count. A hotel start tag fills the
 * current bean, and later Address, cityinfo, JuLi and Picture elements add to it. The hotel end
 * tag adds the bean to list and starts a new one. Those elements appearing after a hotel closes go
 * into the next bean added. Text content is ignored.
 */
package cc.etouch.etravel.hotel.net;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MySAXHandler_Query extends DefaultHandler {
	public ArrayList<QueryResult_Bean> list = new ArrayList<QueryResult_Bean>();
	private QueryResult_Bean qrb = new QueryResult_Bean();
	public int totlePage = 1;

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (!localName.equals("lijianguo")) {
			if (localName.equals("list")) {// 得到总页数
				// Page count is the ceiling of totalput over PageSize: 45 and 10 give 4, plus 1
				// for the remainder, so 5. PageSize 0 or a non-number throws, and QueryResult_sax
				// then sets list to null.
				int totleNum = Integer.parseInt(attributes.getValue("totalput"));
				int onePageNum = Integer.parseInt(attributes.getValue("PageSize"));
				totlePage = totleNum / onePageNum;
				if (totleNum % onePageNum != 0) {
					totlePage += 1;
				}
			}
			if (localName.equals("hotel")) {
				this.qrb.hotel_ID = attributes.getValue("ID");
				this.qrb.hotel_Name = attributes.getValue("Name");
				// A missing or non-numeric xingji throws here and likewise ends the whole parse.
				this.qrb.hotel_Xingji = Integer.parseInt(attributes.getValue("xingji"));
				this.qrb.hotel_price = attributes.getValue("mjiage");
			}
			if (localName.equals("Address")) {
				this.qrb.hotel_Address = attributes.getValue("v");
			}
			if (localName.equals("cityinfo")) {
				this.qrb.hotel_cityId = attributes.getValue("cityid");
			}
			if (localName.equals("JuLi")) {
				this.qrb.hotel_juli_distance = attributes.getValue("v");
				this.qrb.hotel_juli_name = attributes.getValue("vname");
			}
			if (localName.equals("Picture")) {
				this.qrb.hotel_Picture = attributes.getValue("v");
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("hotel")) {
			this.list.add(this.qrb);
			this.qrb = new QueryResult_Bean();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}
}

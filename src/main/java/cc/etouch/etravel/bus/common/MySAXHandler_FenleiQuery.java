/*
 * Builds a list of provinces from the city-list XML. Each province element opens a new
 * ProvinceBean, each city element adds a CityBean to it from its attributes, and the province's
 * end tag appends it to list.
 */
package cc.etouch.etravel.bus.common;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title:"城市选择" </p>
 */

class MySAXHandler_FenleiQuery extends DefaultHandler {

	public ArrayList<ProvinceBean> list=new ArrayList<ProvinceBean>();
	private ProvinceBean pb=new ProvinceBean();
	
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Elements named testuser are ignored. A city outside any province goes to the initial pb,
		// which is never added.
		if(!localName.equals("testuser")){
			if(localName.equals("province")){
				pb=new ProvinceBean();
				pb.provinceName = attributes.getValue("name");
			}
			if (localName.equals("city")) {
				
				CityBean cb=new CityBean();
				// getValue returns null for an absent attribute, which replaces the empty-string
				// default.
				cb.S_name = attributes.getValue("name");
				cb.S_code = attributes.getValue("cityid");
				cb.S_content = attributes.getValue("content");
				cb.S_dbPath = attributes.getValue("dbpath");
				pb.citylist.add(cb);
			}
		}

		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("province")) {
			list.add(pb);
		} 
	}
}

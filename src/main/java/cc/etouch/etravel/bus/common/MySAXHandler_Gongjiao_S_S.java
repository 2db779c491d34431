/*
 * Collects one Gongjiao_S_S_Bean per items element from its title and content attributes; the end
 * tag appends the bean and starts a new one.
 */
package cc.etouch.etravel.bus.common;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title:"公交承载类" </p>
 */

class MySAXHandler_Gongjiao_S_S extends DefaultHandler{

	public ArrayList<Gongjiao_S_S_Bean> list=new ArrayList<Gongjiao_S_S_Bean>();
	private Gongjiao_S_S_Bean gssb=new Gongjiao_S_S_Bean();
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(!localName.equals("testuser"))
		{
			if(localName.equals("items"))
			{
				// An absent attribute gives null rather than the empty default; testuser elements
				// are skipped.
				gssb.title=attributes.getValue("title");
				gssb.content=attributes.getValue("content");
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
		
		// Starting a new bean for each element keeps earlier entries in list from being
		// overwritten.
		if (localName.equals("items")) {
			list.add(gssb);
			gssb=new Gongjiao_S_S_Bean();
		} 

		
	}
}

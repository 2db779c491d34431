/*
 * Turns line XML into Gongjiao_Line_Bean objects. A line start tag copies note and id onto the
 * current bean. Text inside stations is gathered and, at its end tag, split into station names.
 * The line end tag appends the bean and starts a fresh one, so stations must sit inside their line
 * element.
 */
package cc.etouch.etravel.bus.common;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title:"公交线路XML接口" </p>
 */

class MySAXHandler_Gongjiao_Line extends DefaultHandler{

	public ArrayList<Gongjiao_Line_Bean> list=new ArrayList<Gongjiao_Line_Bean>();
	private Gongjiao_Line_Bean slb=new Gongjiao_Line_Bean();
	/**
	 * True only between a stations start tag and its end tag, so all other text is ignored.
	 */
	private boolean isStations=false;
	private StringBuilder stations=new StringBuilder();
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
			if(localName.equals("line"))
			{
				slb.note=attributes.getValue("note");
				slb.id=attributes.getValue("id");
			}
			if(localName.equals("stations")){
				isStations=true;
				stations.setLength(0);
			}
		}

		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isStations) {
			stations.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (localName.equals("line")) {
			list.add(slb);
			slb=new Gongjiao_Line_Bean();
		} 
		if(localName.equals("stations")){
			isStations=false;
			// The parser may hand the text over in several pieces, so it is split only when whole.
			String str = stations.toString();
			if(!str.equals("")){
				// For "A# B##C" the pieces are "A", " B", "" and "C"; trimming and dropping blanks
				// leaves A, B and C.
				String[] items=str.split("#");
				for(int i=0;i<items.length;i++){
					if(!items[i].trim().equals("")){
						slb.list.add(items[i].trim());
					}
				}
			}
		}

		
	}
}

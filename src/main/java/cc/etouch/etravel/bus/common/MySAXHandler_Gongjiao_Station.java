/*
 * SAX handler that collects the name attribute of every line element, in document order, into the
 * public list, which callers read once parsing has finished.
 */
package cc.etouch.etravel.bus.common;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title:"公交站点XML接口" </p>
 * 经过站点的线路: &lt;testuser&gt;&lt;line name="..."/&gt;...&lt;/testuser&gt;
 */

class MySAXHandler_Gongjiao_Station extends DefaultHandler{

	public ArrayList<String> list=new ArrayList<String>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equals("line"))
		{
			// A line element with no name attribute adds null to the list.
			list.add(attributes.getValue("name"));
		}
	}
}

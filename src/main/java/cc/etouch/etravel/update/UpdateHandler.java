/*
 * Collects update records from an XML stream as SAX callbacks fire. startDocument resets the
 * result list, and startElement opens a new text buffer and, on an update element, a new record.
 * characters appends text to the buffer. endElement copies the buffered text into the field named
 * by the closing tag or, on a closing update tag, adds the record to the list. The list only
 * exists once a document has started, so getUpdateBean returns null before parsing.
 */
package cc.etouch.etravel.update;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateHandler extends DefaultHandler {

	//存储UpdateBean的集合
	private List<UpdateBean> ListUpdateBean;
	
	//update对象
	private UpdateBean ubean;
	//暂存字符串
	private StringBuilder sb;
	
	private String CATEGORY = "category";
	private String TYPE = "type";
	private String VERSION = "version";
	private String NAME = "name";
	private String DESCRIPTION = "description";
	private String RESOURCEURL = "resourceURL";
	private String DATE = "date";
	private String UPDATE = "update";
	
	public List<UpdateBean> getUpdateBean()
	{
		return this.ListUpdateBean;
	}
	
	//文档开始
	@Override
	public void startDocument() throws SAXException {
		
		ListUpdateBean = new ArrayList<UpdateBean>();
		
		super.startDocument();
	}
	
	/**
	 * 开始元素
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
		// Each opening tag starts an empty buffer, so a field receives only the text that follows
		// its own opening tag.
		sb = new StringBuilder();
		
		if(UPDATE.equalsIgnoreCase(localName))
		{
			ubean = new UpdateBean();			
		}
		
	}
	
	/**
	 * 结束元素
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Field tags match case-sensitively, while update matches ignoring case. Field elements
		// must sit inside an update element, because ubean is only created there.
		if(CATEGORY.equals(localName))
		{
			
			ubean.category = sb.toString();
		}
		if(TYPE.equals(localName))
		{
			
			ubean.type = sb.toString();
		}
		if(VERSION.equals(localName))
		{
			
			ubean.version = sb.toString();
		}
		if(NAME.equals(localName))
		{
			
			ubean.name = sb.toString();
		}
		if(DESCRIPTION.equals(localName))
		{
			
			ubean.description = sb.toString();
		}
		if(RESOURCEURL.equals(localName))
		{
			
			ubean.resourceURL = sb.toString();
		}
		if(DATE.equals(localName))
		{
			
			ubean.date = sb.toString();
		}
		if(UPDATE.equalsIgnoreCase(localName))
		{
			ListUpdateBean.add(ubean);			
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// A parser may split one text node over several calls, so text is appended rather than
		// assigned.
		sb.append(ch,start,length);
		
	}
	
}

/*
 * Wraps an XML string in a byte stream and runs it through a SAX parser with UpdateHandler,
 * returning the records it collected. The stream is read by the first parse call, so each instance
 * parses once.
 */
package cc.etouch.etravel.update;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UpdateSAXParser {

	private InputStream in;
	public UpdateSAXParser(String str){	
		// getBytes uses the platform default charset, which the parser then has to decode.
		this.in = new ByteArrayInputStream(str.getBytes());		
	}
	
	public List<UpdateBean> parse() throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser Parser = factory.newSAXParser();
		UpdateHandler dh = new UpdateHandler();
		Parser.parse(in, dh);
		return dh.getUpdateBean();
	}
	
}

package cc.etouch.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host setting, not app code: Android's default SAX parser factory is namespace-aware, the JDK's
 * is not. Named by -Djavax.xml.parsers.SAXParserFactory in the test and start runs, this wraps the
 * JDK's default factory with namespace awareness on, so the handlers get their localName as on a
 * device.
 */
public class NamespaceSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public NamespaceSAXParserFactory() {
		factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return factory.newSAXParser();
	}

	/**
	 * setNamespaceAware ignores its argument and isNamespaceAware always gives true here, unlike
	 * the JDK's factory, which keeps the value it is given and reports it back.
	 */
	@Override
	public void setNamespaceAware(boolean awareness) {
	}

	@Override
	public boolean isNamespaceAware() {
		return true;
	}

	@Override
	public void setValidating(boolean validating) {
		factory.setValidating(validating);
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}

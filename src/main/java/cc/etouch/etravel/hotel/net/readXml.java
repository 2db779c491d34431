/*
 * Shared interface of the SAX readers: parserXml fetches and parses a URL.
 */
package cc.etouch.etravel.hotel.net;

public interface readXml {
	public void createXml(String fileName);

	public void parserXml(String urlPath);
}

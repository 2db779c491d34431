/*
 * Contract for URL-based readers: parserXml fetches and parses the URL, createXml takes a path.
 */
package cc.etouch.etravel.flight.net;

public interface readXml {

	void createXml(String xmlPath);
	void parserXml(String urlPath);
	
}

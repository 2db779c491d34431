/*
 * Contract for city-code readers: createXml takes a path and parserXml parses an XML stream.
 */
package cc.etouch.etravel.flight.net;

import java.io.InputStream;

public interface FlightCityCode_readXml {
	void createXml(String xmlPath);
	void parserXml(InputStream content);
}

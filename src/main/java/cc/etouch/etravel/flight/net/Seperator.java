/*
 * Delimiter strings for the Flybean cache string: _1 sits between field name and value and _2
 * after each pair. They hold no regular-expression metacharacters, so String.split treats them
 * literally.
 */
package cc.etouch.etravel.flight.net;

public interface Seperator {
	
	static final String beanBridgeSeperator_1="#1FKING8#";
	static final String beanBridgeSeperator_2="#2FKING8#";
	static final String beanBridgeSeperator_3="#3FKING8#";
	static final String beanBridgeSeperator_4="#4FKING8#";
	static final String beanBridgeSeperator_5="#5FKING8#";
	static final String beanBridgeSeperator_6="#6FKING8#";

}

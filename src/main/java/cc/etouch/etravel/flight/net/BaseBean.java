/*
 * Abstract base for beans cached as strings: subclasses write their fields to a string and rebuild
 * a bean from one, keyed by interfaceId unless getCacheKey is overridden.
 */
package cc.etouch.etravel.flight.net;

public abstract class BaseBean {
	
	public String interfaceId = "-1";
	
	public String getCacheKey(){
		return interfaceId;
	};
	
	public abstract String beanToString();
	public abstract BaseBean stringToBean(String dataStringFromCacheDatabase);
	
}

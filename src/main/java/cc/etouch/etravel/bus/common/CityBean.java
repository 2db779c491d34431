/*
 * Plain record of four string fields for one city, each starting as an empty string.
 */
package cc.etouch.etravel.bus.common;

/**
 * <p>Title:"公交城市实体类" </p>
 */

public class CityBean {
	public String S_name="";
	public String S_code="";
	public String S_content="";
	public String S_dbPath="";
}

/*
 * Contract for parsing station data fetched by city code and station name.
 */
package cc.etouch.etravel.bus.common;

/**
 * <p>Title:"公交站点" </p>
 */

public interface readXml_Gongjiao_Station
{
  public void createXml(String fileName);
  public void parserXml(String Baseurl,String cityCode,String station);
}

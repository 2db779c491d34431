/*
 * Contract for parsing routes between two stations in a city, given its code.
 */
package cc.etouch.etravel.bus.common;

/**
 * <p>Title:"公交" </p>
 */

public interface readXml_Gongjiao_S_S
{
  public void createXml(String fileName);
  public void parserXml(String Baseurl,String cityCode, String startStation, String endStation);
}

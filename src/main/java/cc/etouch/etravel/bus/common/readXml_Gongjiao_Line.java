/*
 * Contract for parsing bus line data by city code and line name.
 */
package cc.etouch.etravel.bus.common;

/**
 * <p>Title:"公交线路接口" </p>
 */

public interface readXml_Gongjiao_Line
{
  public void createXml(String fileName);
  public void parserXml(String Baseurl,String cityCode,String lineName);
}

/*
 * Contract for XML helpers that take a file name and parse a stream.
 */
package cc.etouch.etravel.bus.common;

import java.io.InputStream;

public interface readXml
{
  public void createXml(String fileName);
  public void parserXml(InputStream is);
}

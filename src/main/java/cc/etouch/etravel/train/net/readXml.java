/*
 * Declares two void operations, createXml and parserXml, each taking a path string.
 */
package cc.etouch.etravel.train.net;

public interface readXml {
    public void createXml(String path);
    
    public void parserXml(String path);
}

/*
 * Downloads the update description for a key over HTTP and pulls each field out with regular
 * expressions instead of an XML parser. parserXml fills the UpdateBean made in the constructor,
 * and getResult returns that same object, so parserXml must run first. URL or network errors are
 * printed and leave the default values in place.
 */
package etouch.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateSax {

	private UpdateBean ub;
	
	public UpdateSax()
	{
		ub = new UpdateBean();
	}
	
	public void parserXml(String key)
	{
		// The key is appended as given, without URL encoding.
		String urlPath = "http://update.example/CDN_API?key="+key;
	    try {
			URL url = new URL(urlPath);
		    HttpURLConnection con = (HttpURLConnection) url.openConnection();
		    BufferedReader reader = new BufferedReader(
		            new InputStreamReader(con.getInputStream()));
		    String line = "";
		    StringBuffer sb = new StringBuffer();
		    // readLine drops line breaks, so the whole body becomes one line. This lets the
		    // patterns, whose dot does not match newlines, find tags whose content spanned several
		    // lines, but multi-line descriptions lose their breaks.
		    while ((line = reader.readLine()) != null) {
		        sb.append(line);
		    }
		    reader.close();
		    
		    Pattern p; 		    
		    Matcher m;
		    
		    p = Pattern.compile("<appname>.*?</appname>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.appname = m.group().replaceAll("<.*?>", "").trim();

		    p = Pattern.compile("<vesioncode>.*?</vesioncode>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    {
		    	String temp = m.group().replaceAll("<.*?>", "").trim();
		    	// Only digit strings are converted, so "1.2" or "-3" leave the code at 0. A number
		    	// too large for int makes Integer.valueOf throw NumberFormatException, which these
		    	// catches do not handle.
		    	if(!temp.equals("") && temp.matches("[0-9]*"))
		    		ub.vesioncode = Integer.valueOf(temp.trim());		    	
		    }
		    p = Pattern.compile("<versionname>.*?</versionname>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.versionname = m.group().replaceAll("<.*?>", "").trim();

		    p = Pattern.compile("<versiondescription>.*?</versiondescription>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.versiondescription = m.group().replaceAll("<.*?>", "").trim();

		    p = Pattern.compile("<icon>.*?</icon>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.icon = m.group().replaceAll("<.*?>", "").trim();

		    p = Pattern.compile("<image1>.*?</image1>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.image1 = m.group().replaceAll("<.*?>", "").trim();
		    
		    p = Pattern.compile("<image2>.*?</image2>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.image2 = m.group().replaceAll("<.*?>", "").trim();

		    p = Pattern.compile("<resoucreurl>.*?</resoucreurl>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.resoucreurl = m.group().replaceAll("<.*?>", "").trim();

		    p = Pattern.compile("<detail>.*?</detail>");
		    m = p.matcher(sb.toString());
		    if (m.find())
		    	ub.detail = m.group().replaceAll("<.*?>", "").trim();
		    
		    
		    
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    
	}
	
	public UpdateBean getResult()
	{
		return ub;
	}
	
}

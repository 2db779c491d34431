/*
 * Holds one update record's text fields as filled by UpdateHandler; toString joins name,
 * description and date into a three-line summary.
 */
package cc.etouch.etravel.update;

public class UpdateBean {

	public String category;
	
	public String type;
	
	public String version;
	
	public String name;
	
	public String description;
	
	public String resourceURL;
	
	public String date;

	@Override
	public String toString() {
		
		return "服务器版本:"+name+"\n更新描述:"+description+"\n更新时间:"+date;
	}

	
	
	
	
}

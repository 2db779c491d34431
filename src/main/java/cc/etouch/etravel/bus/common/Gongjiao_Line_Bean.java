/*
 * One bus line: its note and id attributes plus its station names in order.
 */
package cc.etouch.etravel.bus.common;

import java.util.ArrayList;

/**
 * <p>Title:"公交路线实体类" </p>
 */

public class Gongjiao_Line_Bean {
	public String note="";
	public ArrayList<String> list=new ArrayList<String>();
	public String id="";
}

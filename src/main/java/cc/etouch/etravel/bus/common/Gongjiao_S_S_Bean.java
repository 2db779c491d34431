/*
 * One route result: a title and a content string, both empty by default.
 */
package cc.etouch.etravel.bus.common;

/**
 * <p>Title:"公交查询实体类" </p>
 */

public class Gongjiao_S_S_Bean {
	public String title = "";
	public String content = "";
}

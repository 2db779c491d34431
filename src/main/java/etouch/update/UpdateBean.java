/*
 * Record for one app update, filled by UpdateSax; strings default to empty and the version code to
 * 0 when tags are missing.
 */
package etouch.update;

public class UpdateBean {
	
	//应用名称
	String appname = "";
	
	//应用版本名称
	String versionname = "";
	
	//应用版本描述
	String versiondescription = "";
	
	//应用icon
	String icon = "";
	
	//应用image1
	String image1="";
	
	//应用image2
	String image2="";
	
	//应用资源地址
	String resoucreurl = "";
	
	//应用详情地址
	String detail = "";
	
	//应用版本号
	int vesioncode = 0;
	
	
}

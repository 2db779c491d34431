/*
 * A province name with the cities listed under it, empty by default.
 */
package cc.etouch.etravel.bus.common;

import java.util.ArrayList;

/**
 * <p>Title:"公交城市实体类" </p>
 */

public class ProvinceBean {
	public String provinceName="";
	public ArrayList<CityBean> citylist=new ArrayList<CityBean>();
}

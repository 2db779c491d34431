/*
 * One row of the city list: a city with its code and pinyin name, or a group header row that
 * leaves isCityName false.
 */
package cc.etouch.etravel.flight.net;

public class FlightCityCode_Bean {
	public String cityName = "";
	public String pinyinName = "";
	public String cityCode = "";
	public boolean isCityName = false;
	
}

/*
 * Holds the start and end cities' names and codes, all empty by default.
 */
package cc.etouch.etravel.flight.common;

public class Flight_History_Bean {
	// 历史信息
	public String startCityName = "";
	public String endCityName = "";
	public String startCityCode = "";
	public String endCityCode = "";
}

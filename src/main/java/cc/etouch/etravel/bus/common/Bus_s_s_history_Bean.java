/*
 * Holds a start and end station pair, both empty strings by default.
 */
package cc.etouch.etravel.bus.common;

public class Bus_s_s_history_Bean {
	public String startStation="";
	public String endStation="";
}

/*
 * One fare offer for a flight, filled from attributes of the t, price and carbin elements of the
 * second query.
 */
package cc.etouch.etravel.flight.net;

public class FlightSecondQueryResult_Bean {
	public String S_flightPiaoFan = "";
	public String S_flightPiaoFanMobile = "";
	public String S_flightFlag = "";
	public String S_flightPrice = "";
	public String S_flightZhekou = "";
	public String S_flightCangxing = "";
	public String S_flightNote = "";
}

/*
 * Holds a line's id, type, two times and end stations.
 */
package cc.etouch.etravel.train.db;

public class Train_StationToStation_Bean 
{
	public String Line_Id="";
	public String Type="";
	public String startTime="";
	public String endTime="";
	public String firstStation="";
	public String lastStation="";
}

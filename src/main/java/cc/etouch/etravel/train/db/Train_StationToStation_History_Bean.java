/*
 * Holds one saved pair of start and end stations.
 */
package cc.etouch.etravel.train.db;

public class Train_StationToStation_History_Bean 
{
	public String startStation="";
	public String endStation="";
}

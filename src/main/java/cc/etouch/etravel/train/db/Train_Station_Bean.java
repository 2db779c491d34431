/*
 * Holds a line id, type and first and last station.
 */
package cc.etouch.etravel.train.db;

public class Train_Station_Bean 
{
	public String Line_Id="";
	public String Type="";
	public String FirstStation="";
	public String LastStation="";
}

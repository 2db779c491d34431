/*
 * Version name and code read from the timetable database's version table.
 */
package cc.etouch.etravel.train.db;

public class Train_version_Bean {
	public String versionname;
	public int versioncode;
	public String toString(){
		return versionname+versioncode;		
		
	}
}

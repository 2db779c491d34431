/*
 * Gathers device details on a background thread. notifyRun starts run, which reads the model, the
 * current city, the app version code and name, and the device ID, and joins them into name=value
 * pairs. Any exception in run is swallowed. getCurCity takes the last known GPS location, falls
 * back to the network provider, and reverse-geocodes it to a locality name.
 */
package cc.etouch.etravel.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;

public class Notify implements Runnable {

	private String name;
	private Context c;
	private String pkg;
	private String url;
	private String vercode;
	private String vername;
	private String local;
	private String imei;

	public Notify(Context c) {
		this.name = "Etravel";
		this.pkg = "cc.etouch.etravel";
		this.url = "http://stats.example:8080/AppStat/tongji.do?";
		this.c = c;
		// local starts empty so it is never null before run assigns the city.
		this.local="";
	}

	public void run() {
		try {
			String device = Build.MODEL;
			local = getCurCity();
			vercode = Util.getVersionCode(c) + "";
			vername = Util.getVersionName(c);
			TelephonyManager tm = (TelephonyManager) c
			.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			String data = "name=" + name + "&pkg=" + pkg + "&imei=" + imei
					+ "&vercode=" + vercode + "&vername=" + vername + "&local=" + local+"&device="+device;
		} catch (Exception e) {
		}
	}

	public void notifyRun() {
		new Thread(this).start();
	}
	
	private String getCurCity() {
        LocationManager lm;
        Location l;
        String address = "";
        try {
            lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            
            l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            
            
            // If neither provider has a location, l stays null and l.getLatitude throws, which the
            // catch turns into an empty string.
            if(l==null)
            	l=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Geocoder gc = new Geocoder(c, Locale.getDefault());
            List<Address> lstAddr = gc
                    .getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            // At most one result is requested; an empty list makes get(0) throw, and the catch
            // again returns an empty string.
            if (null != lstAddr) {
                Address addr = lstAddr.get(0);
                if (addr == null) {
                    address = "";
                } else {
                    String city = addr.getLocality();
                    // A missing locality gives an empty string rather than null.
                    address = (null == city) ? "" : city;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return address;
    }

}

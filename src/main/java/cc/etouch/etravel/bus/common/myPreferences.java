/*
 * Lazy singleton over the private "Bus" SharedPreferences file. It stores the current city name,
 * the city URL and the time of the last city-list download.
 */
package cc.etouch.etravel.bus.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Title:"公交城市选项" </p>
 */

public class myPreferences {
	private static myPreferences instance;
	private Context context;
	private String NAME = "Bus";
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	private myPreferences(Context context) {

		this.context = context;
		this.settings = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		this.editor = settings.edit();
	}

	/**
	 * The Context from the first call is kept, and contexts passed later are ignored.
	 */
	public static myPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new myPreferences(context);
		}
		return instance;
	}

	public void setNowCityName(String CityName) {
		if (settings.contains("nowCityName")) {
			editor.remove("nowCityName");
		}
		editor.putString("nowCityName", CityName);
		// commit writes synchronously before returning.
		editor.commit();

	}

	public String getNowCityName() {
		// Returns "无" when no city has been set.
		return settings.getString("nowCityName", "无");
	}

	
	
	public void setNowCityUrl(String CityUrl) {
		if (settings.contains("nowCityUrl")) {
			editor.remove("nowCityUrl");
		}
		editor.putString("nowCityUrl", CityUrl);
		editor.commit();

	}
	
	public String getNowCityUrl() {
		return settings.getString("nowCityUrl", "");
	}
	
	
	
	public void setBusCityTime(long time) {
		
		editor.putLong("BusCityTime", time);
		editor.commit();

	}
	
	public long getBusCityTime() {
		// The default is far below any current time in milliseconds, so getBusCity treats a list
		// that was never fetched as more than four hours old.
		return settings.getLong("BusCityTime", 12345L);
	}

}

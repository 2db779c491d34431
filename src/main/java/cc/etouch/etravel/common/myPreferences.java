/*
 * Wraps one private SharedPreferences file, named by NAME, behind a lazily created singleton, with
 * typed getters and setters for settings such as first start, picture loading, auto update,
 * database version data, theme and display flags. A single Editor is created once and reused; each
 * setter writes its key and commits synchronously. Each getter supplies a default when its key is
 * absent, so a fresh install reads true for most flags.
 */
package cc.etouch.etravel.common;

import android.content.Context;
import android.content.SharedPreferences;

public class myPreferences {
	private static myPreferences instance = null;
	private Context context;
	private String NAME = "Etravel";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private myPreferences(Context context){
		this.context = context;
		settings = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}
	/**
	 * Only the first context passed in is kept; later calls return that instance and ignore their
	 * argument.
	 */
	public static myPreferences getInstance(Context context){
		if(instance == null){
			instance = new myPreferences(context);
		}
		return instance;
	}
	
	public void setIsFirstStartUp(boolean isFirstStartup){
		// The removal and the new value go out in the same commit, so the key ends up holding the
		// new value either way.
		if(settings.contains("isFirstStartup")){
            editor.remove("isFirstStartup");
        }
        editor.putBoolean("isFirstStartup", isFirstStartup);
        editor.commit();
	}
	
	public boolean getIsFirstStartUp(){
		return settings.getBoolean("isFirstStartup", true);
	}
	
	public void setIsLoadPic(boolean pic){
		if(settings.contains("isLoadPic")){
            editor.remove("isLoadPic");
        }
        editor.putBoolean("isLoadPic", pic);
        editor.commit();
	}
	
	public boolean getIsLoadPic(){
		return settings.getBoolean("isLoadPic", true);
	}
	
	public void setAutoUpdate(boolean f){
		editor.putBoolean("update", f);
		editor.commit();
	}
	
	public boolean getAutoUpdate(){
		return settings.getBoolean("update", true);
	}
	
	public void setDbUpdateTime(String time){
		editor.putString("db_update_time", time);
		editor.commit();
	}
	
	public String getDbUpdateTime(){
		return settings.getString("db_update_time", "2010-07-09 10:15:42");
	}
	
	public void setDbVersionCode(int versioncode){
		editor.putInt("versioncode", versioncode);
		editor.commit();
	}
	
	public int getDbVersionCode(){
		return settings.getInt("versioncode", 1);
	}
	
	public void setDbVersionName(String versionname){
		editor.putString("versionname", versionname);
		editor.commit();
	}
	
	public String getDbVersionName(){
		return settings.getString("versionname", "1.0");
	}
	
	public void setApkinstallUrl(String installurl){
		editor.putString("installurl", installurl);
		editor.commit();
	}
	public String getApkInstallUrl(){
		return settings.getString("installurl", "http://travelhost.example/d/etravel/Etravel.apk");
	}
	
	/**
	 * Only ever writes false, so once this is called, getBootShow returns false from then on.
	 */
	public void setBootShow(){
		editor.putBoolean("bootshow", false);
		editor.commit();
	}
	
	public boolean getBootShow(){
		return settings.getBoolean("bootshow", true);
	}
	
	public void setGPShelp(boolean flag){
		editor.putBoolean("gpshelp", flag);
		editor.commit();
	}
	
	public boolean getGPShelp(){
		return settings.getBoolean("gpshelp", false);
	}
	
	public boolean getsubwayshow(){
		return settings.getBoolean("subway", true);
	}
	
	public void setsubwayshow(boolean f){
		editor.putBoolean("subway", f);
		editor.commit();
	}
	
	public void setTheme(String packagename){
		editor.putString("theme", packagename);
		editor.commit();
	}
	
	/**
	 * The default is a package name string, the same kind of value that setTheme stores.
	 */
	public String getTheme(){
		return settings.getString("theme", "cc.etouch.etravel.theme1");
	}
}

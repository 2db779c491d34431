/*
 * Process-wide holder for a preferences file that stores when the update check last ran;
 * UpdateUtils reads and writes that time through it. getInstance keeps the Context from its first
 * call.
 */
package etouch.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {

	// 数据库名称
	private static String DB_NAME = "Update.db";

	// 上下文
	private Context context;

	SharedPreferences settings;

	SharedPreferences.Editor editor;

	// 单例模式
	private static UpdatePreferences instance;

	private UpdatePreferences(Context context) {
		this.context = context;
		settings = this.context.getSharedPreferences(DB_NAME,
				Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	/**
	 * 获取单例对象
	 * 
	 * @return 单例对象
	 */
	public static UpdatePreferences getInstance(Context context) {
		// Later calls ignore their Context argument and return the first instance.
		if (instance == null)
			instance = new UpdatePreferences(context);
		return instance;
	}

	/**
	 * 存储更新时间
	 * 
	 * @param ut
	 */
	public void setUpdateTime(long ut) {
		if (settings.contains("updateTime"))
			editor.remove("updateTime");
		editor.putLong("updateTime", ut);
		editor.commit();
	}

	/**
	 * 
	 * 获取更新时间
	 * 
	 * @return ut
	 * 
	 */
	public long getUpdateTime() {

		// Gives 0 when no time was ever stored, so the first check always passes the three-hour
		// test.
		return settings.getLong("updateTime", 0);

	}

}

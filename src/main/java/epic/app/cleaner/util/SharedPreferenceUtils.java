package epic.app.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's "booster" preferences: the whitelist of packages that are never
 * killed, and the selected battery mode.
 */
public class SharedPreferenceUtils {

	/** Package names, in one string, that boosting leaves alone. */
	public static final String WHITELIST = "whitelist";

	public static final String BATERY_MODE_SELECTED_ID = "batery_mode_selected_id";

	private SharedPreferences settings;

	private SharedPreferenceUtils(Context context) {
		settings = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The system keeps one SharedPreferences per file, so each instance reads and writes the same
	 * values.
	 */
	public static SharedPreferenceUtils getInstance(Context context) {
		return new SharedPreferenceUtils(context);
	}

	public String getString(String key, String defValue) {
		return settings.getString(key, defValue);
	}

	public void setInt(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}
}

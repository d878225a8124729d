/*
 * Stores one string under the key "option" in a private preference file named "booster". Each
 * method opens the file again, and writes use commit, so they are finished on disk when the method
 * returns.
 */
package epic.app.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

	public static final String PREFS_NAME = "booster";

	public static final String PREFS_KEY = "option";

	public SharedPreference() {
		super();
	}

	public void save(Context context, String pText) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		editor.putString(PREFS_KEY, pText);

		editor.commit();
	}

	public String getValue(Context context) {
		SharedPreferences settings;
		String text;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns null if nothing has been saved, or after removeValue or clearSharedPreference.
		text = settings.getString(PREFS_KEY, null);
		return text;
	}

	public void clearSharedPreference(Context context) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		// Wipes every key in the "booster" file, not just "option"; removeValue below drops only
		// that one key.
		editor.clear();
		editor.commit();
	}

	public void removeValue(Context context) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		editor.remove(PREFS_KEY);
		editor.commit();
	}
}

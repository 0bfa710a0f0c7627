/*
 * Saves and reads string values by key in one private SharedPreferences file; save uses apply,
 * which updates the in-memory copy at once and writes to disk later.
 */
package app.prefs;

import android.content.Context;

public class PreferenceStore {

  public static final String FILE = "app_preferences";

  public static void save(String key, String value, Context context) {
    context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }

  public static String read(String key, String defaultValue, Context context) {
    return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
  }
}

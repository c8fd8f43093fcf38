/*
 * Static access to the "channel" prefs file. Each getter and putter calls ensureInit first, so the
 * file is opened from CommonEnv's context on first use. Writes use apply.
 */
package app.main.shared.feature.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.CommonEnv;

/**
 * The install channel sources' saved answers, in prefs file "channel".
 */
public class Prefs {
  public static SharedPreferences preferences;

  /**
   * Synchronized so that two threads racing on first use open the file only once.
   */
  public static synchronized void ensureInit() {
    if (preferences == null) {
      preferences = CommonEnv.getContext().getSharedPreferences("channel", Context.MODE_PRIVATE);
    }
  }

  public static String getString(String key, String defaultValue) {
    ensureInit();
    return preferences.getString(key, defaultValue);
  }

  public static long getLong(String key, long defaultValue) {
    ensureInit();
    return preferences.getLong(key, defaultValue);
  }

  public static void putString(String key, String value) {
    ensureInit();
    // apply updates the in-memory copy at once and writes to disk in the background, so a read
    // right after sees the new value.
    preferences.edit().putString(key, value).apply();
  }

  public static void putInt(String key, int value) {
    // A key stored with putInt must be read as an int; getLong on it throws ClassCastException.
    ensureInit();
    preferences.edit().putInt(key, value).apply();
  }

  public static void putLong(String key, long value) {
    ensureInit();
    preferences.edit().putLong(key, value).apply();
  }
}

package media.engine.util;

import android.content.SharedPreferences;

/** The player engine's settings file (see ApolloInitializer, which opens it at start). */
public final class LazyUtils {
    public static SharedPreferences preferences;

    public static int getInt(String key, int defaultValue) {
        return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
    }
}

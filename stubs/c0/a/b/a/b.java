// Stands for skin-support's SkinCompatResources under its obfuscated name c0.a.b.a.b (skin-support,
// not served): the app has one skin, so colors come straight from the app's resources.
package c0.a.b.a;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

public final class b {
    private b() {
    }

    /** getColor(context, id). */
    public static int c(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** getColorStateList(context, id). */
    public static ColorStateList d(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }
}

package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.common.CommonEnv

/** The app's resources, read through the application context that CommonEnv holds. */
object ResourceUtils {

    @JvmStatic
    fun getContext(): Context = CommonEnv.context

    @JvmStatic
    fun getAppContext(): Context = CommonEnv.context

    @JvmStatic
    fun appContext(): Context = CommonEnv.context

    val context: Context
        @JvmName("context") get() = CommonEnv.context

    @JvmStatic
    fun getString(@StringRes id: Int): String = getContext().getString(id)

    @JvmStatic
    fun getString(@StringRes id: Int, vararg args: Any?): String = getContext().getString(id, *args)

    @JvmStatic
    fun getStringById(@StringRes id: Int): String = getString(id)

    @JvmStatic
    fun formatString(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)

    @JvmStatic
    fun getFormattedString(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)

    @JvmStatic
    fun getStringWithArg(@StringRes id: Int, arg: Any?): String = getString(id, arg)

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(getContext(), id)

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(getContext(), id)!!

    @JvmStatic
    fun getDrawableById(@DrawableRes id: Int): Drawable = getDrawable(id)
}

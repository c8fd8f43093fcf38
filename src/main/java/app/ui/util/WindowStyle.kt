package app.ui.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window

/** Light status bar with dark icons, as the app's screens have. */
fun Window.applyWindowStyle() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarColor = Color.WHITE
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

package app.util

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.dorverel.share.transfer.R

/** Sets a page's own toolbar: its title, and a back arrow that leaves the page when asked for. */
object ToolbarHelper {
    fun setup(toolbar: Toolbar, activity: Activity, title: String, showBack: Boolean) {
        toolbar.title = title
        if (showBack) {
            toolbar.setNavigationIcon(R.mipmap.ic_back)
            toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        } else {
            toolbar.navigationIcon = null
        }
    }
}

package base.app.core.navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** The WhatsApp files page, reached from the category tiles (res/xml/nav_main.xml). */
object OtherFileNavDirections {
    fun actionGlobalOther02FileFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_other02_file_fragment)
}

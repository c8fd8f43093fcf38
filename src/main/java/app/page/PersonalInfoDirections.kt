package app.page

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From the picker to the personal-info page; isFirstReceive when it opens before a first receive. */
data class PersonalInfoDirections(val isFirstReceive: Boolean) : NavDirections {
    override fun getActionId(): Int = R.id.action_main_to_personal_info

    override fun getArguments(): Bundle = Bundle().apply { putBoolean("isFirstReceive", isFirstReceive) }
}

/*
 * Binds the category grid at the top of the recent screen. Every tile gets a throttled click that
 * logs an analytics event and asks the view model to navigate to that category's screen. Two tiles
 * are optional. The other01 tile is shown or hidden through a cached flag, so its views change
 * only when the flag flips, while the other02 tile's visibility is written on every bind. bind is
 * the only place listeners and visibility are applied, so it needs the current flags each time.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.ActionOnlyNavDirections
import androidx.recyclerview.widget.RecyclerView
import base.app.core.navigation.OtherFileNavDirections
import app.util.Analytics
import app.util.ResourceUtils
import app.player.media.util.decodeBase64Text
import com.elvino.transfer.ext.setClickListener as setThrottledClick
import com.dorverel.share.transfer.R
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import kotlinx.android.extensions.LayoutContainer
import com.elvino.transfer.R as TransferR

class CategoryGridHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView)
    , LayoutContainer {

    /**
     * Last visibility applied to the other01 tile. It starts false, so a first bind with false
     * leaves the tile's views as the layout set them.
     */
    private var isShowOther01 = false

    /**
     * Listeners go through the throttled setClickListener extension and are installed again on
     * each bind; navigation is handed to the view model rather than done here. Most tiles use a
     * fixed action id, while other02 uses the global direction from OtherFileNavDirections.
     */
    private fun initListener(vm: BaseRecentFragmentVM) {
        containerView.findViewById<ConstraintLayout>(TransferR.id.imageCl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_image", "group_recent", null)
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_image))
        }
        containerView.findViewById<ConstraintLayout>(TransferR.id.videoCl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_video", "group_recent", null)
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_video))
        }
        containerView.findViewById<ConstraintLayout>(TransferR.id.musicCl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_music", "group_recent", null)
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_music))
        }
        containerView.findViewById<ConstraintLayout>(TransferR.id.appCl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_app", "group_recent", null)
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_apk))
        }
        containerView.findViewById<ConstraintLayout>(TransferR.id.docsCl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_doc", "group_recent", null)
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_doc))
        }
        // The received tile logs two events: the classify event like the other tiles, plus a
        // group_recent / receive_record event.
        containerView.findViewById<ConstraintLayout>(TransferR.id.receivedCl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_receive_record", "group_recent", null)
            Analytics.instance.track("group_recent", "receive_record")
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_receive_record))
        }
        containerView.findViewById<ConstraintLayout>(TransferR.id.other01Cl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_other01", "group_recent", null)
            vm.navigate(ActionOnlyNavDirections(R.id.action_files_to_file_man_other01))
        }
        containerView.findViewById<ConstraintLayout>(TransferR.id.other02Cl).setThrottledClick {
            Analytics.instance.track("file_manager_classify_other02", "group_recent", null)
            vm.navigate(OtherFileNavDirections.actionGlobalOther02FileFragment())
        }
    }

    /**
     * Compares with the cached flag first, so repeated binds with the same value skip the view
     * lookups. The label is set only when the tile turns visible.
     */
    private fun updateOther01(isShowOther01: Boolean) {
        if (this.isShowOther01 != isShowOther01) {
            this.isShowOther01 = isShowOther01
            containerView.findViewById<ConstraintLayout>(TransferR.id.other01Cl).visibility = if (isShowOther01) View.VISIBLE else View.GONE
            if (isShowOther01) {
                containerView.findViewById<AppCompatTextView>(TransferR.id.other01Tv).text = other01Name
            }
        }
    }

    /**
     * Decoded from a string resource on first use and then kept for the holder's lifetime, so the
     * decode runs at most once per holder.
     */
    private val other01Name: String by lazy {
        ResourceUtils.getString(R.string.category_other01).decodeBase64Text()
    }

    /**
     * Unlike other01, no flag is cached here: visibility is written on every call, and the label
     * is refreshed whenever the tile is shown.
     */
    private fun updateWhatsApp(isShowWhatsApp: Boolean) {
        containerView.findViewById<ConstraintLayout>(TransferR.id.other02Cl).visibility = if (isShowWhatsApp) View.VISIBLE else View.GONE
        if (isShowWhatsApp) {
            containerView.findViewById<AppCompatTextView>(TransferR.id.other02Tv).text = ResourceUtils.getString(R.string.category_whatsapp)
        }
    }

    /**
     * isShowOther02 drives the tile updated by updateWhatsApp. Neither flag is read from the view
     * model, so both must be passed on every bind.
     */
    fun bind(recentFragmentVM: BaseRecentFragmentVM, isShowOther01: Boolean, isShowOther02: Boolean) {
        initListener(recentFragmentVM)
        updateOther01(isShowOther01)
        updateWhatsApp(isShowOther02)
    }

}

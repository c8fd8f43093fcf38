/*
 * Fills one list row from a UserProfile: a device logo chosen from avatarType, a retryCount badge,
 * the user name, and an online/offline indicator driven by isReady. The click listener is attached
 * once, in init, and reports the holder's current adapterPosition together with whichever profile
 * was bound last. Because holders are recycled, bind overwrites every view on each call, so no
 * value from an earlier profile is left behind.
 */
package com.elvino.transfer.wlan.adapter.holder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.ext.setClickListener
import app.image.ImageLoaderProvider
import com.elvino.transfer.listener.OnItemClickListener
import app.transfer.profile.UserProfile
import com.dorverel.share.transfer.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_wlan_user_list.view.*

class WLANUserListHolder(itemView: View, onItemClickListener: OnItemClickListener<UserProfile>? = null) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    init {
        // With no listener, no click handler is attached and the row does not react to taps.
        onItemClickListener?.let { listener ->
            itemView.setClickListener {
                // userProfile is lateinit, so this depends on bind having run before the first
                // click.
                listener.onItemClick(it, adapterPosition, userProfile)
            }
        }
    }

    // Reassigned on every bind, so a click always reports the profile now shown, not the one the
    // holder was first used for.
    private lateinit var userProfile: UserProfile

    fun bind(bean: UserProfile) {
        this.userProfile = bean
        val logoId: Int
        // Device brand code to logo
        when (bean.avatarType) {
            66 -> {
                logoId = R.mipmap.ic_device_huawei_select
            }
            67 -> {
                logoId=  R.mipmap.ic_device_xiaomi_select
            }
            68 -> {
                logoId = R.mipmap.ic_device_oppo_select
            }
            69 -> {
                logoId = R.mipmap.ic_device_vivo_select
            }
            70 -> {
                logoId = R.mipmap.ic_device_samsung_select
            }
            else -> {
                logoId = R.mipmap.ic_device_default_select
            }
        }
        ImageLoaderProvider.provide().show(containerView.deviceLogoIv, logoId)
        // For example, retryCount 3 shows a badge reading "3", while 0 hides it; INVISIBLE keeps
        // the badge's space in the layout.
        containerView.readPointTv.visibility = if (bean.retryCount > 0) View.VISIBLE else View.INVISIBLE
        // The text is set even while the badge is hidden, so it is already correct when the badge
        // reappears.
        containerView.readPointTv.text = bean.retryCount.toString()
        containerView.deviceNameTv.text = bean.username
        // isReady drives the dot, the text colour and the label together, so these three branches
        // must stay consistent.
        containerView.statePointView.background = ContextCompat.getDrawable(
            containerView.statePointView.context,
            if (bean.isReady) R.drawable.green_point_bg else R.drawable.gray_point_bg
        )
        containerView.stateNameTv.setTextColor(
            ContextCompat.getColor(
                containerView.stateNameTv.context,
                if (bean.isReady) R.color.progress_normal else R.color.color_white_alpha50
            )
        )
        containerView.stateNameTv.text = if (bean.isReady) containerView.stateNameTv.context.getString(R.string.wlan_online)
        else containerView.stateNameTv.context.getString(R.string.wlan_offline)
    }

    // Synthetic view lookups on containerView resolve within this row's itemView.
    override val containerView get() = itemView

}

package com.elvino.transfer.wlan.adapter.holder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.ext.setClickListener
import app.image.ImageLoaderProvider
import com.elvino.transfer.listener.OnItemClickListener
import com.elvino.transfer.protocol.viewmodel.UserProfile
import com.dorverel.share.transfer.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_wlan_user_list.*

class WLANUserListHolder(itemView: View, onItemClickListener: OnItemClickListener<UserProfile>? = null) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    // The click handler is attached only if a listener was given, and it reads userProfile, so a
    // click before bind throws.
    init {
        onItemClickListener?.let { listener ->
            itemView.setClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or rebound.
                listener.onItemClick(it, adapterPosition, userProfile)
            }
        }
    }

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
                // Any code not listed above, including an unset one, gets the default logo.
                logoId = R.mipmap.ic_device_default_select
            }
        }
        ImageLoaderProvider.provide().show(deviceLogoIv, logoId)
        // INVISIBLE keeps the badge's space so the row layout does not shift; zero or a negative
        // count hides it.
        readPointTv.visibility = if (bean.retryCount > 0) View.VISIBLE else View.INVISIBLE
        readPointTv.text = bean.retryCount.toString()
        deviceNameTv.text = bean.username
        // The ready flag drives the dot, the text colour and the label together, so keep the three
        // in step.
        statePointView.background = ContextCompat.getDrawable(
            statePointView.context,
            if (bean.ready) R.drawable.green_point_bg else R.drawable.gray_point_bg
        )
        stateNameTv.setTextColor(
            ContextCompat.getColor(
                stateNameTv.context,
                if (bean.ready) R.color.progress_normal else R.color.color_white_alpha50
            )
        )
        stateNameTv.text = if (bean.ready) stateNameTv.context.getString(R.string.wlan_online)
        else stateNameTv.context.getString(R.string.wlan_offline)
    }

    override val containerView get() = itemView

}

package com.dorverel.transfer.feature.player.ui.ui.adapter

import android.content.pm.ApplicationInfo
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R

/** The apps a recorded clip can be shared to, by icon and name; the entry without a package is "more". */
class ShareAppAdapter(apps: List<ApplicationInfo>) : BaseQuickAdapter<ApplicationInfo, BaseViewHolder>(R.layout.adapter_share_app, apps) {

    override fun convert(helper: BaseViewHolder, item: ApplicationInfo) {
        val packageManager = mContext.packageManager
        if (item.packageName == null) {
            helper.setText(R.id.tvName, mContext.getString(R.string.video_share_more))
            helper.getView<ImageView>(R.id.ivIcon).setImageResource(R.drawable.base_icon_image)
        } else {
            helper.setText(R.id.tvName, item.loadLabel(packageManager))
            helper.getView<ImageView>(R.id.ivIcon).setImageDrawable(item.loadIcon(packageManager))
        }
    }
}

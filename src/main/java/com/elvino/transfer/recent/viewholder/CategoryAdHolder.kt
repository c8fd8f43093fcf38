/*
 * A RecyclerView row that shows a native ad. The constructor attaches an action listener to the
 * row's NativeAdView, and bind stores the wrapper and has it render itself into that same view.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.R
import com.dorverel.transfer.feature.ad.mediator.publish.NativeAdView
import com.elvino.transfer.listener.OnItemClickListener
import app.ad.core.model.NativeAdWrapper
import kotlinx.android.extensions.LayoutContainer

class CategoryAdHolder (override val containerView: View, listener: OnItemClickListener<NativeAdWrapper>?=null) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Only bind assigns this, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iNativeAd: NativeAdWrapper
    init {
        val nativeAdView= containerView.findViewById<NativeAdView>(R.id.nativeAdView)
        // The anonymous listener overrides nothing, so it relies on the interface's default method
        // bodies.
        nativeAdView.setOnAdActionListener(object :NativeAdView.OnAdActionListener{})
    }

    fun bind(bean: NativeAdWrapper) {
        iNativeAd = bean
        val nativeAdView= containerView.findViewById<NativeAdView>(R.id.nativeAdView)
        bean.bindTo(nativeAdView.context,containerView.findViewById<NativeAdView>(R.id.nativeAdView))
    }

    companion object{
        const val NATIVE_AD_CATEGORY = "native_ad_category"
    }
}

package app.ad.core.model

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dorverel.transfer.feature.ad.mediator.publish.NativeAdView

/** A filled native ad, ready to be shown in a [NativeAdView]: the network's ad view is its response. */
class NativeAdWrapper(val item: AdItem) {

    fun bindTo(context: Context, adView: NativeAdView) {
        val view = item.response as? View ?: return
        if (view.parent === adView) return
        (view.parent as? ViewGroup)?.removeView(view)
        adView.removeAllViews()
        adView.addView(view)
    }
}

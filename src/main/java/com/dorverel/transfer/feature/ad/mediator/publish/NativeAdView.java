/*
 * FrameLayout subclass that adds no layout or drawing of its own. Each of its three standard view
 * constructors passes straight through to FrameLayout, so it can be inflated from XML or built in
 * code.
 */
package com.dorverel.transfer.feature.ad.mediator.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnAdActionListener {
    }

    public void setOnAdActionListener(OnAdActionListener onAdActionListener) {
    }
}

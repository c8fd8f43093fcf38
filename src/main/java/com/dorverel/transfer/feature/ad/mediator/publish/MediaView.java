/*
 * FrameLayout for an ad's media content that reads two XML attributes, a corner radius and a
 * maximum height. It stores the radius and exposes it through a getter, and it uses the maximum
 * height in onMeasure to limit the height handed to FrameLayout. A value of -1 or any value of 0
 * or below means no limit.
 */
package com.dorverel.transfer.feature.ad.mediator.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorverel.transfer.feature.ad.mediator.R$styleable;

public class MediaView extends FrameLayout {
    public int cornerRadius = 0;
    public int maxHeight = -1;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from the XML attrs first and then from the default style attribute. Where
        // neither sets a value, the field initializers stay in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R$styleable.MediaView, defStyleAttr, 0);
        cornerRadius = typedArray.getDimensionPixelSize(R$styleable.MediaView_cornerRadius, cornerRadius);
        maxHeight = typedArray.getDimensionPixelOffset(R$styleable.MediaView_maxHeight, maxHeight);
        // The TypedArray goes back to the framework pool and must not be read after this.
        typedArray.recycle();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    // Caps the measured height at maxHeight when one is set
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With size 800 and maxHeight 500, the new spec is 500 in the same mode. With size
            // 300, h stays 300, so a smaller parent limit is never raised.
            int h = size > maxHeight ? maxHeight : size;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, mode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

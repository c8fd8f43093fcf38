package com.dorverel.transfer.feature.feedback.widget

import android.content.Context
import android.util.AttributeSet
import skin.support.widget.SkinCompatImageView

/**
 * Description:支持换肤的ImageView
 * @Filename:  FeedbackImageView
 */
class FeedbackImageView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkinCompatImageView(context, attrs, defStyleAttr)

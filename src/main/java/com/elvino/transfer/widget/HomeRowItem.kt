/*
 * Inflates a fixed row layout into itself and fills its icon, title and content views from the
 * homeRowItem XML attributes. Values are read by position: 1 gives the drawable, 2 the title and 0
 * the content, so these indexes must keep matching the styleable's order.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorverel.share.transfer.R
import com.elvino.transfer.R.styleable

class HomeRowItem : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val root = View.inflate(context, R.layout.layout_home_popular_content, this)
        val styledAttributes =
            context.theme.obtainStyledAttributes(attrs, styleable.homeRowItem, 0, 0)

        try {
            val icon = styledAttributes.getDrawable(1)
            val title = styledAttributes.getString(2)
            val content = styledAttributes.getString(0)

            val iconIv = root.findViewById<ImageView>(R.id.iconIv)
            val titleTv = root.findViewById<TextView>(R.id.titleTv)
            val contentTv = root.findViewById<TextView>(R.id.contentTv)

            iconIv.setImageDrawable(icon)
            titleTv.text = title
            contentTv.text = content

        } finally {
            // Done in finally so the typed array is returned even if a view lookup throws.
            styledAttributes.recycle()
        }

    }
}

/*
 * Sizes a dialog's window in onStart, once the window exists; subclasses override getWidth or
 * getHeight, which default to full width and content height.
 */
package com.elvino.transfer.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** A dialog sized by getWidth() and getHeight(). */
open class BaseDialogFragment : DialogFragment() {

    open fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Transparent, so only the inflated layout is drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(getWidth(), getHeight())
        }
    }
}

/*
 * Builds a one-button dialog. newInstance resolves three string resources through
 * CommonEnv.context and stores them in fields with the handler and two style flags. onCreateView
 * then inflates the two-button dialog_custom layout, hides its negative button and applies the
 * flags. Plain fields start empty again when the fragment is recreated, so a dialog without a
 * handler dismisses itself at once.
 */
package com.elvino.transfer.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.common.CommonEnv
import com.dorverel.share.transfer.R

/** A dialog with one button, such as a permission explanation. */
class SinglePositiveDialog : DialogFragment() {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var onPositive: ((SinglePositiveDialog) -> Unit)? = null
    private var smallMessage = false
    private var boldPositive = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (onPositive == null) {
            dismissAllowingStateLoss()
            return null
        }
        val view = inflater.inflate(R.layout.dialog_custom, container, false)
        view.findViewById<TextView>(R.id.dialogTitleTv).text = title
        view.findViewById<TextView>(R.id.dialogContentTv).apply {
            text = message
            // 12sp replaces the layout's message size only when subSubTextIsSmall was passed.
            if (smallMessage) setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        view.findViewById<View>(R.id.dialogNegativeTv).visibility = View.GONE
        view.findViewById<TextView>(R.id.dialogPositiveTv).apply {
            text = positiveText
            if (boldPositive) typeface = Typeface.DEFAULT_BOLD
            // Unlike CustomDialog, the click does not dismiss; the handler must close the dialog
            // itself.
            setOnClickListener { onPositive?.invoke(this@SinglePositiveDialog) }
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(
            titleRes: Int, contentRes: Int, positiveRes: Int, onPositive: (SinglePositiveDialog) -> Unit,
            cancelable: Boolean = true, subSubTextIsSmall: Boolean = false,
            applyEmphasizedFontForPositive: Boolean = false
        ): SinglePositiveDialog = SinglePositiveDialog().apply {
            title = CommonEnv.context.getText(titleRes)
            message = CommonEnv.context.getText(contentRes)
            positiveText = CommonEnv.context.getText(positiveRes)
            this.onPositive = onPositive
            // With cancelable false, Back and outside taps do nothing, so the button's handler is
            // the only way out.
            isCancelable = cancelable
            smallMessage = subSubTextIsSmall
            boldPositive = applyEmphasizedFontForPositive
        }
    }
}

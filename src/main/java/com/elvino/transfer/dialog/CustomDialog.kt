/*
 * Builds a two-button confirm dialog from plain fields that one of the companion factories sets
 * before showing it; onCreateView then inflates dialog_custom and wires each button to its
 * handler. Handlers live only in these fields, so onCreateView dismisses a dialog that has
 * neither, as after recreation. Each click runs its handler first and closes the dialog after it.
 * A cancel by Back or an outside tap runs only the separate onCancel listener.
 */
package com.elvino.transfer.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dorverel.share.transfer.R

/**
 * A confirm dialog: title, message and two buttons. Either button runs its handler, then the
 * dialog closes.
 */
class CustomDialog : DialogFragment() {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var onPositive: ((CustomDialog) -> Unit)? = null
    private var onNegative: ((CustomDialog) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Handlers are not kept across recreation, so a restored dialog has nothing to run.
        if (onPositive == null && onNegative == null) {
            // Returning null gives no content view while the dismissal is queued; the state-loss
            // variant lets it run even after the host's state has been saved.
            dismissAllowingStateLoss()
            return null
        }
        val view = inflater.inflate(R.layout.dialog_custom, container, false)
        view.findViewById<TextView>(R.id.dialogTitleTv).text = title
        view.findViewById<TextView>(R.id.dialogContentTv).text = message
        bindButton(view.findViewById(R.id.dialogPositiveTv), positiveText, onPositive)
        bindButton(view.findViewById(R.id.dialogNegativeTv), negativeText, onNegative)
        return view
    }

    private fun bindButton(button: TextView, text: CharSequence?, handler: ((CustomDialog) -> Unit)?) {
        button.text = text
        button.setOnClickListener {
            // The handler receives this dialog; the isAdded check skips a second dismissal when
            // the handler has already removed it.
            handler?.invoke(this)
            if (isAdded) dismissAllowingStateLoss()
        }
    }

    /**
     * Only a real cancel (Back, or an outside tap while cancelable) arrives here; the buttons
     * dismiss without cancelling, so onCancel never runs for them.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel?.invoke()
    }

    companion object {

        @JvmStatic
        fun newInstance(
            titleResId: Int, messageResId: Int, confirmButtonText: Int, cancelButtonText: Int,
            onConfirmClickListener: (CustomDialog) -> Unit, onCancelClickListener: (CustomDialog) -> Unit
        ): CustomDialog = CustomDialog().apply {
            title = resText(titleResId)
            message = resText(messageResId)
            positiveText = resText(confirmButtonText)
            negativeText = resText(cancelButtonText)
            onPositive = onConfirmClickListener
            onNegative = onCancelClickListener
        }

        /**
         * Adapts View.OnClickListener callers: each listener is called with the dialog's root
         * view, and a null listener makes its button only close the dialog.
         */
        @JvmStatic
        fun create(
            titleRes: Int, contentRes: Int, positiveRes: Int, negativeRes: Int,
            onPositive: View.OnClickListener?, onNegative: View.OnClickListener?
        ): CustomDialog = newInstance(
            titleRes, contentRes, positiveRes, negativeRes,
            { onPositive?.onClick(it.view) }, { onNegative?.onClick(it.view) }
        )

        /** Shows the dialog over the fragment with the given texts. */
        @JvmStatic
        @JvmOverloads
        fun show(
            fragment: Fragment, title: CharSequence?, content: CharSequence?, positive: CharSequence?,
            negative: CharSequence?, onPositive: View.OnClickListener?, onNegative: View.OnClickListener? = null,
            cancelable: Boolean = true
        ): CustomDialog {
            val dialog = CustomDialog()
            dialog.title = title
            dialog.message = content
            dialog.positiveText = positive
            dialog.negativeText = negative
            dialog.onPositive = { onPositive?.onClick(it.view) }
            dialog.onNegative = { onNegative?.onClick(it.view) }
            dialog.isCancelable = cancelable
            // Shown through the fragment's child manager, so the dialog is tied to that fragment's
            // lifecycle.
            dialog.show(fragment.childFragmentManager, "CustomDialog")
            return dialog
        }

        /**
         * Resolves from CommonEnv.context at creation time; id 0 means no text, leaving that
         * TextView empty.
         */
        private fun resText(resId: Int): CharSequence? =
            if (resId == 0) null else app.common.CommonEnv.context.getText(resId)
    }
}

/*
 * On click, runs the retry callback first and only then dismisses the snackbar holding the button.
 */
package app.subtitle.dialog

import android.view.View
import com.google.android.material.snackbar.Snackbar

class SearchAgainListener(
    private val onRetry: () -> Any?,
    private val snackbar: Snackbar
) : View.OnClickListener {

    override fun onClick(v: View) {
        onRetry()
        snackbar.dismiss()
    }
}

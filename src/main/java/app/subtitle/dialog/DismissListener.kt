/*
 * Click handler that dismisses its snackbar, whichever view was clicked.
 */
package app.subtitle.dialog

import android.view.View
import com.google.android.material.snackbar.Snackbar

class DismissListener(private val snackbar: Snackbar) : View.OnClickListener {

    override fun onClick(v: View) {
        snackbar.dismiss()
    }
}

/*
 * Same toast as run14. The CoroutineScope receiver only limits where it can be called.
 */
package app.transfer.receive

import android.widget.Toast
import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.run6() {
    Toast.makeText(
            ResourceUtils.appContext(),
            R.string.text_self_space_not_enough,
            0
    ).show()
}

/*
 * Stateless click listener whose handler does nothing.
 */
package com.elvino.transfer.transfer

import android.view.View

object NoOpClickListener: View.OnClickListener {
    override fun onClick(v: View?) {

    }
}

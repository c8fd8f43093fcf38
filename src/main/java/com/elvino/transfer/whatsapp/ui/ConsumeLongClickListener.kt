/*
 * Returns true for every long press, marking it handled so nothing further reacts.
 */
package com.elvino.transfer.whatsapp.ui

import android.view.View

class ConsumeLongClickListener : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean = true
}

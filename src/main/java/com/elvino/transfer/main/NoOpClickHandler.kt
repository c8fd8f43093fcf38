package com.elvino.transfer.main

import android.view.View

/**
 * Click handler that ignores every click, used to disable a view.
 */
internal object NoOpClickHandler : (View) -> Unit {
    override fun invoke(p1: View) {
        // Do nothing
    }
}

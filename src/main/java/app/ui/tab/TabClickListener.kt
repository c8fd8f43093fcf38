/*
 * Selects a fixed tab on click. Each listener holds one layout, index and item view, passes them
 * to TabLayoutFrameLayout.selectTab, and ignores the clicked view.
 */
package app.ui.tab

import android.view.View
import com.elvino.transfer.widget.TabLayoutFrameLayout

class TabClickListener(private val layout: TabLayoutFrameLayout, private val currentIndex: Int, private val currentItemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        TabLayoutFrameLayout.selectTab(this.layout, this.currentIndex, this.currentItemView)
    }
}

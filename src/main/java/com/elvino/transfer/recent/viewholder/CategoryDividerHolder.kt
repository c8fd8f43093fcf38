/*
 * A RecyclerView row holder with no binding logic, showing its inflated view unchanged.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class CategoryDividerHolder (override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

}

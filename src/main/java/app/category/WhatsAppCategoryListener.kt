/*
 * Adapts the recent-data load callback so that each finished load makes the handler's fragment
 * check again whether its list is empty.
 */
package app.category

import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.whatsapp.ui.CategoryWhatsAppFragment

class WhatsAppCategoryListener(private val handler: CategoryWhatsAppFragment.WhatsAppCategoryFragmentHandler) : BaseRecentFragmentVM.LoadCallback {
    override fun onDataLoad() {
        handler.fragment.checkListEmpty()
    }

}

package app.permission

import android.widget.TextView
import app.util.AppHelper
import com.elvino.transfer.R
import com.elvino.transfer.dialog.SdcardDialog

class LocationPathUpdater(private val owner: SelectionViewModelHolder) : (SdcardDialog) -> Unit {
    override fun invoke(dialog: SdcardDialog) {
        // Skip the update if the fragment's view is already gone when the dialog calls back.
        val tv = owner.fragment.view?.findViewById<TextView>(R.id.locationPathTv) ?: return
        tv.text = AppHelper.getDisplaySavePath()
    }
}

/*
 * Turns every selection change from a MultiSelector of MediaFile items into a "_select_changed"
 * event on the held view model. The index and the changed list are ignored.
 */
package app.category

import app.select.MultiSelector
import com.elvino.transfer.model.MediaFile

class MediaSelectionListener(private val viewModel: SelectionViewModelHolder) : MultiSelector.OnSelectChangedListener<MediaFile> {
    override fun onSelectChanged(index: Int, changedList: List<MediaFile>) {
        viewModel.viewModel.fireEvent("_select_changed")
    }

}

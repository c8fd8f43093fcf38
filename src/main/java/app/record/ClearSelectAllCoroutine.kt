/*
 * Runs the fragment's removeAllData, switches the view model's updating flag off only for the
 * "updateDbing" action, and redraws the adapter in both cases when one exists.
 */
package app.record

import com.elvino.transfer.record.ReceiveRecordAllFragment
import e.l.a.e.d.l.t.b

class ClearSelectAllCoroutine(
    private val owner: ReceiveRecordAllFragment.ClearSelectAllObserver,
    private val action: String
) {
    suspend fun clearSelectAll() {
        owner.fragment.removeAllData()
        if ("updateDbing" == action) {
            owner.fragment.receiveRecordViewModel.isUpdatDbing().value = false
            // The adapter may be null, and then the redraw is skipped.
            if (owner.fragment.adapter != null) {
                owner.fragment.adapter!!.notifyDataSetChanged()
            }
        } else {
            if (owner.fragment.adapter != null) {
                owner.fragment.adapter!!.notifyDataSetChanged()
            }
        }
        b.b("HideProgress").a("hide progress")
    }
}

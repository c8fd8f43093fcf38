/*
 * Runs the fragment's selectAllData, then redraws the adapter if one is attached, skipping the
 * redraw when it is null.
 */
package app.record

import com.elvino.transfer.record.ReceiveRecordAllFragment
import e.l.a.e.d.l.t.b

class SelectAllCoroutine(private val owner: ReceiveRecordAllFragment.SelectAllObserver) {
    suspend fun selectAll() {
        owner.fragment.selectAllData()
        if (owner.fragment.adapter != null) {
            owner.fragment.adapter!!.notifyDataSetChanged()
        }
        b.b("HideProgress").a("hide progress")
    }
}

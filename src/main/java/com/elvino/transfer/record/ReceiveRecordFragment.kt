/*
 * Hosts the received-records page: a child ReceiveRecordAllFragment in recordContainerFl holds the
 * list, while this fragment owns the bar, the edit mode flag and deletion. Edit mode changes only
 * through enterEditMode. It swaps the bar buttons, posts "exitEdit" under EVENT_CLEAR_SELECT_ALL
 * when leaving edit mode, and redraws the child's list. Select all posts under EVENT_SELECT_ALL
 * and shows the progress bar until the "HideProgress" key hides it. Delete copies the child's
 * selection, removes those records off the main thread, then leaves edit mode and posts
 * "updateDbing".
 */
package com.elvino.transfer.record

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.record.InitLiveDataCoroutine
import app.record.ReceiveRecordToHelpDirections
import app.record.ReceiveRecordToPermissionDirections
import app.record.ReceivedItem
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import e.l.a.e.d.l.t.b
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The received files (Home's and Recent's received entries, the transfer finish page's "View now"):
 * the list of all records in a child page, an edit mode to select and delete records, and, when
 * nothing was received, a way to start receiving.
 */
class ReceiveRecordFragment : BaseFragment(R.layout.frag_receive_record) {

    val receiveRecordViewModel by lazy { ViewModelProvider(this)[ReceiveRecordViewModel::class.java] }
    var hasLoadAd = false
    var isEditMode = false
        private set

    override fun getNavigateId() = R.id.receiveRecordFragment

    override fun pageName() = "receive_record"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fragment manager restores the child itself, so adding one only when
        // the container is empty avoids two stacked lists; commitNow makes the child findable at
        // once through allFragment.
        if (childFragmentManager.findFragmentById(R.id.recordContainerFl) == null) {
            childFragmentManager.beginTransaction().add(R.id.recordContainerFl, ReceiveRecordAllFragment()).commitNow()
        }
        view.findViewById<View>(R.id.barBackIv).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.barEditIv).setOnClickListener { enterEditMode(true) }
        view.findViewById<View>(R.id.barClearIv).setOnClickListener { enterEditMode(false) }
        view.findViewById<View>(R.id.selectAllIv).setOnClickListener {
            view.findViewById<View>(R.id.progressPb).visibility = View.VISIBLE
            b.b(ReceiveRecordAllFragment.EVENT_SELECT_ALL).a(true)
        }
        view.findViewById<View>(R.id.deleteTv).setOnClickListener { deleteSelected() }
        view.findViewById<View>(R.id.helpIv).setOnClickListener { navigate(ReceiveRecordToHelpDirections(true, pageName())) }
        view.findViewById<View>(R.id.receiveNowTv).setOnClickListener {
            navigate(ReceiveRecordToPermissionDirections("TYPE_RECEIVE", "STATE_NORMAL"))
        }
        b.b("HideProgress").a(viewLifecycleOwner) { view.findViewById<View>(R.id.progressPb).visibility = View.GONE }
        receiveRecordViewModel.receivedLiveData.observe(viewLifecycleOwner, RecordListObserver(this))
    }

    private fun enterEditMode(editMode: Boolean) {
        isEditMode = editMode
        requireView().findViewById<View>(R.id.barEditIv).visibility = if (editMode) View.GONE else View.VISIBLE
        for (id in listOf(R.id.selectAllIv, R.id.barClearIv, R.id.deleteTv)) {
            requireView().findViewById<View>(id).visibility = if (editMode) View.VISIBLE else View.GONE
        }
        // Posted only when leaving, so entering edit mode keeps any selection that already exists.
        if (!editMode) b.b(ReceiveRecordAllFragment.EVENT_CLEAR_SELECT_ALL).a("exitEdit")
        // Rows read isEditMode when bound, so the whole list is redrawn to show or hide every box.
        allFragment().adapter?.notifyDataSetChanged()
    }

    private fun allFragment() = childFragmentManager.findFragmentById(R.id.recordContainerFl) as ReceiveRecordAllFragment

    private fun deleteSelected() {
        // The selection is copied before the coroutine starts, so later taps cannot change what
        // gets deleted; with nothing selected nothing happens, not even the progress bar.
        val selected = allFragment().selectedData.toList()
        if (selected.isEmpty()) return
        receiveRecordViewModel.isUpdatDbing().value = true
        requireView().findViewById<View>(R.id.progressPb).visibility = View.VISIBLE
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { receiveRecordViewModel.deleteRecords(selected) }
            // The view may be gone by the time the delete finishes, and enterEditMode calls
            // requireView, so in that case only the flag is reset.
            if (view != null) enterEditMode(false) else isEditMode = false
            b.b(ReceiveRecordAllFragment.EVENT_CLEAR_SELECT_ALL).a("updateDbing")
        }
    }

    fun showEmptyLayout(show: Boolean) {
        requireView().findViewById<View>(R.id.emptyCl).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.recordContainerFl).visibility = if (show) View.GONE else View.VISIBLE
    }

    /** How many of the records' files are gone from storage. */
    fun getNotExistFilesCount(items: List<ReceivedItem>) = items.count { !it.file.exists() }

    override fun onBackPressed() {
        // In edit mode the first back press only leaves edit mode; a second one leaves the page.
        if (isEditMode) enterEditMode(false) else super.onBackPressed()
    }

    class RecordListObserver(val fragment: ReceiveRecordFragment) : Observer<List<ReceivedItem>> {
        override fun onChanged(value: List<ReceivedItem>) {
            fragment.lifecycleScope.launch { InitLiveDataCoroutine(this@RecordListObserver, value).initLiveData() }
        }
    }
}

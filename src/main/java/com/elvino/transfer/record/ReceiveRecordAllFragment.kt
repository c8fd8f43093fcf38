/*
 * Shows the received records from ReceiveRecordViewModel, which is taken from the parent
 * fragment's scope, so it is the same instance that ReceiveRecordFragment observes. Each change of
 * the records replaces data with the items whose files still exist and redraws the whole list.
 * Selection lives in selectedData. Rows read the parent's isEditMode on every bind, so the parent
 * redraws this adapter whenever the mode changes. Two observers are registered under
 * EVENT_SELECT_ALL and EVENT_CLEAR_SELECT_ALL, the same keys ReceiveRecordFragment posts under,
 * and each passes its work to a coroutine on this fragment's lifecycle scope.
 */
package com.elvino.transfer.record

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.record.ClearSelectAllCoroutine
import app.record.ReceivedItem
import app.record.SelectAllCoroutine
import app.util.FileOpener
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import e.l.a.e.d.l.t.b
import kotlinx.coroutines.launch

/**
 * The records screen's list of all received files whose file is still there. In edit mode a tap
 * selects a row; otherwise it opens the file. Select all and clear come from the records screen's
 * bar through the event bus.
 */
class ReceiveRecordAllFragment : BaseFragment(R.layout.frag_receive_record_all) {

    /**
     * requireParentFragment makes the ViewModel shared with ReceiveRecordFragment; it throws if
     * this fragment is not hosted inside another fragment.
     */
    val receiveRecordViewModel by lazy { ViewModelProvider(requireParentFragment())[ReceiveRecordViewModel::class.java] }
    var adapter: RecordAdapter? = null
    private val data = mutableListOf<ReceivedItem>()
    /**
     * A set, so selecting all twice, or selecting a row that is already selected, keeps one entry
     * per item.
     */
    val selectedData = mutableSetOf<ReceivedItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disableOnBackPressed()
        adapter = RecordAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        receiveRecordViewModel.receivedLiveData.observe(viewLifecycleOwner) { items ->
            data.clear()
            // Records whose files were removed are dropped here, so they can be neither shown nor
            // selected; the parent's getNotExistFilesCount counts these same files.
            data.addAll(items.filter { it.file.exists() })
            adapter?.notifyDataSetChanged()
        }
        b.b(EVENT_SELECT_ALL).a(viewLifecycleOwner, SelectAllObserver(this))
        b.a(EVENT_CLEAR_SELECT_ALL, String::class.java).a(viewLifecycleOwner, ClearSelectAllObserver(this))
    }

    fun selectAllData() {
        // Adds only the rows being shown, since data already leaves out missing files.
        selectedData.addAll(data)
    }

    fun removeAllData() {
        selectedData.clear()
    }

    /**
     * The cast requires the parent to be ReceiveRecordFragment; any other parent throws
     * ClassCastException on the first bind.
     */
    private val isEditMode get() = (parentFragment as ReceiveRecordFragment).isEditMode

    class SelectAllObserver(val fragment: ReceiveRecordAllFragment) : Observer<Any> {
        override fun onChanged(value: Any) {
            fragment.lifecycleScope.launch { SelectAllCoroutine(this@SelectAllObserver).selectAll() }
        }
    }

    /** The value says why the selection is cleared: "updateDbing" after the selected records were deleted. */
    class ClearSelectAllObserver(val fragment: ReceiveRecordAllFragment) : Observer<String> {
        override fun onChanged(value: String) {
            fragment.lifecycleScope.launch { ClearSelectAllCoroutine(this@ClearSelectAllObserver, value).clearSelectAll() }
        }
    }

    inner class RecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_receive_record, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = data[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.nameTv).text = item.file.name
            view.findViewById<TextView>(R.id.sizeTv).text = Formatter.formatFileSize(view.context, item.transferObject.fileSize)
            val selectIv = view.findViewById<ImageView>(R.id.selectIv)
            selectIv.visibility = if (isEditMode) View.VISIBLE else View.GONE
            selectIv.setImageResource(if (item in selectedData) R.mipmap.ic_box_selected else R.mipmap.ic_box_select)
            view.setOnClickListener {
                if (!isEditMode) {
                    FileOpener.open(view.context, item.file)
                } else {
                    // remove returns false when the item was not selected, so this one line both
                    // unselects a selected row and selects an unselected one.
                    if (!selectedData.remove(item)) selectedData.add(item)
                    // adapterPosition is read at click time, because the position the row was
                    // bound at may be stale after the list changes.
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }
    }

    companion object {
        const val EVENT_SELECT_ALL = "SelectAll"
        const val EVENT_CLEAR_SELECT_ALL = "ClearSelectAll"
    }
}

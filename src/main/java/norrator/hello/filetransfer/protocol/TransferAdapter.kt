/*
 * Flattens a list of ViewItemGroup objects into one list of rows and shows them in a RecyclerView,
 * choosing a sender or receiver layout for each row. notifyDataChanged rebuilds viewItems and
 * appends an EmptyViewItem, and getItemCount adds one more slot past that, so the list always ends
 * in two spacer rows. getItemViewType maps each row to a type code, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder casts the row at the same position back to
 * its concrete class. These three methods must agree on every pairing, or the casts in binding
 * throw.
 */
package norrator.hello.filetransfer.protocol

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.elvino.transfer.transfer.holder.ReceiverBottomItemHolder
import com.elvino.transfer.transfer.holder.ReceiverImageLayoutItemHolder
import com.elvino.transfer.transfer.holder.ReceiverMainTitleItemHolder
import com.elvino.transfer.transfer.holder.ReceiverSubTitleItemHolder
import com.elvino.transfer.transfer.holder.ReceiverTransferObjectItemHolder
import com.elvino.transfer.transfer.holder.SenderBottomItemHolder
import com.elvino.transfer.transfer.holder.SenderImageLayoutItemHolder
import com.elvino.transfer.transfer.holder.SenderMainTitleItemHolder
import com.elvino.transfer.transfer.holder.SenderSubTitleItemHolder
import com.elvino.transfer.transfer.holder.SenderTransferObjectItemHolder
import com.elvino.transfer.base.SpaceHolder
import com.dorverel.share.transfer.R

import app.transfer.BaseViewItem
import app.transfer.BottomViewItem
import app.transfer.EmptyViewItem
import app.transfer.ImageLayoutItem
import app.transfer.MainTitleItem
import app.transfer.NoticeViewItem
import app.transfer.SubTitleItem
import app.transfer.TransferObjectItem
import app.transfer.ViewItemGroup

class TransferAdapter(
    var fragment: Fragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type codes returned by getItemViewType and matched in onCreateViewHolder; they must stay
     * distinct, and a code that onCreateViewHolder does not recognise falls through to a spacer.
     */
    val TYPE_RECEIVER_TRANSFER_TASK = 0x1

    val TYPE_NOTICE = 0x2

    val TYPE_SENDER_MAIN_TITLE = 0x3

    val TYPE_SENDER_SUB_TITLE = 0x4

    val TYPE_SENDER_TRANSFER_OBJECT = 0x5

    val TYPE_SENDER_IMAGE_OBJECT = 0x6

    val TYPE_SENDER_BOTTOM_ITEM = 0x7

    val TYPE_RECEIVER_MAIN_TITLE = 0x8

    val TYPE_RECEIVER_SUB_TITLE = 0x9

    val TYPE_RECEIVER_TRANSFER_OBJECT = 0xA

    val TYPE_RECEIVER_IMAGE_OBJECT = 0xB

    val TYPE_RECEIVER_BOTTOM_ITEM = 0xC

    /**
     * Used both for the slot past the end of viewItems and for EmptyViewItem rows.
     */
    val TYPE_SPACE = 0xD

    var TYPE_SENDER_TRANSFER_TASK = 0x0
        private set


    /**
     * The last group list accepted; notifyDataChanged only compares its size against the next one.
     */
    var transferItemList: List<ViewItemGroup>? = null

    /**
     * Flattened rows in display order; every adapter position below viewItems.size indexes
     * straight into this list.
     */
    val viewItems = mutableListOf<BaseViewItem>()

    /**
     * With a previous list of the same group count and isAlwaysUpdate false, the existing rows are
     * only redrawn and the new list is not stored; for example, going from 3 groups to 3 groups
     * keeps the old rows, while 3 to 4, or passing isAlwaysUpdate true, rebuilds them.
     */
    fun notifyDataChanged(transferItemList: List<ViewItemGroup>, isAlwaysUpdate: Boolean = false) {
        if (this.transferItemList != null &&
            this.transferItemList!!.size == transferItemList.size && isAlwaysUpdate.not()) {
            notifyDataSetChanged()
            return
        }
        this.transferItemList = transferItemList
        // Clearing first keeps rows from an earlier call from being duplicated when the groups are
        // appended again.
        viewItems.clear()
        transferItemList.forEach {
            viewItems.addAll(it.viewItemList)
        }
        // The trailing EmptyViewItem is rendered as a spacer by getItemViewType.
        viewItems.add(EmptyViewItem())
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the last NoticeViewItem if there is one; otherwise the index of the
     * last MainTitleItem plus 2; otherwise 0. For example, with no notice and the last main title
     * at index 5, the result is 7.
     */
    fun getLastTitlePosition(): Int {
        val notice = viewItems.filterIsInstance<NoticeViewItem>().lastOrNull()
        return notice?.let {
            viewItems.indexOf(it)
        } ?: run {
            val title = viewItems.filterIsInstance<MainTitleItem>().lastOrNull()
            title?.let {
                viewItems.indexOf(it) + 2
            } ?: kotlin.run {
                0
            }
        }
    }


    override fun getItemCount(): Int {
        // The extra slot has no view item behind it. For example, 4 rows plus the EmptyViewItem
        // make 5 entries and a count of 6, and positions 4 and 5 both map to spacers.
        return viewItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Guards the extra slot from getItemCount so that viewItems is never indexed past its end.
        if(position >= viewItems.size) {
            return TYPE_SPACE
        }
        val viewItem = viewItems[position]
        // Each row kind picks one of two layouts from its isSender flag.
        if(viewItem is MainTitleItem) {
            return if(viewItem.isSender) TYPE_SENDER_MAIN_TITLE else TYPE_RECEIVER_MAIN_TITLE
        }
        if(viewItem is SubTitleItem) {
            return if(viewItem.isSender) TYPE_SENDER_SUB_TITLE else TYPE_RECEIVER_SUB_TITLE
        }
        if(viewItem is TransferObjectItem) {
            return if(viewItem.isSender) TYPE_SENDER_TRANSFER_OBJECT else TYPE_RECEIVER_TRANSFER_OBJECT
        }
        if(viewItem is ImageLayoutItem) {
            return if(viewItem.isSender) TYPE_SENDER_IMAGE_OBJECT else TYPE_RECEIVER_IMAGE_OBJECT

        }
        if(viewItem is BottomViewItem) {
            return if(viewItem.isSender) TYPE_SENDER_BOTTOM_ITEM else TYPE_RECEIVER_BOTTOM_ITEM
        }
        if(viewItem is NoticeViewItem) {
            return TYPE_NOTICE
        }
        if(viewItem is EmptyViewItem) {
            return TYPE_SPACE
        }
        // Any other item class is also shown as a spacer.
        return TYPE_SPACE
    }

    /**
     * The holder class decides which cast is applied, so it relies on onCreateViewHolder having
     * built the holder from this position's type. A SpaceHolder matches no branch and is left
     * unbound, which is why the extra slot never reads viewItems.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SenderMainTitleItemHolder) {
            val viewItem = viewItems[position] as MainTitleItem
            holder.updateView(viewItem)
            return
        }
        if(holder is SenderSubTitleItemHolder) {
            val viewItem = viewItems[position] as SubTitleItem
            holder.updateView(viewItem)
            return
        }
        if(holder is SenderTransferObjectItemHolder) {
            val viewItem = viewItems[position] as TransferObjectItem
            holder.updateView(viewItem)
            return
        }
        if(holder is SenderImageLayoutItemHolder) {
            val viewItem = viewItems[position] as ImageLayoutItem
            holder.updateView(viewItem)
            return
        }
        if(holder is SenderBottomItemHolder) {
            val viewItem = viewItems[position] as BottomViewItem
            holder.updateView(viewItem)
            return
        }
        if(holder is ReceiverMainTitleItemHolder) {
            val viewItem = viewItems[position] as MainTitleItem
            holder.updateView(viewItem)
            return
        }
        if(holder is ReceiverSubTitleItemHolder) {
            val viewItem = viewItems[position] as SubTitleItem
            holder.updateView(viewItem)
            return
        }
        if(holder is ReceiverTransferObjectItemHolder) {
            val viewItem = viewItems[position] as TransferObjectItem
            holder.updateView(viewItem)
            return
        }
        if(holder is ReceiverImageLayoutItemHolder) {
            val viewItem = viewItems[position] as ImageLayoutItem
            holder.updateView(viewItem)
            return
        }
        if(holder is ReceiverBottomItemHolder) {
            val viewItem = viewItems[position] as BottomViewItem
            holder.updateView(viewItem)
            return
        }
        if (holder is NoticeHolder) {
            val viewItem = viewItems[position] as NoticeViewItem
            // The notice text must be non-null here, because the not-null assertion throws
            // otherwise.
            onBindViewHolder(holder, viewItem.text!!)
            return
        }
    }

    /**
     * Puts the notice string into the holder's text view.
     */
    private fun onBindViewHolder(holder: NoticeHolder, notice: String) {
        holder.noticeTv.text = notice

    }

    /**
     * Only the two main-title holders receive the fragment. Each branch inflates without attaching
     * to the parent, because the RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == TYPE_SENDER_MAIN_TITLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sender_transfer_task_item_main_title, parent, false)
            return SenderMainTitleItemHolder(fragment,view)
        }

        if(viewType == TYPE_SENDER_SUB_TITLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sender_transfer_task_item_sub_title, parent, false)
            return SenderSubTitleItemHolder(view)
        }

        if(viewType == TYPE_SENDER_TRANSFER_OBJECT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sender_transfer_task_item_transfer_object, parent, false)
            return SenderTransferObjectItemHolder(view)
        }
        if(viewType == TYPE_SENDER_IMAGE_OBJECT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sender_transfer_task_item_image, parent, false)
            return SenderImageLayoutItemHolder(view)
        }

        if(viewType == TYPE_SENDER_BOTTOM_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sender_transfer_task_item_bottom, parent, false)
            return SenderBottomItemHolder(view)
        }

        if(viewType == TYPE_RECEIVER_MAIN_TITLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.receiver_transfer_task_item_main_title, parent, false)
            return ReceiverMainTitleItemHolder(fragment,view)
        }

        if(viewType == TYPE_RECEIVER_SUB_TITLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.receiver_transfer_task_item_sub_title, parent, false)
            return ReceiverSubTitleItemHolder(view)
        }

        if(viewType == TYPE_RECEIVER_TRANSFER_OBJECT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.receiver_transfer_task_item_transfer_object, parent, false)
            return ReceiverTransferObjectItemHolder(view)
        }
        if(viewType == TYPE_RECEIVER_IMAGE_OBJECT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.receiver_transfer_task_item_image, parent, false)
            return ReceiverImageLayoutItemHolder(view)
        }

        if(viewType == TYPE_RECEIVER_BOTTOM_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.receiver_transfer_task_item_bottom, parent, false)
            return ReceiverBottomItemHolder(view)
        }
        if (viewType == TYPE_NOTICE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.notice_item, parent, false)
            return NoticeHolder(view)
        }
        // Reached for TYPE_SPACE and for any code not matched above.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.space_item, parent, false)
        return SpaceHolder(view)
    }

    /**
     * Finds the text view once, when the holder is created, so that binding only sets its text.
     */
    class NoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var noticeTv: TextView = itemView.findViewById<TextView>(R.id.noticeTv)
    }
}

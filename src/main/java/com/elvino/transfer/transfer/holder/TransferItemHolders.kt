package com.elvino.transfer.transfer.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderProvider
import app.transfer.BottomViewItem
import app.transfer.ImageLayoutItem
import app.transfer.MainTitleItem
import app.transfer.SubTitleItem
import app.transfer.TransferObjectItem
import app.util.ResourceUtils
import app.util.SizeFormatter
import com.dorverel.share.transfer.R

// The rows of the transfer list (TransferAdapter). Sender and receiver rows bind alike; their
// layouts set them apart (sent rows at the end, received rows at the start).

/** A task's title: the peer and the task's size. */
open class MainTitleItemHolder(val fragment: Fragment?, view: View) : RecyclerView.ViewHolder(view) {
    private val titleTv: TextView = view.findViewById(R.id.titleTv)
    private val sizeTv: TextView = view.findViewById(R.id.sizeTv)

    fun updateView(item: MainTitleItem) {
        titleTv.text = item.userProfile2.username
        val size = SizeFormatter.format(item.transferTaskItem.totalSize)
        sizeTv.text = size.first + size.second
    }
}

/** A type group's title: the type and its file count. */
open class SubTitleItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleTv: TextView = view.findViewById(R.id.titleTv)

    fun updateView(item: SubTitleItem) {
        val type = listOf(R.string.apk, R.string.music, R.string.video, R.string.picture, R.string.file)
        titleTv.text = ResourceUtils.getString(type[item.transferType]) + " (" + item.count + ")"
    }
}

/** One file: its name, size, progress, and how it ended (2 done, 3 cancelled, 4 failed). */
open class TransferObjectItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val nameTv: TextView = view.findViewById(R.id.nameTv)
    private val sizeTv: TextView = view.findViewById(R.id.sizeTv)
    private val stateTv: TextView = view.findViewById(R.id.stateTv)
    private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

    fun updateView(item: TransferObjectItem) {
        val file = item.transferObject
        nameTv.text = file.displayName
        val size = SizeFormatter.format(file.fileSize)
        sizeTv.text = size.first + size.second
        val percent = if (file.fileSize == 0L) 100 else (100 * file.currentSize / file.fileSize).toInt()
        progressBar.progress = percent
        stateTv.text = when (file.state) {
            2 -> ResourceUtils.getString(R.string.transfer_state_done)
            3 -> ResourceUtils.getString(R.string.transfer_state_cancelled)
            4 -> ResourceUtils.getString(R.string.transfer_state_failed)
            else -> "$percent%"
        }
    }
}

/** The photos of a task from startIndex to endIndex, side by side. */
open class ImageLayoutItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val imagesLl: LinearLayout = view.findViewById(R.id.imagesLl)

    fun updateView(item: ImageLayoutItem) {
        imagesLl.removeAllViews()
        val size = (64 * imagesLl.resources.displayMetrics.density).toInt()
        item.imageTransferObjectList.subList(item.startIndex, item.endIndex).forEach {
            val imageView = ImageView(imagesLl.context)
            imagesLl.addView(imageView, LinearLayout.LayoutParams(size, size))
            // The receiver shows the file where it was saved, once it has arrived.
            ImageLoaderProvider.get().loadPath(imageView, if (item.isSender) it.fromPath else it.toPath)
        }
    }
}

/** The closing row of a task; its layout draws the end of the block. */
open class BottomItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun updateView(item: BottomViewItem) {
    }
}

class SenderMainTitleItemHolder(fragment: Fragment?, view: View) : MainTitleItemHolder(fragment, view)
class ReceiverMainTitleItemHolder(fragment: Fragment?, view: View) : MainTitleItemHolder(fragment, view)
class SenderSubTitleItemHolder(view: View) : SubTitleItemHolder(view)
class ReceiverSubTitleItemHolder(view: View) : SubTitleItemHolder(view)
class SenderTransferObjectItemHolder(view: View) : TransferObjectItemHolder(view)
class ReceiverTransferObjectItemHolder(view: View) : TransferObjectItemHolder(view)
class SenderImageLayoutItemHolder(view: View) : ImageLayoutItemHolder(view)
class ReceiverImageLayoutItemHolder(view: View) : ImageLayoutItemHolder(view)
class SenderBottomItemHolder(view: View) : BottomItemHolder(view)
class ReceiverBottomItemHolder(view: View) : BottomItemHolder(view)

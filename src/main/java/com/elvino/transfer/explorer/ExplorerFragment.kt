package com.elvino.transfer.explorer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.client.core.util.file.MediaFileFactory
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.privacy.base.BaseFragment
import core.file.model.item.BaseFileItem
import unnamed.ExplorerItemClickListener
import java.io.File

/**
 * The picker's file page (MainFragment's last tab): the storage's folders, one level at a time, as
 * ExplorerVM lists them. A folder opens, Back goes up; a picture or video opens the viewer on the
 * folder's pictures and videos; the box, or a tap on any other file, picks it for sending.
 */
class ExplorerFragment : BaseFragment<ExplorerVM>() {

    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }
    private val items = ArrayList<BaseFileItem>()
    private var list: RecyclerView? = null

    /** The user's pick of a removable storage's folder tree, which lets the app write there. */
    private val treeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val root = vm().extRootPath
        if (uri != null && root != null) {
            requireContext().contentResolver.takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString(root, uri.toString()).apply()
        }
    }

    override fun layoutId(): Int = R.layout.frag_explorer

    override fun getNavigateId(): Int = R.id.mainFragment

    override fun pageName(): String = "explorer"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker handles Back, unless this page shows a folder below the top (updateBack).
        disableOnBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binder = ItemBinder(this)
        val fileRv = view.findViewById<RecyclerView>(R.id.fileRv).also { list = it }
        fileRv.layoutManager = LinearLayoutManager(requireContext())
        fileRv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                layoutInflater.inflate(R.layout.item_file_pick, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                binder.bind(holder.itemView, items[position])
        }
        vm().bindingValue(ExplorerVM.LIST_DATA).observe(viewLifecycleOwner) {
            items.clear()
            items.addAll(vm().dataList)
            fileRv.adapter?.notifyDataSetChanged()
            vm().getLastTrack()?.let { (fileRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it.position, it.offset) }
        }
        vm().bindingValue(ExplorerVM.TRACK_DATA).observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.pathTv).text = vm().historyTrack.joinToString(" > ") { it.file.name() }
            updateBack()
        }
        vm().bindVmEventHandler(viewLifecycleOwner, ExplorerVM.HAS_FILE) {
            view.findViewById<View>(R.id.emptyTv).visibility = if (it == true) View.GONE else View.VISIBLE
        }
        vm().bindVmEventHandler(viewLifecycleOwner, ExplorerVM.REQUEST_PERMISSION) { treeLauncher.launch(null) }
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { fileRv.adapter?.notifyDataSetChanged() }
        if (vm().isFirst.value == true) vm().initData(0)
    }

    override fun onResume() {
        super.onResume()
        updateBack()
    }

    override fun onPause() {
        super.onPause()
        disableOnBackPressed()
    }

    /** Back goes up a folder while this page shows one below the top; else the picker handles it. */
    private fun updateBack() {
        if (isResumed && vm().historyTrack.size > 1) enableOnBackPressed() else disableOnBackPressed()
    }

    override fun onBackPressed() {
        vm().back()
    }

    private fun open(folder: BaseFileItem) {
        val manager = list?.layoutManager as LinearLayoutManager? ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (vm().getLastTrack() != null && first >= 0) {
            vm().savePositionAndOffsetInTrack(first, manager.findViewByPosition(first)?.top ?: 0)
        }
        vm().forword(folder)
    }

    /** A picture or video opens the viewer on the folder's pictures and videos; another file is picked. */
    fun navigateToDetail(item: BaseFileItem) {
        val file = MediaFileFactory.create(item.path(), null)
        if (file !is PhotoFile && file !is VideoFile) return handleCheck(item)
        val folder = MediaFolder(File(item.path()).parent ?: "")
        items.filter { !it.isFolder() }.map { MediaFileFactory.create(it.path(), null) }
            .filter { it is PhotoFile || it is VideoFile }.forEach { folder.addAlbumFile(it) }
        navigate(R.id.action_main_to_media_detail, bundleOf("mediaFile" to file, "mediaFolder" to folder))
    }

    /** Picks the file for sending, or drops it when picked. */
    fun handleCheck(item: BaseFileItem) {
        val file = MediaFileFactory.create(item.path(), null)
        if (senderFileSelectedViewModel.isSelect(file)) senderFileSelectedViewModel.unSelectFile(file)
        else senderFileSelectedViewModel.selectFile(file, pageName())
    }

    /** Fills a row; its taps reach the fragment (this$0) through ExplorerItemClickListener. */
    class ItemBinder(@JvmField val `this$0`: ExplorerFragment) {
        fun bind(itemView: View, item: BaseFileItem) {
            itemView.findViewById<TextView>(R.id.nameTv).text = item.name()
            val box = itemView.findViewById<ImageView>(R.id.selectIv)
            if (item.isFolder()) {
                box.visibility = View.GONE
                itemView.setOnClickListener { `this$0`.open(item) }
                return
            }
            val picked = `this$0`.senderFileSelectedViewModel.isSelect(MediaFileFactory.create(item.path(), null))
            box.visibility = View.VISIBLE
            box.setImageResource(if (picked) R.mipmap.ic_box_selected else R.mipmap.ic_box_select)
            box.setOnClickListener(ExplorerItemClickListener(0, this, item))
            itemView.setOnClickListener(ExplorerItemClickListener(3, this, item))
        }
    }
}

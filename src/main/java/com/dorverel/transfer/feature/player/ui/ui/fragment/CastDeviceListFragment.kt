package com.dorverel.transfer.feature.player.ui.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.player.local.VideoInfo2
import com.dorverel.transfer.feature.tvcast.CastDeviceController
import com.player.ui.R
import player.presenter.CastPlayerPresenter
import player.presenter.PlaylistModel
import player.service.LaunchOptions
import shared.app.core.feature.tvcast.model.CastDeviceInfo
import video.notification.listener.ItemClickListener

/**
 * The TVs to cast to. Picking one connects to it and has the cast presenter play the playlist
 * (setData) from the given index there.
 */
class CastDeviceListFragment : DialogFragment() {
    private var videoList: List<VideoInfo2> = emptyList()
    private var index = 0
    private val adapter = CastDeviceListAdapter()
    private val from by lazy { arguments?.getString("FROM").orEmpty() }
    private val rebind = object : Runnable {
        override fun run() {
            val controller = CastDeviceController.get()
            adapter.setData(controller.castDeviceList, controller.connectedDevice)
            view?.postDelayed(this, 1000)
        }
    }

    fun setData(videoList: List<VideoInfo2>, index: Int) {
        this.videoList = videoList
        this.index = index
    }

    /** A fragment that the system made again (after a turn of the screen) takes back its playlist and index. */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { setData(it.getSerializable("videoList") as List<VideoInfo2>, it.getInt("index")) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("videoList", ArrayList(videoList))
        outState.putInt("index", index)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_cast_device, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val controller = CastDeviceController.get()
        controller.refresh()
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener { dismiss() }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(ItemClickListener { _, _, item ->
            controller.connectedDevice(item as CastDeviceInfo, false, from)
            val presenter = CastPlayerPresenter.instance
            val options = LaunchOptions.Params(LaunchOptions.Builder().apply {
                playList = videoList
                startIndex = index
                this.from = this@CastDeviceListFragment.from
            })
            presenter.context = requireActivity()
            presenter.playlistController = PlaylistModel(presenter, false).apply { setPlayInfo(options) }
            presenter.preparePlayerInfo(requireActivity(), null, presenter.playlistController.getCurrentVideo())
            dismiss()
        })
        rebind.run()
    }

    override fun onDestroyView() {
        view?.removeCallbacks(rebind)
        super.onDestroyView()
    }
}

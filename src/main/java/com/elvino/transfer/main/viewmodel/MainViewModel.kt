package com.elvino.transfer.main.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.recent.viewmodel.EditModeViewModel

/**
 * The main screens' shared state, scoped to the Activity: whether the splash has run and the user
 * entered, the picker pages' views (inflated once and reused), and requests to go back to Home or
 * Recent, which the Activity carries out.
 */
class MainViewModel : EditModeViewModel() {

    companion object {
        /** When the user last tapped Receive (elapsed realtime). */
        @JvmStatic
        var receiveClickTime = 0L
    }

    var isStartSplash = false

    var pageFrom: String? = null

    /** Becomes true when the splash ends and the main screen is entered. */
    val isEnterMainLiveData = SafeMutableLiveData<Boolean>()

    /** The destination id the Activity should pop back to. */
    val popToLiveData = SafeMutableLiveData<Int>()

    private val views = HashMap<Int, View>()

    private fun getView(@LayoutRes layout: Int, inflater: LayoutInflater, container: ViewGroup?): View {
        if (views.values.any { it.context !== inflater.context }) views.clear()
        return views.getOrPut(layout) { inflater.inflate(layout, container, false) }.also {
            (it.parent as? ViewGroup)?.removeView(it)
        }
    }

    fun getMainFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getView(R.layout.frag_main, inflater, container)

    fun getImageFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getView(R.layout.frag_image, inflater, container)

    fun getVideoFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getView(R.layout.frag_video, inflater, container)

    fun getApkFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getView(R.layout.frag_apk, inflater, container)

    fun getMusicFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getView(R.layout.frag_music, inflater, container)

    fun getExplorerFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getView(R.layout.frag_explorer, inflater, container)

    /** The picker's tabs, in page order. */
    fun getTabTitleList(): List<String> = listOf(
        R.string.music, R.string.video, R.string.picture, R.string.apk, R.string.file
    ).map { app.util.ResourceUtils.getString(it) }

    fun popToHomeFragment() {
        popToLiveData.value = R.id.homeFragment
    }

    fun popToRecentFragment() {
        popToLiveData.value = R.id.recentFragment
    }
}

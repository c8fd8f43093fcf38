package com.elvino.transfer.splash

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import common.prefs.PrefStore

/**
 * The first screen over Home. On the first run it shows the guide, which ends with its Start
 * button; after that it lets the user in at once. Entering sets MainViewModel.isEnterMainLiveData,
 * on which Home removes it.
 */
class SplashFragment : Fragment(R.layout.frag_splash) {

    fun isGuidePageShowEnd(): Boolean =
        PrefStore.getBoolean(GUIDE_END, "key", "spfile", 0, GUIDE_END, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val start = view.findViewById<View>(R.id.splashStartTv)
        if (isGuidePageShowEnd()) {
            start.visibility = View.GONE
        } else {
            start.setOnClickListener {
                PrefStore.putBoolean(GUIDE_END, "key", "spfile", 0, GUIDE_END, true)
                enterMain()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isGuidePageShowEnd()) enterMain()
    }

    private fun enterMain() {
        ViewModelProvider(requireActivity())[MainViewModel::class.java].isEnterMainLiveData.value = true
    }

    companion object {
        private const val GUIDE_END = "guide_page_show_end"
    }
}

/*
 * Decides, once the received-item list arrives, whether to hide the edit button and show the empty
 * layout, or to load an interstitial ad once for the fragment.
 */
package app.record

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.ads.AdManager
import com.elvino.transfer.R
import com.elvino.transfer.record.ReceiveRecordFragment

class InitLiveDataCoroutine(
    private val owner: ReceiveRecordFragment.RecordListObserver,
    private val items: List<ReceivedItem>?
) {
    suspend fun initLiveData() {
        if (items == null || items.isEmpty()) {
            owner.fragment.view!!.findViewById<AppCompatImageView>(R.id.barEditIv).visibility = View.GONE
            owner.fragment.showEmptyLayout(true)
        } else {
            val notExistFileCount = owner.fragment.getNotExistFilesCount(items)
            // Missing files count as empty: 3 items with 3 missing files gives the empty layout,
            // and >= also covers a count above the size.
            if (notExistFileCount >= items.size) {
                owner.fragment.view!!.findViewById<AppCompatImageView>(R.id.barEditIv).visibility = View.GONE
                owner.fragment.showEmptyLayout(true)
            } else {
                // Setting the flag keeps later calls from loading the ad again.
                if (!owner.fragment.hasLoadAd) {
                    AdManager.instance.loadInterstitial(owner.fragment.requireActivity())
                    owner.fragment.hasLoadAd = true
                }
            }
        }
    }
}

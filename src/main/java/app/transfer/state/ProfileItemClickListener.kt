/*
 * Handles a tap on one entry of a profile popup. The profile at the fixed position becomes the
 * current one, then three LiveData streams are re-posted with their own current values so their
 * observers refresh against the new profile, and the popup closes. position must index
 * owner.profiles.
 */
package app.transfer.state

import android.view.View
import android.widget.PopupWindow
import app.transfer.FileTransferManager

class ProfileItemClickListener(
    private val position: Int,
    private val owner: ProfileClickContext,
    private val popup: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View) {
        val profile = owner.profiles[position]
        owner.parent.host.userProfileViewModel.currentUserProfile = profile
        // LiveData notifies observers on every post even when the value is unchanged, and
        // postValue delivers on the main thread after this click returns.
        owner.parent.host.userProfileViewModel.userProfileLiveData.postValue(
            owner.parent.host.userProfileViewModel.userProfileLiveData.value
        )
        FileTransferManager.sendProfileViewModel.transferTaskLiveData.postValue(
            FileTransferManager.sendProfileViewModel.transferTaskLiveData.value
        )
        FileTransferManager.sendProfileViewModel.sendProfileLiveData.postValue(
            FileTransferManager.sendProfileViewModel.sendProfileLiveData.value
        )
        popup.dismiss()
    }
}

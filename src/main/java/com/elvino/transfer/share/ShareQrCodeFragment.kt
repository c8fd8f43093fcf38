/*
 * Shows the app's share link as a QR code in a dialog. The fragment asks QRCodeViewModel to encode
 * the link and displays the bitmap that comes back through LiveData.
 */
package com.elvino.transfer.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.dorverel.share.transfer.R
import com.elvino.transfer.dialog.BaseDialogFragment
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel

/** The invite page's QR code dialog: the app's download link as a QR code for a friend's camera. */
class ShareQrCodeFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_share_qr_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the dialog itself, so each dialog instance encodes its own bitmap.
        val qrCodeViewModel = ViewModelProvider(this).get(QRCodeViewModel::class.java)
        // Observing on the view's lifecycle means no bitmap is set after the dialog's view is
        // gone.
        qrCodeViewModel.qrCodeBitmapLiveData.safeObserve(viewLifecycleOwner) {
            view.findViewById<ImageView>(R.id.shareQrCodeIv).setImageBitmap(it)
        }
        // Encodes the fixed link each time the view is created.
        qrCodeViewModel.encodeQRCode(InviteInstallFragment.SHARE_URL)
    }
}

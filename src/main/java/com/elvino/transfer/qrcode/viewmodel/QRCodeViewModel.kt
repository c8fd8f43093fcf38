/*
 * Turns text into a QR code bitmap off the main thread and publishes it through a lazily created
 * live data holder. Each encodeQRCode overload launches in viewModelScope and calls the matching
 * suspend createQRCode on Dispatchers.IO. It then stores the result. The logo and no-logo paths
 * both draw black modules on white.
 */
package com.elvino.transfer.qrcode.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvino.transfer.base.SafeMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qr.code.bitmap.encoding.QrBitmapEncoder

class QRCodeViewModel : ViewModel() {
    
    val qrCodeBitmapLiveData: SafeMutableLiveData<Bitmap> by lazy {
        SafeMutableLiveData<Bitmap>()
    }
    
    fun encodeQRCode(content: String, size: Int = DEFAULT_QR_CODE_SIZE, logo: Bitmap) {
        viewModelScope.launch {
            val bitmap = createQRCode(content, size, logo)
            
            // Runs after withContext returns, back on viewModelScope's main dispatcher;
            // overlapping calls publish in the order they finish, so the last one to finish wins.
            qrCodeBitmapLiveData.value = bitmap
        }
    }
    
    fun encodeQRCode(content: String, size: Int = DEFAULT_QR_CODE_SIZE) {
        viewModelScope.launch {
            val bitmap = createQRCode(content, size)
            
            qrCodeBitmapLiveData.value = bitmap
        }
    }
    
    suspend fun createQRCode(
        content: String,
        size: Int,
        logo: Bitmap
    ): Bitmap = withContext(Dispatchers.IO) {
        QrBitmapEncoder.encodeBitmap(content, size, Color.BLACK, Color.WHITE, logo)
    }
    
    suspend fun createQRCode(content: String, size: Int): Bitmap =
        withContext(Dispatchers.IO) {
            // Passes null where the other overload passes a logo.
            QrBitmapEncoder.encodeBitmap(content, size, Color.BLACK, Color.WHITE, null)
        }
    
    companion object {
        const val DEFAULT_QR_CODE_SIZE = 600
    }
}

/*
 * Declares a player view model that adds nothing beyond `AndroidViewModel`.
 */
package com.elvino.transfer.media

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class MediaPlayerVM(context: Context) : AndroidViewModel(context) {
}

package com.elvino.transfer.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorverel.share.transfer.R
import com.elvino.transfer.image.entity.ImageTabType

/**
 * The file manager's photo page (Recent's image tile): the picker's photo page, photos by day and
 * by album, as a page of its own with its own view.
 */
class FileManImageFragment : ImageFragment() {

    companion object {
        var currentMode = ImageTabType.PHOTO_TYPE
    }

    override fun getNavigateId() = R.id.fileManImageFragment

    override fun pageName() = "file_man_image"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_image, container, false)
}

package com.elvino.transfer.image.entity

/** The photo page's two tabs: photos by day, and albums. */
enum class ImageTabType {
    PHOTO_TYPE,
    ALBUM_TYPE
}

/*
 * String tags that name where a file selection came from: search, preview, WhatsApp, the receive
 * record, a share, or one of the browsing tabs.
 */
package com.elvino.transfer.model

class FileSource {
    companion object {
        const val SEARCH_SOURCE = "search_source"
        const val PREVIEW_SOURCE = "preview_source"
        const val WHATSAPP_SOURCE = "whatsapp_source"
        const val RECEIVE_RECORD_SOURCE = "receive_record_source"
        const val SHARE_FILE = "share_file"
        /**
         * The tab tags cover photos, videos, apps, packages, files and music, with the album,
         * folder and singer views as separate tags.
         */
        const val PHOTO_TAB = "photo_tab"
        const val VIDEO_TAB = "video_tab"
        const val VIDEO_ALBUM_TAB = "video_album_tab"
        const val PHOTO_ALBUM_TAB = "photo_album_tab"
        const val APP_TAB = "app_tab"
        const val APK_TAB = "apk_tab"
        const val FILE_TAB = "file_tab"
        const val MUSIC_TAB = "music_tab"
        const val MUSIC_FOLDER_TAB = "music_folder_tab"
        const val MUSIC_ALBUM_TAB = "music_album_tab"
        const val SINGER_TAB = "singer_tab"
    }
}

/*
 * Process-wide media settings. Depths and ignore counts are read from one preferences file on
 * every call, falling back to in-code defaults. The report percent is read once and cached, and
 * focus keys are held here for callers to fill from loadStringList. Small helpers cover suffix
 * matching, small-file checks and random ids.
 */
package app.media.util

import android.content.SharedPreferences
import media.model.MediaType
import media.model.SortField
import media.model.VideoFormats
import app.common.CommonEnv
import app.common.env.prefs.SharedPrefsUtils
import app.util.GsonUtils
import app.util.AppHelper
import java.io.File
import java.util.ArrayList
import java.util.UUID

object MediaConfig {
    @JvmField
    val instance: MediaConfig = this
    @JvmField
    val defaultPlayFolderSort: SortField
    private var videoMaxDepth = 6
    private var audioMaxDepth = 6
    private var videoIgnoreCount = 100
    private var audioIgnoreCount = 100
    var defaultFocusKeys: List<String> = emptyList()
    @JvmField
    var focusKeys: List<String>? = null
    private var reportPercent: Int? = null


    /**
     * Read once with default 100; later changes to the stored value are not seen by this process.
     */
    fun getReportPercent(): Int {
        if (reportPercent == null) {
            reportPercent = getPreferences().getInt("key_report_percent", 100)
        }
        return (reportPercent)!!
    }

    /**
     * Parameters every media report carries.
     */
    fun getCommonMediaReportParams(): Map<String, String> {
        return mapOf("report_percent" to getReportPercent().toString())
    }

    fun loadStringList(
        key: String,
        defaultValue: List<String>?
    ): List<String> {
        // Starts as an empty list, so if parsing throws an Error the empty list is returned, not
        // defaultValue.
        var originValue: List<String>? = ArrayList<String>()

        try {
            val value = getPreferences().getString(key, "")
            // A missing or empty stored string yields the default, or an empty list when the
            // default is null.
            if (value == null || value.isEmpty()) {
                return defaultValue ?: emptyList()
            }

            originValue = GsonUtils.parseJsonList(value, String::class.java)
        } catch (e: Error) {
            AppHelper.logWarnWithThrowable("xmedia", "gson list error ", e)
        }

        return originValue!!
    }

    fun getPreferences(): SharedPreferences {
        return SharedPrefsUtils.getSharedPreferences(CommonEnv.getContext(), "ghoul_media_data")
    }

    fun getMaxDepth(fileType: MediaType): Int {
        return when (fileType) {
            MediaType.VIDEO -> getPreferences().getInt("key_max_depth_video",videoMaxDepth)
            MediaType.AUDIO -> getPreferences().getInt("key_max_depth_audio",audioMaxDepth)
        }
    }

    /**
     * Any type other than VIDEO uses the audio key and default.
     */
    fun getIgnoreScanDirCount(fileType: MediaType): Int {
        val key: String
        val defaultValue: Int

        if (fileType == MediaType.VIDEO) {
            key = "key_is_ignore_scan_dir_num_video"
            defaultValue = videoIgnoreCount
        } else {
            key = "key_is_ignore_scan_dir_num_audio"
            defaultValue = audioIgnoreCount
        }

        return getPreferences().getInt(key,defaultValue)
    }

    /**
     * Matches case-insensitively: with suffix mp4, clip.MP4 returns true; an empty path is always
     * false.
     */
    fun endsWithAnySuffix(path: String, suffixList: Array<String> = VideoFormats.VIDEO_EXTENSIONS): Boolean {
        if (path.isEmpty()) {
            return false
        } else {
            for (suffix in suffixList) {
                if (path.endsWith(suffix, true)) {
                    return true
                }
            }
        }
        return false
    }

    fun isSmallFile(file: File): Boolean {
        // A missing file or one of at most 10240 bytes counts as small, so a file of exactly 10240
        // bytes is small.
        return !file.exists() || file.length() <= 10240
    }

    fun randomUuid(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid
    }

    init {
        defaultPlayFolderSort = SortField.CREATE_TIME
    }
}

/*
 * Base for media rows holding a media id, path, title and a JSON string column ext, plus an
 * in-memory map view of ext. Reading extMapInfo parses ext with Gson at most once and caches the
 * map in an ignored field. putExtMapInfo replaces both the cache and the JSON, and clearExt drops
 * the cache so the next read parses ext again.
 */
package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Ignore
import app.util.GsonUtils
import app.util.AppHelper
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

abstract class FileInfo {
    //资源的id
    @ColumnInfo(name = "media_id")
    var mediaId: String? = null

    /** 文件路径 */
    @ColumnInfo(name = "path")
    var path: String? = null

    @ColumnInfo(name = "title")
    var title: String? = null

    @ColumnInfo(name = "ext")
    var ext: String? = null

    @Ignore var playlistCrossRef: PlaylistCrossRef? = null
    @Ignore var collectionInfo: PlaylistCrossRef? = null

    // ext 解析后的缓存
    @Ignore private var extInfoObj: Map<String, String>? = null

    val extMapInfo: MutableMap<String, String>
        get() {
            val type = object : TypeToken<MutableMap<String, String>>() {}.type
            val result: MutableMap<String, String> = getExtInfoObj(type) ?: mutableMapOf()
            extInfoObj = result
            return result
        }

    /**
     * 清空 ext缓存map，下次读取时重新解析
     */
    fun clearExt() {
        extInfoObj = null
    }

    /**
     * A null or empty ext, or a parse error (logged), yields null, and extMapInfo then caches a
     * fresh empty map. Edits to that map reach ext only when passed to putExtMapInfo.
     */
    private fun <T> getExtInfoObj(type: Type?): T? {
        if (extInfoObj == null) {
            if (ext.isNullOrEmpty()) return null
            try {
                extInfoObj = GsonUtils.gson.fromJson(ext, type)
            } catch (e: Throwable) {
                AppHelper.logWarn("xmedia", "VideoInfo getExtInfoObj(type) error, $e")
            }
        }
        return extInfoObj as? T
    }

    fun putExtMapInfo(extInfo: Map<String, String>?) {
        extInfoObj = extInfo
        // A null or empty map stores ext as null, not as an empty JSON object.
        ext = if (extInfo != null && extInfo.isNotEmpty()) {
            GsonUtils.gson.toJson(extInfo)
        } else null
    }

    abstract fun getRealId(): String
}

package e.a.a.a.a.c.util

import android.webkit.MimeTypeMap
import java.util.Locale

object MimeTypes {

    /**
     * Filled once in init; keys are lowercase, matching the lowercased lookup key.
     */
    private val extensionToMime = HashMap<String, String>(89)

    @JvmStatic
    fun getMimeType(path: String) : String {
        var subPath = path
        // Strips a lowercase ".pv" suffix so the real extension is used: "song.mp3.pv" is looked
        // up as "mp3".
        if ( subPath.endsWith(".pv", true) ) {
            if (subPath.endsWith(".pv")) {
                val length = subPath.length - ".pv".length
                subPath = subPath.substring(0, length)
            }
        }
        var ext = ""
        // The extension is everything after the last dot, so "a.tar.gz" gives the key "gz".
        if (subPath.contains(".")) {
            val index = subPath.lastIndexOf(".") + 1
            ext = subPath.substring(index).toLowerCase()
        }
        val isEnable = ext.isNotEmpty()
        var mimeType = "*/*"
        if (isEnable) {
            val locale = Locale.getDefault()
            val lowerCase = ext.toLowerCase(locale)
            val singleton = MimeTypeMap.getSingleton()
            mimeType = extensionToMime[lowerCase]
                ?: return singleton.getMimeTypeFromExtension(lowerCase) ?: mimeType
            return mimeType
        }
        return mimeType
    }

    /**
     * Runs once when the object is first used, before any lookup; a pair added here takes
     * precedence over the platform mapping for that extension.
     */
    init {
        extensionToMime.put("asm", "text/x-asm")
        extensionToMime.put("json", "application/json")
        extensionToMime.put("js", "application/javascript")
        extensionToMime.put("def", "text/plain")
        extensionToMime.put("in", "text/plain")
        extensionToMime.put("rc", "text/plain")
        extensionToMime.put("list", "text/plain")
        extensionToMime.put("log", "text/plain")
        extensionToMime.put("pl", "text/plain")
        extensionToMime.put("prop", "text/plain")
        extensionToMime.put("properties", "text/plain")
        extensionToMime.put("rc", "text/plain")
        extensionToMime.put("ini", "text/plain")
        extensionToMime.put("md", "text/markdown")
        extensionToMime.put("epub", "application/epub+zip")
        extensionToMime.put("ibooks", "application/x-ibooks+zip")
        extensionToMime.put("ifb", "text/calendar")
        extensionToMime.put("eml", "message/rfc822")
        extensionToMime.put("msg", "application/vnd.ms-outlook")
        extensionToMime.put("ace", "application/x-ace-compressed")
        extensionToMime.put("bz", "application/x-bzip")
        extensionToMime.put("bz2", "application/x-bzip2")
        extensionToMime.put("cab", "application/vnd.ms-cab-compressed")
        extensionToMime.put("gz", "application/x-gzip")
        extensionToMime.put("lrf", "application/octet-stream")
        extensionToMime.put("jar", "application/java-archive")
        extensionToMime.put("xz", "application/x-xz")
        extensionToMime.put("z", "application/x-compress")
        extensionToMime.put("bat", "application/x-msdownload")
        extensionToMime.put("ksh", "text/plain")
        extensionToMime.put("sh", "application/x-sh")
        extensionToMime.put("db", "application/octet-stream")
        extensionToMime.put("db3", "application/octet-stream")
        extensionToMime.put("otf", "application/x-font-otf")
        extensionToMime.put("ttf", "application/x-font-ttf")
        extensionToMime.put("psf", "application/x-font-linux-psf")
        extensionToMime.put("cgm", "image/cgm")
        extensionToMime.put("btif", "image/prs.btif")
        extensionToMime.put("dwg", "image/vnd.dwg")
        extensionToMime.put("dxf", "image/vnd.dxf")
        extensionToMime.put("fbs", "image/vnd.fastbidsheet")
        extensionToMime.put("fpx", "image/vnd.fpx")
        extensionToMime.put("fst", "image/vnd.fst")
        extensionToMime.put("mdi", "image/vnd.ms-mdi")
        extensionToMime.put("npx", "image/vnd.net-fpx")
        extensionToMime.put("xif", "image/vnd.xiff")
        extensionToMime.put("pct", "image/x-pict")
        extensionToMime.put("pic", "image/x-pict")
        extensionToMime.put("gif", "image/gif")
        extensionToMime.put("adp", "audio/adpcm")
        extensionToMime.put("au", "audio/basic")
        extensionToMime.put("snd", "audio/basic")
        extensionToMime.put("m2a", "audio/mpeg")
        extensionToMime.put("m3a", "audio/mpeg")
        extensionToMime.put("oga", "audio/ogg")
        extensionToMime.put("spx", "audio/ogg")
        extensionToMime.put("aac", "audio/x-aac")
        extensionToMime.put("mka", "audio/x-matroska")
        extensionToMime.put("jpgv", "video/jpeg")
        extensionToMime.put("jpgm", "video/jpm")
        extensionToMime.put("jpm", "video/jpm")
        extensionToMime.put("mj2", "video/mj2")
        extensionToMime.put("mjp2", "video/mj2")
        extensionToMime.put("mpa", "video/mpeg")
        extensionToMime.put("ogv", "video/ogg")
        extensionToMime.put("flv", "video/x-flv")
        extensionToMime.put("mkv", "video/x-matroska")
        extensionToMime.put("m3u8", "application/vnd.apple.mpegurl")
    }

}

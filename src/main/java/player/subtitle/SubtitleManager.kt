/*
 * Drives subtitles for a player page named by tag. attachSubtitle builds the single
 * SubtitleOffsetListener, enables every track, styles it and applies the video's offset.
 * refreshTracks and resetTracks restart or stop it around seeks and pauses, and release drops it.
 * The per-track choices in trackStates survive refreshTracks but are cleared by attachSubtitle and
 * release. findSubtitlePath finds an external file and caches it on the VideoInfo, and
 * showSubtitle writes cues into one TextView.
 */
package player.subtitle

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.player.media.util.MediaUtilsKt
import app.util.AppHelper
import com.player.ui.R
import com.dorverel.transfer.feature.player.ui.model.SubtitleCustomization
import app.file.FileValidator
import app.media.kit.library.player.subtitle.SubtitleCue as SubtitleLine
import app.media.subtitle.SubtitleEntity
import app.media.subtitle.SubtitleEntityBase
import app.player.subtitle.SubtitleDisplay
import media.engine.util.LazyUtils
import player.cast.PlayerService
import player.format.SubtitleFormats
import player.presenter.PlayerPresenter
import java.io.File

/**
 * Manages subtitle display and styling
 */
object SubtitleManager {

    /**
     * Only one controller exists at a time: attachSubtitle replaces it and release clears it.
     * The controller reads it as renderer.
     */
    @JvmField
    var renderer: SubtitleOffsetListener? = null

    /**
     * An alias for renderer: both names read and write the same field, so Java and Kotlin callers
     * always see the same controller.
     */
    var activeController: SubtitleOffsetListener?
        get() = renderer
        set(value) {
            renderer = value
        }
    private const val DEFAULT_TEXT_SIZE = 20

    /**
     * Attach and show subtitle with offset control
     */
    @JvmStatic
    fun attachSubtitle(
        tag: String,
        subtitle: SubtitleEntityBase?,
        context: Context,
        callBack: SubtitleDisplay,
        subtitleLayout: LinearLayout
    ) {
        val presenter = PlayerPresenter.getInstance(tag)
      
        // Clear previous state
        activeController?.apply {
            // The old controller is reset and its track choices are wiped before it is replaced,
            // so nothing from the previous subtitle carries over.
            reset()
            trackStates?.clear()
        }

        // Initialize controller
        activeController = SubtitleOffsetListener(context, callBack, subtitleLayout)
        // Every track starts enabled and is recorded so in trackStates; with a null subtitle or no
        // tracks, nothing is enabled or started.
        activeController!!.apply {
            reset()
            subtitle?.let { subtitleEntity = it as SubtitleEntity }
            
            subtitleEntity?.tracks?.let { tracks ->
                tracks.forEach { entity ->
                    trackStates.put(entity.id, true)
                    entity.enabled = true
                }

                // Tracks start only while playing; otherwise refreshTracks starts them once it
                // finds the player in playback state.
                if (isInPlaybackState()) {
                    applyTracks()
                    start()
                }
            }
        }

        // Apply customization settings
        val isGlobalCustomization = if (TextUtils.isEmpty("key_is_subtitle_customization_all")) {
            true // Default fallback
        } else {
            LazyUtils.preferences.getBoolean("key_is_subtitle_customization_all", true)
        }

        // With the shared-style preference on (default true), the stored size and color apply,
        // defaulting to 20 and white. Otherwise the video's values apply, where 0 means unset:
        // size 0 with a red color gives 20 and red.
        if (isGlobalCustomization) {
            val textSize = LazyUtils.getInt("key_subtitle_text_size", DEFAULT_TEXT_SIZE)
            val textColor = LazyUtils.getInt("key_subtitle_text_color", Color.WHITE)
            activeController!!.setCustomization(SubtitleCustomization(textSize, textColor))
        } else {
            val videoInfo = presenter.videoInfo
            val customization = SubtitleCustomization(DEFAULT_TEXT_SIZE, Color.WHITE)

            videoInfo?.subtitleTextSize?.let { size ->
                if (size != 0) customization.setTextSize(size)
            }

            videoInfo?.subtitleTextColor?.let { color ->
                if (color != 0) customization.setColor(color)
            }

            activeController!!.setCustomization(customization)
        }

        presenter.videoInfo?.let {
            activeController!!.applyDelay(it.subtitleOffset)
        }
    }

    /**
     * Stops the controller and sets each track view's state to 1, keeping trackStates for a later
     * refresh; does nothing with no controller.
     */
    @JvmStatic
    fun resetTracks() {
        activeController?.apply {
            stop()
            if (!trackViews.isNullOrEmpty()) {
                trackViews!!.keys.forEach { key ->
                    trackViews!![key]?.state = 1
                }
            }
        }
    }

    /**
     * True only when subtitleTrack parses as an integer and is not the text "-1": "2" gives true,
     * while "-1", "abc" or null give false, the last two through the caught exception.
     */
    @JvmStatic
    fun hasValidVideo(tag: String): Boolean {
        var result = false

        val source = PlayerPresenter.getInstance(tag)
        val videoInfo = source.videoInfo

        try {
            Integer.valueOf(videoInfo.subtitleTrack)
            if (videoInfo.subtitleTrack != "-1") {
                result = true
            }
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * After this, refresh, pause and customization calls do nothing until attachSubtitle runs
     * again.
     */
    @JvmStatic
    fun release() {
        activeController?.apply {
            reset()
            trackStates?.clear()
        }
        activeController = null
    }

    @JvmStatic
    fun refreshTracks(tag: String, startPosition: Long, endPosition: Long) {
        val source = PlayerPresenter.getInstance(tag)
        val videoInfo = source.videoInfo
        val targetPosition = videoInfo?.let { it.subtitleOffset } ?: 0L

        // Reset and delay happen even when not playing; tracks restart only when playing and the
        // callback's cc holds a subtitle with at least one track.
        activeController?.apply {
            reset()
            delay = targetPosition
            if (isInPlaybackState()) {
                val entity = callBack?.cc?.let { it as SubtitleEntity }
                if (entity != null) {
                    subtitleEntity = entity
                    val tracks = subtitleEntity?.tracks
                    if (!tracks.isNullOrEmpty() && tracks != null) {
                        for (i in tracks.indices) {
                            val track = tracks[i]
                            if (track != null) {
                                val key = track.id
                                // Tracks with a stored choice get it back; tracks missing from
                                // trackStates keep the enabled value the entity carries.
                                if (trackStates.containsKey(key)) {
                                    trackStates[key]?.let { enabled ->
                                        track.enabled = enabled
                                    }
                                }
                            }
                        }
                        applyTracks()
                        start()
                    }
                }
            }
        }
    }

    /**
     * Apply subtitle customization
     */
    @JvmStatic
    fun applyCustomization(customization: SubtitleCustomization) {
        activeController?.setCustomization(customization)
    }

    /**
     * Find subtitle file path for video
     */
    @JvmStatic
    fun findSubtitlePath(tag: String): String? {
        // Order: the cached externalSubtitle if its file still exists; else null when the player
        // already lists tracks; else a file search. It is also null with no videoInfo or an empty
        // path.
        val presenter = PlayerPresenter.getInstance(tag)
        val videoInfo = presenter.videoInfo

        var subtitlePath: String? = null

        if (videoInfo != null) {
            val trackInfoGroup = presenter.playerControls
            if (TextUtils.isEmpty(videoInfo.path)) {
                return null
            }

            val cachedPath = videoInfo.externalSubtitle.takeIf { !it.isNullOrEmpty() }
            
            if (cachedPath != null) {
                val existingSubtitle = FileValidator.isFileExists(cachedPath)
                if (existingSubtitle) return cachedPath
                // A cached path whose file is gone is dropped, so the search below runs and can
                // cache a new one.
                videoInfo.externalSubtitle = null
            }
            
            // No external file lookup while the player already has subtitle tracks
            val subtitleTracks = trackInfoGroup?.tracks
            if (subtitleTracks != null && subtitleTracks.isNotEmpty()) {
                return null
            }
            
            val currentInfo = PlayerPresenter.getInstance(tag).videoInfo
            val playerService = AppHelper.getService(PlayerService::class.java)
            // The base is the video's file name inside the PlayerService folder (created if
            // missing) when getUrl is non-empty; otherwise it is the video's own path.
            val fileNameBase = playerService.getUrl()?.takeIf { it.isNotEmpty() }
                ?.let {
                    val dir = File(it)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    "$it${File.separator}${FileValidator.getFileName(currentInfo.path)}"
                }
                ?: kotlin.run {
                    val fallbackName = currentInfo.path
                    if (fallbackName.isNullOrEmpty()) currentInfo.path!! else fallbackName
                }
            
            // Extensions go in SubtitleFormats order, and each is tried on the full base before
            // the shortened one; the first regular file found wins, so earlier extensions take
            // priority.
            for (ext in SubtitleFormats.extensions) {
                var file = File("$fileNameBase.$ext")
                
                if (file.isFile) {
                    subtitlePath = file.absolutePath
                    break
                }
                
                // Then with the video's extension dropped: "/a.b/movie.mp4" gives "/a.b/movie".
                val baseName = fileNameBase.substringBeforeLast(".", fileNameBase)
                file = File("$baseName.$ext")
                if (file.isFile) {
                    subtitlePath = file.absolutePath
                    break
                }
            }
            
            // Caching the found path lets the next call return it directly while the file exists.
            if (!TextUtils.isEmpty(subtitlePath)) {
                videoInfo.externalSubtitle = subtitlePath
            }
        }
        return subtitlePath
    }

    @JvmStatic
    fun showSubtitle(tag: String, lines: List<SubtitleLine>?, subtitleLayout: LinearLayout, scaleToWidth: Boolean) {
        // With no valid track or null lines, the layout and any shown text stay as they were.
        if (hasValidVideo(tag) && lines != null) {
            if (!subtitleLayout.isShown) {
                subtitleLayout.visibility = View.VISIBLE
            }
            var subtitleTextView: TextView? = subtitleLayout.findViewById<TextView>(R.id.player_ui_subtitle)

            // The TextView is built and sized only when the layout lacks one, so later style or
            // scaleToWidth changes do not reach an existing view.
            if (subtitleTextView == null) {
                subtitleLayout.removeAllViews()
                subtitleTextView = LayoutInflater.from(subtitleLayout.context).inflate(R.layout.player_subtitle_tv_layout, subtitleLayout, false) as TextView

                if (scaleToWidth) {
                    // The size scales with the layout's share of the screen width times 0.75: a
                    // layout half the screen wide gives 0.375, so size 20 becomes 7 after
                    // truncation, set in sp.
                    val scaleFactor = (subtitleLayout.width.toFloat() / MediaUtilsKt.getScreenWidth(subtitleLayout.context)) * 0.75f

                    val source = PlayerPresenter.getInstance(tag)
                    val customization = SubtitleCustomization(DEFAULT_TEXT_SIZE, Color.WHITE)
                    val isGlobalCustomization = if (TextUtils.isEmpty("key_is_subtitle_customization_all")) {
                        true // Default fallback
                    } else {
                        LazyUtils.preferences.getBoolean("key_is_subtitle_customization_all", true)
                    }
                    if (isGlobalCustomization) {
                        customization.setTextSize(LazyUtils.getInt("key_subtitle_text_size", customization.getTextSize() ))
                        customization.setColor(LazyUtils.getInt("key_subtitle_text_color", customization.getColor() ))
                    } else {
                        val videoInfo = source.videoInfo
                        videoInfo.let {
                            val textSize = it.subtitleTextSize
                            if (textSize != 0) customization.setTextSize(textSize)
                            val color = it.subtitleTextColor
                            if (color != 0) customization.setColor(color)
                        }
                    }

                    customization.setTextSize((customization.getTextSize() *scaleFactor).toInt())
                    subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customization.getTextSize().toFloat())
                }
                subtitleLayout.addView(subtitleTextView)
                
            }
            // Non-empty cue texts are joined with newlines and null or empty ones are skipped:
            // "Hi", "" and "there" give "Hi\nthere". An empty list clears the text.
            val stringBuilder = StringBuilder()
            for (i in lines.indices) {
                val subtitleText = lines[i].text
                if (subtitleText != null && subtitleText.isNotEmpty()) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append("\n").append(lines[i].text)
                    } else {
                        stringBuilder.append(lines[i].text)
                    }
                }
            }

            subtitleTextView!!.setText(stringBuilder.toString())            
        }
       
    }

    // The controller's names for the same calls.
    @JvmStatic
    fun showCues(tag: String, lines: List<SubtitleLine>?, subtitleLayout: LinearLayout, scaleToWidth: Boolean) =
        showSubtitle(tag, lines, subtitleLayout, scaleToWidth)

    @JvmStatic
    fun onSeek(tag: String, startPosition: Long, endPosition: Long) = refreshTracks(tag, startPosition, endPosition)

    /**
     * Stops display without resetting the controller, so track choices survive for the next
     * refreshTracks.
     */
    @JvmStatic
    fun pause() = resetTracks()
}

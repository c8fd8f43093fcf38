package player.subtitle

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.media.subtitle.SubtitleEntity
import app.player.subtitle.SubtitleDisplay
import com.dorverel.transfer.feature.player.ui.model.SubtitleCustomization
import com.player.ui.R

/**
 * Shows an external subtitle in time with the video: while started it looks up, a few times a
 * second, the cues of the enabled tracks at the playing position plus delay, and writes them into
 * the subtitle layout in the chosen size and colour.
 */
class SubtitleOffsetListener(
    private val context: Context,
    @JvmField val callBack: SubtitleDisplay?,
    @JvmField val subtitleLayout: LinearLayout
) {
    @JvmField var subtitleEntity: SubtitleEntity? = null
    @JvmField var trackStates: MutableMap<String, Boolean> = HashMap()
    @JvmField var trackViews: MutableMap<String, TrackView>? = null
    @JvmField var delay = 0L
    @JvmField var subtitleCustomization = SubtitleCustomization(20, Color.WHITE)
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            show(callBack?.currPosition ?: 0L)
            handler.postDelayed(this, 200L)
        }
    }

    /** 0 showing, 1 stopped. */
    class TrackView {
        @JvmField var state = 0
    }

    fun isInPlaybackState() = callBack?.isInPlaybackState == true

    fun applyTracks() {
        trackViews = subtitleEntity?.tracks?.filter { it.enabled }?.associateTo(HashMap()) { it.id to TrackView() }
    }

    fun setCustomization(customization: SubtitleCustomization) {
        subtitleCustomization = customization
        textView()?.let { applyStyle(it) }
    }

    fun applyDelay(delay: Long) {
        this.delay = delay
    }

    fun start() {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    fun reset() {
        stop()
        subtitleLayout.removeAllViews()
    }

    private fun show(position: Long) {
        val entity = subtitleEntity ?: return
        val at = position + delay
        val text = trackViews.orEmpty().keys.mapNotNull { id ->
            entity.translations?.get(id)?.firstOrNull { at in it.startTime..it.endTime }?.text
        }.joinToString("\n")
        val view = textView() ?: (LayoutInflater.from(context)
            .inflate(R.layout.player_subtitle_tv_layout, subtitleLayout, false) as TextView).also {
            applyStyle(it)
            subtitleLayout.addView(it)
        }
        view.text = text
        subtitleLayout.visibility = View.VISIBLE
    }

    private fun textView(): TextView? = subtitleLayout.findViewById(R.id.player_ui_subtitle)

    fun applyStyle(view: TextView) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleCustomization.getTextSize().toFloat())
        view.setTextColor(subtitleCustomization.getColor())
    }
}

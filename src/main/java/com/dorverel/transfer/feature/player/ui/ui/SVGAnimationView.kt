package com.dorverel.transfer.feature.player.ui.ui

import android.content.Context
import android.util.AttributeSet
import app.main.modules.base.support.util.LazyUtils
import com.opensource.svgaplayer.SVGAImageView
import e.q.a.d
import e.q.a.e_2
import e.q.a.h
import e.q.a.n

/**
 * Shows SVGA animations that are loaded by name through an SVGA parser.
 *
 * @property drawable drawable created after parsing.
 * @property svgaParser parser created lazily and reused.
 */
class SVGAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SVGAImageView(context, attrs, defStyle) {

    /**
     * Set from each successful parse; the same instance is passed to setImageDrawable.
     */
    private var drawable: d? = null
    /**
     * Built on first use and reused by setAssets and loadAnimation.
     */
    private val svgaParser by LazyUtils.lazyInit {
        h(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any PlaybackEndCallback set by loadAnimation, so onEnd is not invoked after the
        // view leaves the window.
        setCallback(null)
        a(c)
    }

    /**
     * Shows the SVGA file with the given name without starting it.
     *
     * @param name name of the SVGA file
     */
    fun setAssets(name: String) {
        try {
            svgaParser.a(name, object : h.c {
                override fun a(videoItem: n) {
                    // Unlike loadAnimation, b() is not called here, so the animation is shown but
                    // not started.
                    drawable = d(videoItem, e_2())
                    setImageDrawable(drawable)
                }

                // Left empty, so this path changes nothing in the view.
                override fun a() = Unit
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the SVGA file with the given name, shows it and starts it.
     *
     * @param name name of the SVGA file
     * @param onEnd handed to the playback callback, called when the animation ends
     * @param onLoaded called as soon as parsing completes
     */
    fun loadAnimation(
        name: String,
        onEnd: (() -> Unit)? = null,
        onLoaded: (() -> Unit)? = null
    ) {
        try {
            svgaParser.a(name, object : h.c {
                override fun a(videoItem: n) {
                    drawable = d(videoItem, e_2())
                    setImageDrawable(drawable)
                    // onLoaded runs after b(), and the end callback is registered after both. When
                    // onEnd is null, any earlier callback stays in place.
                    b()
                    onLoaded?.invoke()
                    onEnd?.let { setCallback(PlaybackEndCallback(it)) }
                }

                // Left empty, so on this path onLoaded is never called and no end callback is
                // registered.
                override fun a() = Unit
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

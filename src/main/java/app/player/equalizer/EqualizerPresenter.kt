/*
 * A singleton that builds Android audio effects (Equalizer, BassBoost, Virtualizer, PresetReverb)
 * on one audio session and applies settings saved in the "equalizer" SharedPreferences. refresh
 * configures them in a fixed order: the equalizer and its style list, then bass boost, then
 * virtualizer, then preset reverb unless reverbSuppressed is set. Each effect is created on first
 * use, or released and rebuilt when recreate is true. A constructor that fails leaves its field
 * null, and that stage is skipped. The attached EqualizerListener is notified after each stage,
 * and refresh sets busy to false on every return after its first check.
 */
package app.player.equalizer

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.text.TextUtils
import app.common.CommonEnv
import app.player.media.util.applyEqualizerBands
import app.util.AppHelper
import com.dorverel.transfer.feature.player.base.R
import com.dorverel.transfer.feature.player.base.equalizer.EqualizerStyleAdapter.StyleItem

class EqualizerPresenter private constructor() : EqualizerRefresher {

    /**
     * 音效样式
     */
    lateinit var currentStyleName: String
    /**
     * Keys read here are "switch", "style_name", "bbslider", "virslider" and "selected_reverb".
     */
    val preferences: SharedPreferences =
        CommonEnv.getContext().getSharedPreferences("equalizer", Context.MODE_PRIVATE)
    /**
     * Rebuilt on each refresh: index 0 holds the custom style, and device preset i sits at index i
     * + 1.
     */
    val styles = mutableListOf<StyleItem>()
    @JvmField var equalizer: Equalizer? = null
    @JvmField var bassBoost: BassBoost? = null
    @JvmField var presetReverb: PresetReverb? = null
    @JvmField var virtualizer: Virtualizer? = null
    var listener: EqualizerListener? = null
    var reverbSuppressed = false
    @JvmField var busy = false
    /**
     * Zero means no session has been set, so audioSessionId falls back to defaultSessionId; for
     * example, 57 is used as is.
     */
    var sessionId = 0

    var reverbIdListener: ((Int) -> Unit)? = null

    /**
     * Creates a temporary MediaPlayer once only to read its session id, and releases it in finally
     * even if that read throws.
     */
    val defaultSessionId: Int by lazy {
        MediaPlayer().let { tempPlayer ->
            try {
                tempPlayer.audioSessionId
            } finally {
                tempPlayer.release()
            }
        }
    }

    val audioSessionId: Int
        get() {
            return if (sessionId == 0) {
                defaultSessionId
            } else {
                sessionId
            }
        }

    fun isSwitchOn(): Boolean {
        return preferences.getBoolean("switch", false)
    }

    fun createBassBoost() {
        bassBoost = try {
            // Uses priority 0 on the current audioSessionId. Like the other create methods, a
            // constructor failure is logged and leaves the field null rather than throwing.
            BassBoost(0, audioSessionId)
        } catch (it: Exception) {
            AppHelper.logWarn("EqualizerPresenter", it.message, it)
            null
        }
    }


    fun createEqualizer() {
        equalizer = try {
            Equalizer(0, audioSessionId)
        } catch (it: Exception) {
            AppHelper.logWarn("EqualizerPresenter", it.message, it)
            null
        }
    }


    fun createPresetReverb() {
        presetReverb = try {
            PresetReverb(0, audioSessionId)
        } catch (it: Exception) {
            AppHelper.logWarn("EqualizerPresenter", it.message, it)
            null
        }
    }


    fun createVirtualizer() {
        virtualizer = try {
            Virtualizer(0, audioSessionId)
        } catch (it: Exception) {
            AppHelper.logWarn("EqualizerPresenter", it.message, it)
            null
        }
    }

    override fun refresh(recreate: Boolean) {

        // 当音效为关，并且不需要调整音效界面时，跳过
        if (!isSwitchOn() && listener == null) return


        /**
         * start 应用音效 创建EQ
         */
        if (equalizer == null) {
            AppHelper.logDebug("EqualizerPresenter", "newEqualizerInstance audioSessionId:$audioSessionId")
            createEqualizer()
        } else if (recreate) {
            AppHelper.logDebug("EqualizerPresenter", "reCreateEqualizerInstance audioSessionId:$audioSessionId")
            // The old native effect is freed before a new one is bound to the same session.
            equalizer?.release()
            createEqualizer()
        }

        // Without an equalizer, refresh stops here, so bass boost, virtualizer and reverb are not
        // set up either.
        if (equalizer == null) {
            busy = false
            return
        }
        try {
            AppHelper.logDebug("EqualizerPresenter", "isSwitchOn:${isSwitchOn()}")
            equalizer?.setEnabled(isSwitchOn())
            // Returns "" when no style has been saved yet, which the empty-name branch below
            // relies on.
            currentStyleName = preferences.getString("style_name", "")!!
            val customStyle =
                StyleItem(CommonEnv.getContext().getString(R.string.video_custom))

            var style = 0
            // The custom style applies the saved band levels instead of a device preset.
            if (currentStyleName == customStyle.styleName) {
                customStyle.selected = true
                equalizer?.applyEqualizerBands(CommonEnv.getContext())
            }
            styles.clear()

            styles.add(customStyle)

            // style holds the preset number, not the list index. If preset 2 matches, style is 2
            // and styles[3] is selected; with the custom style or no match, style stays 0.
            for (i in 0 until equalizer!!.numberOfPresets) {
                val styleName = equalizer!!.getPresetName(i.toShort())
                val styleItem =
                    StyleItem(styleName)
                styles.add(styleItem)
                if (styleName == this.currentStyleName) {
                    styleItem.selected = true
                    style = i
                    equalizer?.usePreset(i.toShort())
                }
            }

            //no effect
            if (TextUtils.isEmpty(currentStyleName) && styles.size > 1) {
                // Nothing saved: the first device preset is marked and applied, and style stays 0.
                styles[1].selected = true
                equalizer!!.usePreset(0)
            }

            listener?.onEqualizerSetup(
                styles, style
            )
        } catch (it: Exception) {
            // Any failure while building styles ends refresh before the later effects.
            AppHelper.logWarn("EqualizerPresenter", it.message, it)
            busy = false
            return
        }
        /**
         * 应用音效 end
         */

        /**
         * 应用低音增强
         */
        if (bassBoost == null) {
            createBassBoost()
        } else if (recreate) {
            bassBoost?.release()
            createBassBoost()
        }
        // run lets return@run skip only this stage when setEnabled throws, so refresh goes on to
        // the virtualizer.
        run {
            if (bassBoost != null) {
                try {
                    bassBoost!!.setEnabled(isSwitchOn())
                } catch (it: Exception) {
                    return@run
                }

                // The saved strength defaults to 0 and is narrowed with toShort before it is
                // applied.
                val bbslider = preferences.getInt("bbslider", 0)
                bassBoost!!.setStrength(bbslider.toShort())

                listener?.onBassSetUp()
            }
        }
        /**
         * 应用低音增强 end
         */


        /**
         * 应用3D环绕
         */
        if (virtualizer == null) {
            createVirtualizer()
        } else if (recreate) {
            virtualizer?.release()
            createVirtualizer()
        }
        run {
            if (virtualizer != null) {
                try {
                    virtualizer!!.setEnabled(isSwitchOn())
                    // probe support; a failure here skips the virtualizer
                    virtualizer!!.strengthSupported
                } catch (it: Exception) {
                    return@run
                }

                // When strength is not supported, no mode or strength is set and the listener is
                // not told.
                if (virtualizer!!.strengthSupported) {
                    virtualizer!!.forceVirtualizationMode(2)
                    val value = preferences.getInt("virslider", 0)
                    val strength = value.toShort()
                    virtualizer!!.setStrength(strength)

                    listener?.onVirtualizerSetUp()
                }
            }
        }
        /**
         * 应用3D环绕 end
         */

        if (!reverbSuppressed) {
            /**
             * 应用混响preset预设样式
             */
            val selectedPresetReverb = preferences.getInt("selected_reverb", 0)
            // The reverb is created only when not suppressed, so a suppressed reverb keeps any
            // instance it already has.
            if (presetReverb == null) {
                createPresetReverb()
            } else if (recreate) {
                presetReverb?.release()
                createPresetReverb()
            }
            if (presetReverb != null) {
                try {
                    presetReverb!!.enabled = isSwitchOn()
                    presetReverb!!.preset = selectedPresetReverb.toShort()
                } catch (it: Exception) {
                    // A failure here ends refresh without calling reverbIdListener or the
                    // listener.
                    busy = false
                    return
                }

                // Hands out the effect id only after the preset has been set on it.
                reverbIdListener?.invoke(presetReverb!!.id)

                listener?.onPresetReverbSetUp(selectedPresetReverb)
            }
            /**
             * 应用混响preset预设样式 end
             */
        }
        busy = false
    }


    companion object {
        /**
         * The private constructor makes this lazy, synchronized instance the only way to get a
         * presenter.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EqualizerPresenter()
        }

        @JvmStatic
        fun getInstance(): EqualizerPresenter = instanceLazy.value
    }
}

/*
 * Runs a first-time guide as an ordered list of guide steps, keeping the current step number and a
 * finished flag in preferences. The entry points build or reuse the list in steps, map the stored
 * step back to a list index with findStepIndex, move to the following guide, save that guide's
 * nextStep, and attach it through showGuide. In portrait, with a video that is not judged
 * landscape, a SkipDialog is shown first. The shared mutable state (steps, skipGuide,
 * sensorListener, stored video size) is read and written from GlobalScope coroutines, and the old
 * list must be detached before steps is replaced.
 */
package app.player.guide

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import app.common.CommonEnv
import e.a.a.a.a.c.util.IdPrefixChecks
import e.a.a.a.a.c.util.PreferenceStore
import app.player.guide2.AbstractGuide
import app.player.guide2.AudioGuide
import app.player.guide2.CastGuide
import app.player.guide2.EqualizerGuide
import app.player.guide2.FinishGuide
import app.player.guide2.FloatGuide
import app.player.guide2.FloatHintGuide
import app.player.guide2.LockGuide
import app.player.guide2.PlayGuide
import app.player.guide2.SkipDialog
import app.player.guide2.SpeedGuide
import app.player.guide2.SubtitleGuide
import app.player.media.util.MediaUtilsKt.getBooleanSetting
import app.player.media.util.MediaUtilsKt.getIntSetting
import app.player.media.util.MediaUtilsKt.setBooleanSetting
import app.service.ServiceLocator
import app.util.AppHelper
import player.cast.PlayerService
import player.presenter.PlayerPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages step progression for the first-time user guide flow.
 * Tracks the current step and shows the matching guide.
 */
object GuideStepNavigation {

    /**
     * The stored value is a guide's nextStep, not a list position, because optional guides shift
     * positions; findStepIndex turns it back into an index.
     */
    private const val SP_KEY_CUR_GUIDE_STEP = "sp_key_cur_guide_step"
    private const val SP_KEY_FINISH_GUIDE = "sp_key_finish_guide"

    /**
     * This is replaced wholesale by startNewUserGuide and resetShowGuide, and every index lookup
     * uses whichever list is current.
     */
    private var steps = mutableListOf<AbstractGuide>()
    /**
     * Only resetShowGuide and resetShowGuide2 set this to true. Once it is set, shouldShowGuide
     * uses only the index rule, and showGuide attaches guides even when the finished flag is set.
     */
    private var skipGuide = false
    /**
     * Nothing here assigns a listener; showGuide and hideGuide only disable it and clear it.
     */
    var sensorListener: OrientationEventListener? = null
    /**
     * These are written only when startNewUserGuide gets a positive width and height. They then
     * stay in place and override the presenter's video info in isVideoLandscape.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var videoRotation = 0
    /**
     * This is stamped whenever a guide whose nextStep is 0 is shown.
     */
    var stepStartTime: Long? = null

    suspend fun curStep(): Int = withContext(Dispatchers.IO) {
        getIntSetting(SP_KEY_CUR_GUIDE_STEP)
    }

    suspend fun saveStep(step: Int) {
        withContext(Dispatchers.IO) {
            PreferenceStore.putInt2(SP_KEY_CUR_GUIDE_STEP, step)
        }
    }

    @JvmStatic
    fun shouldShowGuide(sessionTag: String): Boolean {
        if (skipGuide) {
            // In skip mode the guide counts as showable while the stored step maps to index 0 or
            // 1, or to no guide at all (-1).
            return findStepIndex(getIntSetting(SP_KEY_CUR_GUIDE_STEP)) <= 1
        }
        if (!ServiceLocator.getService(PlayerService::class.java)!!.isSeekable()) {
            // A non-seekable player marks the guide finished for good, so later calls end at the
            // finished check.
            setBooleanSetting(SP_KEY_FINISH_GUIDE, true)
            return false
        }
        if (!needsGuide(sessionTag))
            return false
        return !getBooleanSetting(SP_KEY_FINISH_GUIDE, false)
    }

    @JvmStatic
    fun isGuideActive(sessionTag: String): Boolean {
        // This is active only for the first two list positions; a stored step that is missing from
        // the list (-1) does not count.
        return shouldShowGuide(sessionTag) &&
            findStepIndex(getIntSetting(SP_KEY_CUR_GUIDE_STEP)).let { it >= 0 && it <= 1 }
    }

    fun needsGuide(id: String): Boolean {
        val pp = PlayerPresenter.getInstance(id)
        // The check is made on the presenter's sessionTag, not on id. It is true unless the tag is
        // type-2 and not the type-2 variant.
        return !IdPrefixChecks.isType2Id(pp.sessionTag) || IdPrefixChecks.isType2VariantId(pp.sessionTag)
    }

    fun isVideoLandscape(id: String): Boolean {
        val pp = PlayerPresenter.getInstance(id)
        pp.videoInfo ?: return false
        // A video whose source is "youtube" is never treated as landscape.
        if ("youtube" == pp.videoInfo!!.source) return false
        var rotation: Int
        var width: Int
        var height: Int
        // Size passed in by the caller wins over the presenter's video info
        if (videoWidth > 0 && videoHeight > 0) {
            rotation = videoRotation; width = videoWidth; height = videoHeight
        } else {
            rotation = pp.videoInfo!!.rotationDegrees
            width = pp.videoInfo!!.width; height = pp.videoInfo!!.height
        }
        // Example traces: 1080x1920 at 0 gives true, 1920x1080 at 0 gives false, any size at 90 or
        // 270 gives true, and any other angle gives false.
        return when {
            rotation == 0 || rotation == 180 -> width < height
            rotation == 90 || rotation == 270 -> true
            else -> false
        }
    }

    val isPortrait: Boolean
        get() {
            val dm = CommonEnv.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val rot = dm.defaultDisplay.rotation
            // This reads the display rotation only, so 0 and 180 count as portrait whatever the
            // device's natural orientation.
            return rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180
        }

    @JvmStatic
    fun startNewUserGuide(sessionTag: String, contentView: ViewGroup,
                          width: Int, height: Int, rotation: Int) {
        val pp = PlayerPresenter.getInstance(sessionTag)
        // Runs before steps is replaced, so it detaches the guides of the previous list.
        doDismissGuide(null)
        steps = guideSteps(sessionTag)

        // A non-positive width or height keeps whatever size an earlier call stored.
        if (width > 0 && height > 0) {
            videoWidth = width
            videoHeight = height
            videoRotation = rotation
        }

        GlobalScope.launch {
            if (!shouldShowGuide(sessionTag)) {
                return@launch
            }
            var current = curStep()
            // Stored steps 4 and 6 are bumped by one and saved before the next guide is picked, so
            // the lookup starts from 5 or 7.
            if (current == 4 || current == 6) {
                current = current + 1
                saveStep(current)
            }
            val next = withContext(Dispatchers.IO) {
                pickNextGuide()
            }
            // pickNextGuide returns null when the stored step is not in the list or belongs to the
            // last guide, and then nothing is shown.
            if (next == null) return@launch
            // The step is saved before the guide is shown, so a later nextGuide call must pass
            // this same value.
            saveStep(next.nextStep)
            val landscape = isVideoLandscape(sessionTag)
            // The SkipDialog appears only for list indices 0 and 1. Its onSkip passes the guide
            // that would have been shown on to resetShowGuide2.
            if (findStepIndex(next.nextStep) < 2 && isPortrait && !landscape) {
                val dlg = SkipDialog(pp.sessionTag)
                dlg.onSkip = {
                    GlobalScope.launch {
                        resetShowGuide2(next, sessionTag, contentView, pp)
                    }
                }
                showGuide(contentView, dlg)
            } else {
                showGuide(contentView, next)
            }
        }
    }

    /** The guide's steps for this session's player, in order. */
    private fun guideSteps(sessionTag: String): MutableList<AbstractGuide> {
        val pp = PlayerPresenter.getInstance(sessionTag)

        val guideList = mutableListOf<AbstractGuide>()
        guideList.clear()
        // The order is Speed, Play, optional Cast, optional Float and FloatHint, Audio, Subtitle,
        // optional Equalizer, Lock, then optional Finish. That gives 5 to 10 guides.
        guideList.add(SpeedGuide(sessionTag))
        guideList.add(PlayGuide(sessionTag))
        if (ServiceLocator.getService(PlayerService::class.java)!!.isFullscreen())
            guideList.add(CastGuide(sessionTag))
        if (pp.isFloatingEnabled && !pp.isYoutubeVideo) {
            guideList.add(FloatGuide(sessionTag))
            guideList.add(FloatHintGuide(sessionTag))
        }
        guideList.add(AudioGuide(sessionTag))
        guideList.add(SubtitleGuide(sessionTag))
        if (ServiceLocator.getService(PlayerService::class.java)!!.isRepeating())
            guideList.add(EqualizerGuide(sessionTag))
        guideList.add(LockGuide(sessionTag))
        if (ServiceLocator.getService(PlayerService::class.java)!!.isReady())
            guideList.add(FinishGuide(sessionTag))
        return guideList
    }

    @JvmStatic
    fun resetShowGuide(sessionTag: String, contentView: ViewGroup) {
        doDismissGuide(null)
        steps = guideSteps(sessionTag)
        GlobalScope.launch(Dispatchers.Main) {
            // After step 0 is saved, nextGuide with step 0 advances from the guide whose nextStep
            // is 0. If no guide has that value, findStepIndex returns -1 and nothing is shown.
            saveStep(0)
            val finished = withContext(Dispatchers.IO) { getBooleanSetting(SP_KEY_FINISH_GUIDE, false) }
            // When the guide is finished or the session does not need it, skip mode makes
            // shouldShowGuide fall back to the index rule.
            if (finished || !needsGuide(sessionTag)) skipGuide = true
            val landscape = isVideoLandscape(sessionTag)
            // From step 0 the guide goes on to its next step (the gestures), as a new user's does.
            if (isPortrait && !landscape) {
                val dlg = SkipDialog(sessionTag)
                dlg.onSkip = { nextGuide(sessionTag, contentView, 0) }
                showGuide(contentView, dlg)
            } else {
                nextGuide(sessionTag, contentView, 0)
            }
        }
    }

    fun resetShowGuide2(next: AbstractGuide?, id: String, flContent: ViewGroup?, pp: PlayerPresenter) {
        GlobalScope.launch(Dispatchers.Main) {
            // If the guide is finished, this switches to skip mode and dismisses everything, first
            // through another SkipDialog in portrait. Otherwise it detaches all guides and
            // attaches next.
            if (withContext(Dispatchers.IO) { getBooleanSetting(SP_KEY_FINISH_GUIDE, false) }) {
                skipGuide = true
                val landscape = isVideoLandscape(id)
                if (isPortrait && !landscape) {
                    val dlg2 = SkipDialog(pp.sessionTag)
                    dlg2.onSkip = { dismissGuide(flContent) }
                    showGuide(flContent, dlg2)
                } else {
                    dismissGuide(flContent)
                }
            } else {
                // Here on the main thread: the old guides go before the next one is attached.
                doDismissGuide(flContent)
                if (next == null) return@launch
                showGuide(flContent, next)
            }
        }
    }

    @JvmStatic
    fun nextGuide(sessionTag: String, contentView: ViewGroup, step: Int) {
        // The check is repeated inside the coroutine because the saved step changes there.
        if (!shouldShowGuide(sessionTag)) return
        GlobalScope.launch(Dispatchers.Main) {
            val s = curStep()
            // A call whose step no longer matches the saved one does nothing, so a repeated or
            // late call cannot skip a guide.
            if (s != step) return@launch
            val idx = findStepIndex(s)
            if (idx < 0) return@launch
            // On the last guide nothing advances, and that guide stays attached.
            if (idx >= steps.size - 1) return@launch
            steps[idx].onDetach(contentView)
            val next = steps[idx + 1]
            saveStep(next.nextStep)
            // Saving can move the index past 1, which in skip mode makes shouldShowGuide return
            // false.
            if (!shouldShowGuide(sessionTag)) return@launch
            showGuide(contentView, next)
        }
    }

    fun dismissGuide(flContent: ViewGroup?) {
        GlobalScope.launch(Dispatchers.Main) { doDismissGuide(flContent) }
    }

    suspend fun showGuide(flContent: ViewGroup?, guide: AbstractGuide) {
        // Only a guide with nextStep 0 resets the timer; every other guide leaves it unchanged.
        if (guide.nextStep == 0)
            stepStartTime = System.currentTimeMillis()
        withContext(Dispatchers.Main) {
            try {
                sensorListener?.disable()
            } catch (e: Exception) {
                AppHelper.logWarnWithThrowable("GuideStepNavigation", "sensors disable fail", e)
            }
            sensorListener = null
            // A finished guide is attached only in skip mode. A null flContent attaches nothing,
            // but the sensor listener is still cleared.
            if (withContext(Dispatchers.IO) { getBooleanSetting(SP_KEY_FINISH_GUIDE, false) } && !skipGuide)
                return@withContext
            flContent?.let { guide.onAttach(it) }
        }
    }

    fun findStepIndex(step: Int): Int {
        // If several guides share the value, the last match wins. The result is -1 when none match
        // or steps is empty.
        var last = -1
        steps.forEachIndexed { i, g ->
            if (g.nextStep == step) last = i
        }
        return last
    }

    /**
     * This gives Java callers an extension form under the name hideGuideOf.
     */
    @JvmStatic
    @JvmName("hideGuideOf")
    fun ViewGroup.hideGuide() = hideGuide(this)

    @JvmStatic
    fun hideGuide(contentView: ViewGroup) {
        doDismissGuide(contentView)
        sensorListener?.disable()
        sensorListener = null
    }

    fun doDismissGuide(target: ViewGroup?) {
        // Every guide in the current list gets onDetach, even with a null target.
        for (g in steps) {
            g.onDetach(target)
        }
    }

    private suspend fun pickNextGuide(): AbstractGuide? {
        val step = withContext(Dispatchers.IO) { curStep() }
        val idx = findStepIndex(step)
        // The result is null when the step is unknown or belongs to the final guide; otherwise it
        // is the guide right after the matched one.
        if (idx < 0 || idx >= steps.size - 1) return null
        return steps[idx + 1]
    }

}

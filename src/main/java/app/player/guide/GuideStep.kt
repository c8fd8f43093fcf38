package app.player.guide

import android.view.ViewGroup

/**
 * One step of the first-time guide. While a step shows, its nextStep is the stored guide step,
 * which the controller's buttons pass back to GuideStepNavigation.nextGuide to move on.
 */
interface GuideStep {
    fun getPriority(): Int

    val nextStep: Int
        get() = getPriority()

    fun onAttach(contentView: ViewGroup)

    fun onDetach(contentView: ViewGroup?)
}

package com.elvino.transfer.base

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * The app's screens: the layout comes from the constructor; Back goes to onBackPressed; navigation
 * happens only from this screen's own destination and not while its enter animation runs.
 */
open class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    /** True while the enter animation runs. */
    var animating = false
        private set

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    /** The nav destination id of this screen; 0 lets it navigate from any destination. */
    open fun getNavigateId(): Int = 0

    open fun pageName(): String = javaClass.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /** Back: up one screen, or out of the app from the first one. */
    open fun onBackPressed() {
        if (!findNavController().popBackStack()) requireActivity().finish()
    }

    /** A page inside a pager leaves Back to its parent. */
    fun disableOnBackPressed() {
        backCallback.isEnabled = false
    }

    fun enableOnBackPressed() {
        backCallback.isEnabled = true
    }

    private fun canNavigate(): Boolean {
        if (animating) return false
        val id = getNavigateId()
        return id == 0 || findNavController().currentDestination?.id == id
    }

    fun navigate(directions: NavDirections) {
        if (canNavigate()) findNavController().navigate(directions)
    }

    fun navigate(@IdRes id: Int) = navigate(id, null)

    fun navigate(@IdRes id: Int, args: Bundle?) {
        if (canNavigate()) findNavController().navigate(id, args)
    }

    /** A cached root view may come back faded out by the exit transition. */
    fun resetViewAlpha(view: View) {
        view.alpha = 1f
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        if (nextAnim == 0) return null
        val animator = try {
            AnimatorInflater.loadAnimator(requireContext(), nextAnim)
        } catch (e: RuntimeException) {
            return null
        }
        if (enter) {
            animating = true
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            })
        }
        return animator
    }
}

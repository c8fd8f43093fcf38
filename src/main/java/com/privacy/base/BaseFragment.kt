/*
 * Gives a fragment a view model of the type named as its generic argument, built with the
 * application context, and sends the activity's Back presses through a callback to onBackPressed.
 * vm() creates the model on first use through ViewModelProvider and caches it. The back callback
 * is registered in onAttach, bound to this fragment's lifecycle, and can be switched off and on.
 * navigate and onBackPressed both work through the fragment's NavController.
 */
package com.privacy.base

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.lib.mvvm.vm.AndroidViewModel
import java.lang.reflect.ParameterizedType

/**
 * A screen with its view model VM, made with the app context; Back goes to onBackPressed, and the
 * enter and exit animations are reported to the hooks.
 */
abstract class BaseFragment<VM : AndroidViewModel> : Fragment() {

    private var viewModel: VM? = null

    /**
     * Enabled from the start, so this fragment takes Back as soon as it is attached.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    abstract fun layoutId(): Int

    open fun getNavigateId(): Int = 0

    open fun pageName(): String = javaClass.simpleName

    @Suppress("UNCHECKED_CAST")
    fun vm(): VM {
        viewModel?.let { return it }
        // The model class is read from the direct superclass's first type argument, so the
        // concrete fragment must extend BaseFragment<SomeVm> itself; otherwise the cast throws.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        val context = requireContext().applicationContext
        val factory = object : ViewModelProvider.Factory {
            // Any requested model is built through its one-argument Context constructor, given the
            // application context rather than the activity; a model without that constructor makes
            // getConstructor throw.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.getConstructor(Context::class.java).newInstance(context)
        }
        // The provider returns the same instance for this fragment across configuration changes;
        // the field only saves the reflection on later calls.
        return ViewModelProvider(this, factory)[type].also { viewModel = it }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With this fragment as lifecycle owner, the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    open fun onBackPressed() {
        // popBackStack returns false when there is nothing left to pop, and then the whole
        // activity finishes.
        if (!findNavController().popBackStack()) requireActivity().finish()
    }

    fun disableOnBackPressed() {
        backCallback.isEnabled = false
    }

    fun enableOnBackPressed() {
        backCallback.isEnabled = true
    }

    open fun navigate(@IdRes resId: Int, args: Bundle?) {
        val controller = findNavController()
        // With getNavigateId 0, navigation always happens; otherwise only while the current
        // destination is that id. For example, with id 7 and current destination 9, the call is
        // ignored, so a repeat tap after leaving the page does nothing.
        if (getNavigateId() == 0 || controller.currentDestination?.id == getNavigateId()) controller.navigate(resId, args)
    }

    /** Puts the menu resource on the toolbar, its taps going to listener. */
    fun Toolbar.setMenu(menuRes: Int, listener: Toolbar.OnMenuItemClickListener) {
        menu.clear()
        inflateMenu(menuRes)
        setOnMenuItemClickListener(listener)
    }

    fun findMenuItem(toolbar: Toolbar, @IdRes id: Int): MenuItem = toolbar.menu.findItem(id)

    open fun onEnterStart(animRes: Int) {}
    open fun onEnterEnd(animRes: Int) {}
    open fun onExitStart(animRes: Int) {}
    open fun onExitEnd(animRes: Int) {}
}

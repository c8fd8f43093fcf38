package app.category

import com.lib.mvvm.vm.AndroidViewModel

/** Holds the view model that hears selection changes. */
interface SelectionViewModelHolder {
    val viewModel: AndroidViewModel
}

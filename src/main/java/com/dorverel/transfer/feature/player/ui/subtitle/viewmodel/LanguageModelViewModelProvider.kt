/*
 * Supplies a new LanguageModelViewModel on each call, for use as a lazy initializer.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

object LanguageModelViewModelProvider : () -> LanguageModelViewModel {
    override fun invoke(): LanguageModelViewModel {
        return LanguageModelViewModel()
    }

}

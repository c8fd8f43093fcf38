/*
 * Called by EqualizerPresenter.refresh as each effect is configured; onEqualizerSetup receives the
 * style list and the index of the matched preset.
 */
package app.player.equalizer

import com.dorverel.transfer.feature.player.base.equalizer.EqualizerStyleAdapter.StyleItem

interface EqualizerListener {
    fun onPresetReverbSetUp(selectedPresetReverb: Int)

    fun onVirtualizerSetUp()

    fun onEqualizerSetup(
        styles: MutableList<StyleItem>,
        selectedStyleIndex: Int
    )

    fun onBassSetUp()
}

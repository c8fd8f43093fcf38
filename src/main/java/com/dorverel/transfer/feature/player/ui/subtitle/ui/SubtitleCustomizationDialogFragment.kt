package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.RadioGroup
import app.player.media.util.getRealScreenHeight
import app.player.media.util.getScreenWidth
import com.dorverel.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.dorverel.transfer.feature.player.ui.model.SubtitleCustomization
import com.player.ui.R
import media.engine.util.LazyUtils

/**
 * Subtitle text size and colour. A choice is kept in the player settings the subtitle view reads
 * (key_subtitle_text_size, key_subtitle_text_color) and handed to customizationListener at once.
 */
class SubtitleCustomizationDialogFragment : BaseChildDialogFragment() {

    var customizationListener: ((customization: SubtitleCustomization) -> Unit)? = null

    override fun getLayoutId() = R.layout.dialog_subtitle_customization

    override fun getWidth() = if (isPortrait) -1 else requireContext().getScreenWidth() / 2

    override fun getHeight() = if (isPortrait) requireContext().getRealScreenHeight() / 2 else -1

    override fun initView(savedInstanceState: Bundle?) {
        val size = LazyUtils.getInt(KEY_SIZE, SIZES[1])
        val color = LazyUtils.getInt(KEY_COLOR, COLORS[0])
        val sizes = requireView().findViewById<RadioGroup>(R.id.rgSize)
        val colors = requireView().findViewById<RadioGroup>(R.id.rgColor)
        sizes.check(sizes.getChildAt(SIZES.indexOf(size).coerceAtLeast(0)).id)
        colors.check(colors.getChildAt(COLORS.indexOf(color).coerceAtLeast(0)).id)
        val save = RadioGroup.OnCheckedChangeListener { _, _ ->
            val customization = SubtitleCustomization(
                SIZES[sizes.indexOfChild(sizes.findViewById(sizes.checkedRadioButtonId))],
                COLORS[colors.indexOfChild(colors.findViewById(colors.checkedRadioButtonId))])
            LazyUtils.preferences?.edit()?.putInt(KEY_SIZE, customization.getTextSize())
                ?.putInt(KEY_COLOR, customization.getColor())?.apply()
            customizationListener?.invoke(customization)
        }
        sizes.setOnCheckedChangeListener(save)
        colors.setOnCheckedChangeListener(save)
    }

    companion object {
        private const val KEY_SIZE = "key_subtitle_text_size"
        private const val KEY_COLOR = "key_subtitle_text_color"
        private val SIZES = listOf(16, 20, 26)
        private val COLORS = listOf(Color.WHITE, Color.YELLOW, Color.CYAN)

        @JvmStatic
        fun newInstance(sessionTag: String) = SubtitleCustomizationDialogFragment().apply {
            arguments = Bundle().apply { putString("session_tag", sessionTag) }
        }
    }
}

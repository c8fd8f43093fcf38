/*
 * Builds the equalizer menu from EqualizerPresenter's saved preferences, and hands every user
 * change back as a preference write followed by refresh(false). The presenter answers through the
 * EqualizerListener callbacks, which fill the style list and the band bars and show the chosen
 * reverb. The fragment registers as the listener in initView and clears it in onDestroyView.
 */
package com.dorverel.transfer.feature.player.base.equalizer

import android.os.Bundle
import android.util.Pair
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.equalizer.EqualizerListener
import app.player.equalizer.EqualizerPresenter
import com.dorverel.transfer.feature.player.base.R
import com.dorverel.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.dorverel.transfer.feature.player.base.equalizer.EqualizerStyleAdapter.StyleItem

/**
 * The equalizer: on/off, the sound styles (the custom one and the device's presets), the bands, bass
 * boost and 3D surround. Each change is saved in EqualizerPresenter's preferences and applied by its
 * refresh; a band moved makes the style the custom one, whose levels are kept as slide1..slide5.
 */
class EqualizerDialogFragment : BaseMenuDialogFragment(), EqualizerListener {
    private val presenter = EqualizerPresenter.getInstance()
    private val styleAdapter = EqualizerStyleAdapter()
    private val bandAdapter = EqualizerAdapter()

    override fun getLayoutId() = R.layout.player_dialog_equalizer

    override fun initView(savedInstanceState: Bundle?) {
        val view = requireView()
        val switch = view.findViewById<SwitchCompat>(R.id.swEqualizer)
        // The switch starts from the saved state, and its listener is set afterwards, so setting
        // the initial state writes nothing back.
        switch.isChecked = presenter.isSwitchOn()
        switch.setOnCheckedChangeListener { _, on ->
            presenter.preferences.edit().putBoolean("switch", on).apply()
            presenter.refresh(false)
        }
        view.findViewById<RecyclerView>(R.id.rvEqualizerStyle).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = styleAdapter
        }
        styleAdapter.setOnItemClickListener { _, _, position ->
            presenter.preferences.edit().putString("style_name", styleAdapter.getItem(position).styleName).apply()
            presenter.refresh(false)
        }
        view.findViewById<RecyclerView>(R.id.rvEqualizer).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = bandAdapter
        }
        // Only the end of a drag is saved, so a band writes and refreshes once per touch, not on
        // every step.
        bandAdapter.seekBarAdapterChangeListener = object : EqualizerAdapter.SeekBarChangeListener {
            override fun onProgressChanged(position: Int, seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(position: Int, seekBar: SeekBar) {}
            override fun onStopTrackingTouch(position: Int, seekBar: SeekBar) {
                // The bar starts at 0, so its progress is shifted by the lowest level: with a
                // range of -1500..1500, a bar at 1000 saves -500. Without an equalizer, the shift
                // is 0.
                val min = presenter.equalizer?.bandLevelRange?.get(0) ?: 0
                presenter.preferences.edit().putString("style_name", getString(R.string.video_custom))
                    .putInt("slide${position + 1}", seekBar.progress + min).apply()
                presenter.refresh(false)
            }
        }
        // The bass boost and surround bars save their raw progress, unshifted, and start at 0 when
        // nothing is saved.
        bindSlider(view.findViewById(R.id.sbBassBoost), "bbslider")
        bindSlider(view.findViewById(R.id.sbVirtualizer), "virslider")
        val reverb = view.findViewById<TextView>(R.id.tvReverb)
        reverb.setOnClickListener {
            ReverbDialog(requireContext(), reverb, resources.getStringArray(R.array.player_reverbs)).apply {
                // The reverb is saved as its index in player_reverbs, the same array
                // onPresetReverbSetUp reads the name from.
                onItemClickListener = { position ->
                    presenter.preferences.edit().putInt("selected_reverb", position).apply()
                    presenter.refresh(false)
                }
            }.show()
        }
        // Registering before the refresh lets that refresh call back into this fragment and fill
        // the lists.
        presenter.listener = this
        presenter.refresh(false)
    }

    private fun bindSlider(bar: SeekBar, key: String) {
        bar.progress = presenter.preferences.getInt(key, 0)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.preferences.edit().putInt(key, seekBar.progress).apply()
                presenter.refresh(false)
            }
        })
    }

    override fun onDestroyView() {
        // Cleared before the view goes, so the presenter no longer calls into these views.
        presenter.listener = null
        super.onDestroyView()
    }

    override fun onEqualizerSetup(styles: MutableList<StyleItem>, selectedStyleIndex: Int) {
        // A copy is passed, so the adapter does not hold the presenter's list.
        styleAdapter.setNewData(ArrayList(styles))
        // The bands as the session has them now, each on a bar from the lowest level to the highest.
        val equalizer = presenter.equalizer ?: return
        val (min, max) = equalizer.bandLevelRange.let { it[0] to it[1] }
        // Each bar is max − min long: with -1500..1500 that is 3000, and a band at level 0 shows
        // at 1500.
        bandAdapter.maxProgress = max - min
        bandAdapter.setNewData((0 until equalizer.numberOfBands).map { band ->
            val hz = equalizer.getCenterFreq(band.toShort()) / 1000
            Pair(if (hz < 1000) "${hz}Hz" else "${hz / 1000}kHz", equalizer.getBandLevel(band.toShort()) - min)
        })
    }

    override fun onPresetReverbSetUp(selectedPresetReverb: Int) {
        view?.findViewById<TextView>(R.id.tvReverb)?.text = resources.getStringArray(R.array.player_reverbs)[selectedPresetReverb]
    }

    /**
     * Nothing to update: the bass and surround bars keep the position they were given in initView.
     */
    override fun onVirtualizerSetUp() {}

    override fun onBassSetUp() {}

    companion object {
        /** audioMode: opened from the pure-audio screen. */
        @JvmStatic
        fun newInstance(audioMode: Boolean) = EqualizerDialogFragment().apply {
            arguments = Bundle().apply { putBoolean("audio_mode", audioMode) }
        }
    }
}

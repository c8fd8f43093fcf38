/*
 * Tints an image view with the player_base_colorPrimary value from b.c while it is selected, and
 * clears the tint otherwise. setSelected, applySkin and restoring a SavedState all pass through
 * the private setColorFilter, so after each one the tint follows the current selection.
 * autoPrimaryColorEnable can suppress the tint even when the view is selected. Both boolean flags
 * survive save and restore through the nested SavedState parcel.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet

import androidx.customview.view.AbsSavedState

import app.util.AppHelper

import c0.a.b.a.b

import com.dorverel.transfer.feature.player.base.R

import skin.support.widget.SkinCompatImageView

class SkinColorPrimaryImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SkinCompatImageView(context, attrs, defStyle) {

    val TAG: String = "SkinColorPrimaryImageView"
    /**
     * When false, selecting the view no longer adds a tint.
     */
    var autoPrimaryColorEnable = true
    /**
     * Saved and restored with the view state, alongside autoPrimaryColorEnable.
     */
    var autoFilterLightColor = true

    private fun setColorFilter(isSelected: Boolean) {
        if (isSelected) {
            if (autoPrimaryColorEnable) {
                setColorFilter(
                    b.c(
                        context,
                        R.color.player_base_colorPrimary
                    )
                )
            } else {
                clearColorFilter()
            }
        } else {
            clearColorFilter()
        }
    }

    override fun applySkin() {
        super.applySkin()
        // Reapplies the selection tint after the base class's skin update.
        setColorFilter(isSelected)
    }


    override fun onRestoreInstanceState(state: Parcelable) {
        AppHelper.logDebug(TAG, " SkinColorPrimaryImageView onRestoreInstanceState  state = $state")
        // For a SavedState, both flags are restored and the tint is reapplied before the parent
        // state goes to super. Any other state is logged with a ClassCastException and passed to
        // super unchanged, so the current flags are kept.
        if (state is SavedState) {
            autoFilterLightColor = state.autoFilterLightColor
            autoPrimaryColorEnable = state.autoPrimaryColorEnable
            setColorFilter(isSelected)
            super.onRestoreInstanceState(state.superState)
        } else {
            val throwable = ClassCastException("state = $state")
            AppHelper.logWarnWithThrowable(TAG, "ClassCastException state = $state", throwable)
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return super.onSaveInstanceState().let {
            // The parent state is asserted non-null, so a null from super throws here.
            SavedState(it!!).apply {
                this.autoFilterLightColor = this@SkinColorPrimaryImageView.autoFilterLightColor
                this.autoPrimaryColorEnable =
                    this@SkinColorPrimaryImageView.autoPrimaryColorEnable
                AppHelper.logDebug(TAG, " SkinColorPrimaryImageView onSaveInstanceState  state = $this")

            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setColorFilter(selected)
    }

    /**
     * Parcels the two flags after the parent state as single bytes, 1 for true and 0 for false.
     * Reads must follow the same order that writeToParcel uses.
     */
    class SavedState : AbsSavedState {
        var autoPrimaryColorEnable = true
        var autoFilterLightColor = true

        constructor(parcel: Parcel) : this(parcel, null)

        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            // Any non-zero byte reads as true.
            autoPrimaryColorEnable = source.readByte() != 0.toByte()
            autoFilterLightColor = source.readByte() != 0.toByte()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte(if (autoPrimaryColorEnable) 1 else 0)
            out.writeByte(if (autoFilterLightColor) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel, null)
                override fun createFromParcel(
                    source: Parcel,
                    loader: ClassLoader
                ) = SavedState(source, loader)

                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }
}

package com.elvino.transfer.ext

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import app.image.ImageLoaderProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Loads the resource with rounded corners (the larger of the two radii, in dp). */
fun ImageLoaderProvider.ImageLoader.loadRoundCorner(
    fragment: Fragment, view: ImageView, @DrawableRes resId: Int, radiusX: Float, radiusY: Float
) {
    val radius = (maxOf(radiusX, radiusY) * view.resources.displayMetrics.density).toInt()
    Glide.with(fragment).load(resId).transform(RoundedCorners(maxOf(radius, 1))).into(view)
}

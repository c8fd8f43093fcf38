package app.image

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/** The app's image loader (Glide): every caller gets the same one, under whichever name it asks. */
object ImageLoaderProvider {

    private val loader = ImageLoader()

    @JvmStatic fun get(): ImageLoader = loader
    @JvmStatic fun getInstance(): ImageLoader = loader
    @JvmStatic fun getIns(): ImageLoader = loader
    @JvmStatic fun provide(): ImageLoader = loader
    @JvmStatic fun getImageLoader(): ImageLoader = loader
    @JvmStatic fun getLoader(): ImageLoader = loader

    /** Loads files, urls, resources and bitmaps into image views, or ahead into the cache. */
    class ImageLoader {

        /** A resource id, path, url, Uri or bitmap into the view. */
        fun load(view: ImageView, model: Any?) {
            Glide.with(view).load(model).into(view)
        }

        fun load(view: ImageView, path: String?, placeholder: Drawable?) {
            Glide.with(view).load(path).placeholder(placeholder).error(placeholder).into(view)
        }

        fun load(view: ImageView, path: String?, @ColorInt placeholderColor: Int) =
            load(view, path, ColorDrawable(placeholderColor))

        fun load(fragment: Fragment, view: ImageView, model: Any?) {
            Glide.with(fragment).load(model).into(view)
        }

        /** Loads ahead, so the image shows at once when a view asks for it. */
        fun load(fragment: Fragment, @DrawableRes resId: Int) {
            Glide.with(fragment).load(resId).preload()
        }

        fun loadImg(fragment: Fragment, @DrawableRes resId: Int) = load(fragment, resId)

        @JvmOverloads
        fun loadPath(view: ImageView, path: String?, placeholder: Drawable? = null) = load(view, path, placeholder)

        fun loadResource(view: ImageView, @DrawableRes resId: Int) = load(view, resId)

        fun loadInto(view: ImageView, path: String?, @ColorInt placeholderColor: Int) = load(view, path, placeholderColor)

        /** A video's or image's thumbnail, from its file. */
        fun loadThumbnail(view: ImageView, path: String?) {
            Glide.with(view).load(path).thumbnail(0.25f).into(view)
        }

        fun show(view: ImageView, @DrawableRes resId: Int) = load(view, resId)
    }
}

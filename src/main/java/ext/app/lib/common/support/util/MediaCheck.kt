package ext.app.lib.common.support.util

import android.os.Build

object MediaCheck {
    const val RENDER_NONE = 0
    const val RENDER_SURFACE_VIEW = 1
    const val RENDER_TEXTURE_VIEW = 2

    /**
     * A SurfaceView's surface is destroyed when the page stops; before API 23 a codec cannot be moved
     * to a new output surface, so the player is released instead.
     */
    @JvmStatic
    fun needSurfaceWorkaround(renderType: Int): Boolean =
        renderType == RENDER_SURFACE_VIEW && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}

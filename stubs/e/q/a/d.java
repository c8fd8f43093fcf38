// Plain stand-in for SVGAPlayer's SVGADrawable under its obfuscated name e.q.a.d (served by no
// registry; the renderer is not rebuilt): the drawable of an animation, which draws nothing.
package e.q.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class d extends Drawable {
    public final n videoItem;
    public final e_2 dynamicItem;

    public d(n videoItem, e_2 dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}

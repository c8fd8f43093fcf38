// Stands for skin-support's SkinCompatImageView (skin.support, not served): the app has one skin, so it is
// the AppCompat widget whose applySkin() subclasses override to re-apply their colors.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import c0.a.e.h;

public class SkinCompatImageView extends AppCompatImageView implements h {

    public SkinCompatImageView(Context context) {
        this(context, null);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
    }
}

// Stands for skin-support's SkinCompatTextView (skin.support, not served): the app has one skin, so it is
// the AppCompat widget whose applySkin() subclasses override to re-apply their colors.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import c0.a.e.h;

public class SkinCompatTextView extends AppCompatTextView implements h {

    public SkinCompatTextView(Context context) {
        this(context, null);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
    }
}

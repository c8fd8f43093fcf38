// Stands for skin-support's SkinCompatEditText (skin.support, not served): the app has one skin, so it is
// the AppCompat widget whose applySkin() subclasses override to re-apply their colors.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import c0.a.e.h;

public class SkinCompatEditText extends AppCompatEditText implements h {

    public SkinCompatEditText(Context context) {
        this(context, null);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
    }
}

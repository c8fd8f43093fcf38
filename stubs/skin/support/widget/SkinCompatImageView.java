package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for skin-support's ImageView (the library is not served). The app ships one skin, so
 * the view shows its resources as they are.
 */
public class SkinCompatImageView extends AppCompatImageView {
  public SkinCompatImageView(Context context) {
    this(context, null);
  }

  public SkinCompatImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}

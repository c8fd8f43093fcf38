package e.l.a.c.j1;

import android.graphics.Bitmap;
import android.text.Layout;

import com.google.android.exoplayer2.text.Cue;

/**
 * Stand-in for ExoPlayer 2.11's Cue ("a_2" under text in the renamed copy): a text, b alignment,
 * c bitmap, d line, e_4 line type, f line anchor, g position, h position anchor, i size, j bitmap
 * height, k window colour set, o window colour, p text size type, q text size. Copied from
 * ExoPlayer 2.19.1's Cue.
 */
public final class a_2 {
    public final CharSequence a;
    public final Layout.Alignment b;
    public final Bitmap c;
    public final float d;
    public final int e_4;
    public final int f;
    public final float g;
    public final int h;
    public final float i;
    public final float j;
    public final boolean k;
    public final int o;
    public final int p;
    public final float q;

    public a_2(Cue cue) {
        a = cue.text;
        b = cue.textAlignment;
        c = cue.bitmap;
        d = cue.line;
        e_4 = cue.lineType;
        f = cue.lineAnchor;
        g = cue.position;
        h = cue.positionAnchor;
        i = cue.size;
        j = cue.bitmapHeight;
        k = cue.windowColorSet;
        o = cue.windowColor;
        p = cue.textSizeType;
        q = cue.textSize;
    }
}

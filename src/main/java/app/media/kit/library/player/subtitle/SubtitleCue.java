/*
 * Carries one cue's text or bitmap with its placement and sizing as plain final fields, filled
 * once by the constructor and never reassigned. Nothing here checks or converts the values, so
 * whatever the producer passes is exactly what the subtitle view reads.
 */
package app.media.kit.library.player.subtitle;

import android.graphics.Bitmap;
import android.text.Layout;

/**
 * One subtitle cue of an embedded text track, as the player hands it to the subtitle view.
 */
public class SubtitleCue {
    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final int textSizeType;
    public final float textSize;
    public final float size;
    public final float bitmapHeight;
    public final boolean windowColorSet;
    public final int windowColor;

    /**
     * Stores each argument as given, one per field. The text and bitmap are kept by reference, so
     * later changes to those objects show through the cue.
     */
    public SubtitleCue(CharSequence text, Layout.Alignment textAlignment, Bitmap bitmap, float line, int lineType,
                       int lineAnchor, float position, int positionAnchor, int textSizeType, float textSize,
                       float size, float bitmapHeight, boolean windowColorSet, int windowColor) {
        this.text = text;
        this.textAlignment = textAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.textSizeType = textSizeType;
        this.textSize = textSize;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
    }
}

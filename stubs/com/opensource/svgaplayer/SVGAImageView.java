// Plain stand-in for SVGAPlayer's SVGAImageView (the SVGA animation renderer, served by no registry;
// a renderer is not rebuilt): an ImageView that shows the drawable it is given. Its animation has no
// frames, so a start ends at once and the callback hears onFinished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import e.q.a.b;

public class SVGAImageView extends ImageView {
    /** clearsAfterStop: a stop also takes the drawable away. */
    protected boolean c = true;
    private b callback;
    private boolean running;

    public SVGAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(b callback) {
        this.callback = callback;
    }

    /** startAnimation: runs to its end, which the callback hears after the caller's turn. */
    public void b() {
        running = true;
        post(() -> {
            if (running) {
                running = false;
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    /** stopAnimation(clear) */
    public void a(boolean clear) {
        running = false;
        if (clear) {
            setImageDrawable(null);
        }
    }
}

package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the QR scanner library's camera view (not served; the camera is a device). It holds
 * the scan box view and the result delegate; frames come in through {@link #onPreviewFrame}, which
 * a camera (or a test) hands a picture to, and subclasses decode them while scanning.
 */
public abstract class QRCodeView extends FrameLayout {

    /** The result delegate: a() camera error, a(boolean) dark scene, a(String) decoded text. */
    public interface b {
        void a();

        void a(boolean isDark);

        void a(String result);
    }

    /** The scan box drawn over the preview. */
    public final ScanBoxView c;
    /** The result delegate. */
    public b d;
    protected boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = new ScanBoxView(context);
        addView(c);
    }

    public ScanBoxView getScanBoxView() {
        return c;
    }

    public void setDelegate(b delegate) {
        d = delegate;
    }

    /** Starts the camera and scanning. */
    public void b() {
        spotting = true;
    }

    /** Stops scanning and the camera. */
    public void c() {
        spotting = false;
    }

    /** A camera frame: decoded while scanning, the text goes to the delegate. */
    public void onPreviewFrame(android.graphics.Bitmap frame) {
        if (!spotting || d == null) return;
        String text = decode(frame);
        if (text != null) {
            spotting = false;
            d.a(text);
        }
    }

    protected abstract String decode(android.graphics.Bitmap frame);
}

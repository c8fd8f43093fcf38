// Stands for the QR scanner view of cn.bingoogolapple's qrcode library (not served), with the
// obfuscated members the code calls. The camera behind it is a device, not rebuilt: there is none
// here, so starting the scan reports that the camera could not be opened.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    /** The scan box drawn over the preview. */
    public ScanBoxView c;
    /** The delegate that hears the scan's results. */
    public b d;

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

    /** Starts the camera and the scan, showing the scan box. */
    public void b() {
        c.setVisibility(VISIBLE);
        if (d != null) {
            d.a();
        }
    }

    /** Stops the camera. */
    public void c() {
    }

    /** Hears a scan: the camera failing to open, the light getting dark, a decoded text. */
    public interface b {
        void a();

        void a(boolean isDark);

        void a(String result);
    }
}

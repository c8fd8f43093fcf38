package media.player.sdk.core.engine.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import e.a.a.b.c.player.NativePlayer;
import e.a.a.b.c.player.PlayerFactory;

/**
 * The container of a player's surface view: it hears the surface's lifecycle, hands it to the back
 * end (backend, a NativePlayer) and measures the surface to the video's aspect ratio.
 */
public class PlayerImpl extends FrameLayout implements PlayerCallback {
    public String tag = "QT_PlayerImpl";
    public PlayerBackend backend;
    public PlayerSurface surface;
    public SurfaceHolder surfaceHolder;
    public boolean attachedToWindow;
    public int layoutMode;
    public int videoWidth;
    public int videoHeight;

    public PlayerImpl(Context context) {
        super(context);
    }

    /** The back end's player type, or -1 without one. */
    public int getPlayerType() {
        return backend instanceof PlayerFactory.PlayerControl ? ((PlayerFactory.PlayerControl) backend).getPlayerState() : -1;
    }

    /** Measures the surface to fit the video inside the given space; false when no video size is known. */
    public boolean handleMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (surface == null || videoWidth <= 0 || videoHeight <= 0) {
            return false;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        surface.setMeasuredSize(width, height);
        return true;
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
        if (surface != null) {
            surface.getSurfaceView().requestLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (surface != null) {
            surface.getSurfaceView().requestLayout();
        }
    }

    public void onSurfaceChanged() {
        if (surface != null) {
            surfaceHolder = surface.getSurfaceHolder();
            attachedToWindow = true;
        }
        if (backend instanceof NativePlayer) {
            ((NativePlayer) backend).onSurfaceChanged();
        }
    }

    public void onSurfaceDestroyed() {
        surfaceHolder = null;
        attachedToWindow = false;
    }
}

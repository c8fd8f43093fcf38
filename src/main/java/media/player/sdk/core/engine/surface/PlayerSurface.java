package media.player.sdk.core.engine.surface;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * A view the video is drawn on (0 = SurfaceView, 1 = TextureView), inside a PlayerImpl container.
 */
public interface PlayerSurface {
    void setCallBack(PlayerCallback player);

    void initSurfaceView();

    void setMeasuredSize(int width, int height);

    void setLayout(int videoWidth, int videoHeight, int degree);

    void setFixedSize(int width, int height);

    void applyFixedSize();

    int getSurfaceWidth();

    int getSurfaceHeight();

    int getSurfaceType();

    View getSurfaceView();

    SurfaceHolder getSurfaceHolder();

    void release();
}

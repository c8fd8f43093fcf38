package com.dorverel.transfer.feature.player.ui.floatwindow.interfaces;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * The controls of the float window. The window routes taps by the buttons' touch rects (in the
 * controls' coordinates) to the perform* actions while the controls are active; any other tap
 * toggles them. A resize drag is reported through onDragSize.
 */
public abstract class BaseFloatControllerView extends FrameLayout {
    public enum DragType {
        DRAGING, DRAG_END
    }

    public BaseFloatControllerView(Context context) {
        super(context);
    }

    public abstract Rect getZoomTouchRect();

    public abstract Rect getCloseTouchRect();

    public abstract Rect getFullScreenTouchRect();

    public abstract Rect getMuteRect();

    public abstract Rect getFastBackwardRect();

    public abstract Rect getFastForwardRect();

    public abstract boolean isActive();

    public abstract void setActive(boolean active);

    public abstract void toggleActive();

    public abstract void initController();

    public abstract void performZoomClick();

    public abstract void performCloseClick();

    public abstract void performFullScreenClick();

    public abstract void performVolumeClick();

    public abstract void performFastBackward();

    public abstract void performFastForward();

    public abstract void performDoubleTap();

    /** The controls hide themselves a while after the last touch; a new touch stops that. */
    public abstract void removeActiveRunnable();

    public abstract void postActiveRunnable();

    public abstract void onDragSize(DragType dragType);
}

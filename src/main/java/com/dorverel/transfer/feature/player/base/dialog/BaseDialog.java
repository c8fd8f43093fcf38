package com.dorverel.transfer.feature.player.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.player.dialog.DialogManager;

/**
 * A player dialog window: its layout, sized by getWidth and getHeight, set up by initView. While
 * shown it is known to DialogManager, which closes them all when the player goes.
 */
public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutId();

    public void initView(Bundle bundle) {
    }

    public int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /** The window's colour (0: the theme's), drawn with corners of getBackgroundRoundRadius. */
    public int getBackgroundColor() {
        return 0;
    }

    public int getBackgroundRoundRadius() {
        return 0;
    }

    /** The window's animations (0: the theme's). */
    public int getWindowAnimStyleId() {
        return 0;
    }

    /** Sets the listeners, after initView. */
    public void initEvent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(getWidth(), getHeight());
            if (getBackgroundColor() != 0) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(getBackgroundColor());
                background.setCornerRadius(getBackgroundRoundRadius());
                window.setBackgroundDrawable(background);
            }
            if (getWindowAnimStyleId() != 0) {
                window.setWindowAnimations(getWindowAnimStyleId());
            }
        }
        initView(savedInstanceState);
        initEvent();
    }

    @Override
    public void show() {
        if (!DialogManager.getInstance().getDialogs().contains(this)) {
            DialogManager.getInstance().getDialogs().add(this);
        }
        super.show();
    }

    /** Closes the dialog, as DialogManager does for the player's dialogs. */
    public void customDismiss() {
        dismiss();
    }
}

/*
 * Subclasses supply a layout and override hooks. onCreateView inflates the layout, onViewCreated
 * calls initData, initView and initEvent in that order, and onStart styles the dialog's window
 * from the size, gravity, background and animation getters. The dismiss listener is called after
 * DialogFragment's own dismiss handling.
 */
package com.dorverel.transfer.feature.player.base.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A player dialog: its layout, sized by getWidth and getHeight (window layout params), set up by
 * initView and initEvent once its view exists. A dismiss listener hears when it goes.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;

    public abstract int getLayoutId();

    /** Reads what the dialog shows, before initView. */
    public void initData(Bundle savedInstanceState) {
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initEvent() {
    }

    /**
     * The defaults give a sheet as wide as the screen and as tall as its content, placed at the
     * bottom.
     */
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getGravity() {
        return Gravity.BOTTOM;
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

    /** Whether the player's DialogManager is to close it with the player's own dialogs. */
    public boolean getNeedAddToDialogManager() {
        return true;
    }

    /**
     * Any orientation other than landscape, undefined included, counts as portrait.
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment puts the view into its dialog itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
        // initView never gets null: a fresh dialog gets an empty Bundle.
        initView(savedInstanceState == null ? new Bundle() : savedInstanceState);
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is styled here, after super.onStart has shown the dialog, and again on each
        // start, so changed getter values are picked up. With no dialog, nothing is styled.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(getWidth(), getHeight());
            window.setGravity(getGravity());
            // A colour of 0 keeps the theme's background, so the corner radius matters only when a
            // colour is set.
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
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only one listener is kept; setting another replaces it.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}

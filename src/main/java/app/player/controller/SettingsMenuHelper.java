package app.player.controller;

import android.view.View;

import com.dorverel.transfer.feature.player.ui.subtitle.ui.AudioTrackDialogFragment;
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment;

import app.player.media.util.MediaUtilsKt;

/**
 * The controls' "more" menu: the settings dialog of a session, whose taps come back to the
 * controls (listener).
 */
public class SettingsMenuHelper implements VideoSettingDialogFragment.VideoSettingListener {
    public final String sessionTag;
    public final View contentView;
    public VideoControllerView listener;
    public VideoSettingDialogFragment dialog;

    public SettingsMenuHelper(String sessionTag, View contentView) {
        this.sessionTag = sessionTag;
        this.contentView = contentView;
    }

    @Override
    public void onItemClick(View view) {
        if (listener != null) {
            listener.onSettingItemClick(view);
        }
    }

    @Override
    public void onAudioTrackClick(View view) {
        // The audio track and sync dialog takes the menu's place.
        AudioTrackDialogFragment trackDialog = AudioTrackDialogFragment.newInstance(sessionTag);
        trackDialog.setParentDialog(dialog);
        MediaUtilsKt.showFragmentSimple(trackDialog, contentView.getContext());
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSleepTimerChanged() {
        if (listener != null) {
            listener.registerSleepTimer();
        }
    }
}

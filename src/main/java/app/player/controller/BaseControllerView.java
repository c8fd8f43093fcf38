package app.player.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverel.transfer.feature.player.ui.controller.views.ABSeekBar;
import com.dorverel.transfer.feature.player.ui.controller.views.PlayerTouchView;
import com.player.ui.R;

import java.util.Formatter;

import app.media.player.MediaPlayerController;
import app.player.control.PlaybackCallback;
import player.controller.view.ControllerPanel;
import player.presenter.PlayerPresenter;

/**
 * What every player controller shares: the presenter of its session, the inflated controls, the
 * player they drive (set by the player wrapper) and the progress and time display.
 */
public abstract class BaseControllerView extends ControllerPanel {
    public Context context;
    public View controllerView;
    public PlayerTouchView touchView;
    public ABSeekBar seekBar;
    public MediaPlayerController mediaPlayer;
    public TextView titleText;
    public TextView playedText;
    public TextView mediaDurationText;
    public TextView centerTip;
    public ImageView scaleButton;
    public View fastForwardRipple;
    public View fastBackwardRipple;
    public View hintView;
    public View leftPanel;
    public View rightPanel;
    public boolean screenLocked;
    public PlaybackCallback controlCallback;
    public int controlMode;
    public int entryType;
    public int videoMode;
    public int DEFAULT_TIMEOUT;
    public int hideTimeout;
    public int showTimeout;
    public StringBuilder builder;
    public Formatter formatter;

    public BaseControllerView(Context context, String sessionTag) {
        this.context = context;
        this.presenter = PlayerPresenter.getPresenter(sessionTag);
    }

    /** The bar shown over the video while the seek bar is dragged. */
    public View getSeekOverlay() {
        return controllerView.findViewById(R.id.llSeekOverlay);
    }

    /** Shows the position and the duration on the seek bar and the time texts; returns the position. */
    public int refreshProgress(long position) {
        MediaPlayerController player = mediaPlayer;
        if (player == null || seekBar == null) {
            return 0;
        }
        int duration = player.getDuration();
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress((int) position);
        }
        if (mediaDurationText != null) {
            mediaDurationText.setText(formatTime(duration));
        }
        if (playedText != null) {
            playedText.setText(formatTime((int) position));
        }
        return (int) position;
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        builder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /** The controls were hidden; subclasses hide what they add. */
    public void onControllerHidden() {
    }
}

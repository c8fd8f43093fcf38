package player.controller.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.player.controller.VideoControllerView;

/**
 * Puts a loaded video cover into the controller's cover view (or, in audio mode, the audio cover),
 * unless the controller has been destroyed meanwhile.
 */
public class CoverLoadListener extends CustomTarget<Bitmap> {
    private final VideoControllerView controllerView;
    private final ImageView coverImage;

    public CoverLoadListener(VideoControllerView controllerView, ImageView coverImage, boolean audio) {
        this.controllerView = controllerView;
        this.coverImage = coverImage;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (controllerView.controllerView == null) {
            return;
        }
        coverImage.setImageBitmap(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}

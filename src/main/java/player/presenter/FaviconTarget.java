package player.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorverel.transfer.feature.player.ui.model.SiteInfo;

/** Receives an online video's site icon and keeps it on the site info the controls show. */
public class FaviconTarget extends CustomTarget<Bitmap> {
    public final PlayerPresenter presenter;
    public final SiteInfo siteInfo;

    public FaviconTarget(PlayerPresenter presenter, SiteInfo siteInfo) {
        this.presenter = presenter;
        this.siteInfo = siteInfo;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (presenter.context != null) {
            siteInfo.setIcon(new BitmapDrawable(presenter.context.getResources(), resource));
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

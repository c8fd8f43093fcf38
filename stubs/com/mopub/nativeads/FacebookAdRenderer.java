package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub adapter's renderer of Facebook Audience Network native ads (the adapter
 * is not served, and Audience Network is not rebuilt): it makes the ad view from the binder's
 * layout, and supports no ad, since Audience Network serves none.
 */
public class FacebookAdRenderer implements MoPubAdRenderer<BaseNativeAd> {

  private final FacebookViewBinder viewBinder;

  public FacebookAdRenderer(FacebookViewBinder viewBinder) {
    this.viewBinder = viewBinder;
  }

  @Override
  public View createAdView(Context context, ViewGroup parent) {
    return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
  }

  @Override
  public void renderAdView(View view, BaseNativeAd ad) {
  }

  @Override
  public boolean supports(BaseNativeAd nativeAd) {
    return false;
  }

  public static class FacebookViewBinder {
    final int layoutId;

    FacebookViewBinder(int layoutId) {
      this.layoutId = layoutId;
    }

    public static class Builder {
      private final int layoutId;

      public Builder(int layoutId) {
        this.layoutId = layoutId;
      }

      public Builder mediaViewId(int id) {
        return this;
      }

      public Builder adIconViewId(int id) {
        return this;
      }

      public Builder titleId(int id) {
        return this;
      }

      public Builder textId(int id) {
        return this;
      }

      public Builder callToActionId(int id) {
        return this;
      }

      public Builder adChoicesRelativeLayoutId(int id) {
        return this;
      }

      public FacebookViewBinder build() {
        return new FacebookViewBinder(layoutId);
      }
    }
  }
}

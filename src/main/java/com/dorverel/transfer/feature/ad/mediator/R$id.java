/*
 * View ID constants for the parts of an ad layout, such as headline, body, icon, media area,
 * call-to-action, stars, price and close button. Code finds those child views in inflated layouts
 * by these constants.
 */
package com.dorverel.transfer.feature.ad.mediator;

public final class R$id {
    public static final int ad_advertiser = 2131296444;
    public static final int ad_app_icon = 2131296445;
    public static final int ad_body = 2131296447;
    public static final int ad_call_to_action = 2131296448;
    public static final int ad_choices_container = 2131296449;
    public static final int ad_close = 2131296450;
    public static final int ad_comment_num = 2131296451;
    public static final int ad_download = 2131296453;
    public static final int ad_headline = 2131296455;
    public static final int ad_icon_container = 2131296456;
    public static final int ad_media = 2131296461;
    public static final int ad_native = 2131296462;
    public static final int ad_price = 2131296463;
    public static final int ad_progress_call_to_action = 2131296464;
    public static final int ad_stars = 2131296469;
    public static final int ad_store = 2131296470;
}

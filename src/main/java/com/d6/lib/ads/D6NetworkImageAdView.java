/*
 * Image view for one banner that, when clicked, posts a BannerClickEvent on the event bus from
 * D6Util, but only for banners marked clickable.
 */
package com.d6.lib.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.event.BannerClickEvent;
import com.d6.lib.utils.D6Util;

public class D6NetworkImageAdView extends NetworkImageView implements View.OnClickListener {

    private AdConfigCache.Banner banner;

    public D6NetworkImageAdView(Context context) {
        super(context);
    }

    public D6NetworkImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public D6NetworkImageAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdConfigCache.Banner getBanner() {
        return banner;
    }

    public void setBanner(AdConfigCache.Banner banner) {
        this.banner = banner;
    }

    /**
     * setBanner must have been called first, because the banner and its clickable flag are read
     * without a null check. No constructor registers this view as its own click listener, so
     * callers have to pass it to setOnClickListener themselves.
     */
    @Override
    public void onClick(View view) {
        if(banner.getClickable()) {
            D6Util.getInstance().getEventBus().post(new BannerClickEvent(banner));
        }
    }
}

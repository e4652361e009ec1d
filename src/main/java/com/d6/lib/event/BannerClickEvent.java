/*
 * Holds a single AdConfigCache.Banner, given at construction and replaceable through the setter;
 * the class keeps no other state.
 */
package com.d6.lib.event;

import com.d6.lib.ads.AdConfigCache;

public class BannerClickEvent {


    private AdConfigCache.Banner banner;

    public BannerClickEvent(AdConfigCache.Banner banner) {
        this.banner = banner;
    }



    public AdConfigCache.Banner getBanner() {
        return banner;
    }

    public void setBanner(AdConfigCache.Banner banner) {
        this.banner = banner;
    }
}

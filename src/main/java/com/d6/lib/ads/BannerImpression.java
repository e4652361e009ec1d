package com.d6.lib.ads;

/**
 * One shown banner to log, with its banner type ("m" mobile, "s" sponsored).
 */
public class BannerImpression {

    private final AdConfigCache.Banner banner;
    private final String bannerType;

    public BannerImpression(AdConfigCache.Banner banner, String bannerType) {
        this.banner = banner;
        this.bannerType = bannerType;
    }

    public AdConfigCache.Banner getBanner() {
        return banner;
    }

    public String getBannerType() {
        return bannerType;
    }
}

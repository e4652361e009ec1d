/*
 * Carries one CouponCampaign, supplied to the constructor and swappable via the setter; no other
 * state or behaviour lives here.
 */
package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

public class CouponAddClickedEvent  {

    private CouponCampaign coupon;

    public CouponAddClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponCampaign coupon) {
        this.coupon = coupon;
    }
}

/*
 * Wraps one CouponCampaign reference, set when constructed and changeable later through setCoupon;
 * it has no logic of its own.
 */
package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

public class CouponClickedEvent  {

    private CouponCampaign coupon;

    public CouponClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponCampaign coupon) {
        this.coupon = coupon;
    }

}

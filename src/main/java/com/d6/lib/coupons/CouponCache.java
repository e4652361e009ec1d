/*
 * Keeps one shared, in-memory basket of coupon campaigns for the whole process, which callers
 * reach through getInstance, then change with add and remove and total with getBasketValue.
 */
package com.d6.lib.coupons;

import com.d6.lib.coupons.model.CouponCampaign;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponCache {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object and
     * basket.
     */
    private static CouponCache ourInstance = new CouponCache();
    private List<CouponCampaign> couponBasket;

    public static CouponCache getInstance() {
        return ourInstance;
    }

    private CouponCache() {
        couponBasket = new ArrayList<>();
    }

    public void addCouponToBaket(CouponCampaign coupon) {
        couponBasket.add(coupon);
    }

    public void removeCouponFromBasket(CouponCampaign coupon) {
        // List.remove(Object) drops only the first element equal to the argument and does nothing
        // if none matches.
        couponBasket.remove(coupon);
    }

    public String getBasketValue() {
        Integer total = 0;
        for (CouponCampaign entry : couponBasket) {
            total += entry.getMaxRedemptionRuleAmount();
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // Example: entries of 1000 and 250 give 1250, formatted "12.50"; an empty basket gives
        // "0.00".
        double randValue = total / 100d;
        return df.format(randValue);
    }

    public List<CouponCampaign> getCouponBasket() {
        // Returns the live list, so changes made by callers alter the cached basket.
        return couponBasket;
    }


}

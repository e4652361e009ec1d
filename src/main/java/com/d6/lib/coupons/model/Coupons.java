/*
 * Gson model of a coupon campaign response: a response code string and the list of campaigns.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Coupons {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    /**
     * Starts as an empty list, so it stays non-null when the JSON has no couponCampaigns key.
     */
    @SerializedName("couponCampaigns")
    @Expose
    private List<CouponCampaign> couponCampaigns = new ArrayList<CouponCampaign>();

    /**
     * @return The responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return The couponCampaigns
     */
    public List<CouponCampaign> getCouponCampaigns() {
        return couponCampaigns;
    }
}

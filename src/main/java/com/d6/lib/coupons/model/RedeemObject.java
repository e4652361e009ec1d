/*
 * Carries a list of campaign ids and a campaign type, which Gson turns into JSON under the names
 * given in @SerializedName. Fields have defaults, an empty list and null, that stay in place until
 * a constructor, setter or JSON overwrites them.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RedeemObject {

    @SerializedName("couponCampaignIds")
    @Expose
    private List<String> couponCampaignIds = new ArrayList<String>();
    @SerializedName("campaignType")
    @Expose
    private String campaignType = null;

    /**
     * Gson can use this constructor, so a JSON document without couponCampaignIds keeps the empty
     * list.
     */
    public RedeemObject() {    }

    public RedeemObject(List<String> campaignIds, String campaignType) {
        // Stores the caller's list itself, so later changes to it show here, and a null argument
        // replaces the empty default.
        this.couponCampaignIds = campaignIds;
        this.campaignType = campaignType;
    }

    /**
     *
     * @return
     * The couponCampaignIds
     */
    public List<String> getCouponCampaignIds() {
        return couponCampaignIds;
    }

    /**
     *
     * @param couponCampaignIds
     * The couponCampaignIds
     */
    public void setCouponCampaignIds(List<String> couponCampaignIds) {
        // Replaces the list reference without copying, and null is accepted.
        this.couponCampaignIds = couponCampaignIds;
    }

    /**
     *
     * @return
     * The campaignType
     */
    public String getCampaignType() {
        return campaignType;
    }

    /**
     *
     * @param campaignType
     * The campaignType
     */
    public void setCampaignType(String campaignType)
    {
        this.campaignType = campaignType;
    }

}

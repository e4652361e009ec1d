/*
 * Gson model of one coupon campaign: each field is filled from the JSON key named in its
 * @SerializedName, and the getters only return it. A key absent from the JSON leaves its field
 * null, and issueToDate stays the unparsed string.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponCampaign {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("termsAndConditions")
    @Expose
    private String termsAndConditions;
    @SerializedName("issueToDate")
    @Expose
    private String issueToDate;
    /**
     * Boxed Integer, so a missing amount reads as null rather than 0.
     */
    @SerializedName("maxRedemptionRuleAmount")
    @Expose
    private Integer maxRedemptionRuleAmount;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return The termsAndConditions
     */
    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    /**
     * @return The issueToDate
     */
    public String getIssueToDate() {
        return issueToDate;
    }

    /**
     * @return The maxRedemptionRuleAmount
     */
    public Integer getMaxRedemptionRuleAmount() {
        return maxRedemptionRuleAmount;
    }
}

package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Token {

    @SerializedName("userRef")
    @Expose
    private String userRef;
    @SerializedName("campaignType")
    @Expose
    private String campaignType;

    @SerializedName("wiCode")
    @Expose
    private String wiCode;

    @SerializedName("wiQr")
    @Expose
    private String wiQr;

    @SerializedName("couponCampaignIds")
    @Expose
    private List<Integer> couponCampaignIds = new ArrayList<Integer>();

    @SerializedName("createDate")
    @Expose
    private String createDate;
    @SerializedName("validTillDate")
    @Expose
    private String validTillDate;
    @SerializedName("lastModifiedDate")
    @Expose
    private String lastModifiedDate;

    @SerializedName("stateId")
    @Expose
    private String stateId;


    /**
     * @return The userRef
     */
    public String getUserRef() {
        return userRef;
    }

    /**
     * @param userRef The userRef
     */
    public void setUserRef(String userRef) {
        this.userRef = userRef;
    }

    /**
     * @return The campaignType
     */
    public String getCampaignType() {
        return campaignType;
    }

    /**
     * @param campaignType The campaignType
     */
    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    /**
     * @return The wiCode
     */
    public String getWiCode() {
        return wiCode;
    }

    /**
     * @param wiCode The wiCode
     */
    public void setWiCode(String wiCode) {
        this.wiCode = wiCode;
    }

    /**
     * @return The wiQr
     */
    public String getWiQr() {
        return wiQr;
    }

    /**
     * @param wiQr The wiQr
     */
    public void setWiQr(String wiQr) {
        this.wiQr = wiQr;
    }

    /**
     * @return The couponCampaignIds
     */
    public List<Integer> getCouponCampaignIds() {
        return couponCampaignIds;
    }

    /**
     * @param couponCampaignIds The couponCampaignIds
     */
    public void setCouponCampaignIds(List<Integer> couponCampaignIds) {
        this.couponCampaignIds = couponCampaignIds;
    }

    /**
     * @return The createDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * @param createDate The createDate
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * @return The validTillDate
     */
    public String getValidTillDate() {
        return validTillDate;
    }

    /**
     * @param validTillDate The validTillDate
     */
    public void setValidTillDate(String validTillDate) {
        this.validTillDate = validTillDate;
    }

    /**
     * @return The lastModifiedDate
     */
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * @param lastModifiedDate The lastModifiedDate
     */
    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * @return The stateId
     */
    public String getStateId() {
        return stateId;
    }

    /**
     * @param stateId The stateId
     */
    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}

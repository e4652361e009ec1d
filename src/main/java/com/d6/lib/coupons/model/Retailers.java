/*
 * Gson model of a retailer list response: a response code string and the retailers.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Retailers {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    /**
     * Starts empty, so getRetailers does not return null when the JSON lacks the retailers key.
     */
    @SerializedName("retailers")
    @Expose
    private List<Retailer> retailers = new ArrayList<Retailer>();

    /**
     * @return The responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return The retailers
     */
    public List<Retailer> getRetailers() {
        return retailers;
    }
}

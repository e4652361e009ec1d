/*
 * Gson model of one retailer with its id, name and logo URL, each read from the JSON key in its
 * @SerializedName.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Retailer {

    public static final String RETAILER_ID = "RETAILER_ID";

    /**
     * id is a primitive int, so a missing key leaves 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("logoUrl")
    @Expose
    private String logoUrl;

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The logoUrl
     */
    public String getLogoUrl() {
        return logoUrl;
    }
}

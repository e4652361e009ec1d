/*
 * Gson model pairing a response code string with a Token, each read from the JSON key in its
 * @SerializedName; either is null when its key is absent.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResult {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    @SerializedName("token")
    @Expose
    private Token token;

    /**
     * @return The responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return The token
     */
    public Token getToken() {
        return token;
    }
}

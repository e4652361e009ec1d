/*
 * Declares three Retrofit calls to the coupon service. Each path resolves against the base URL of
 * the Retrofit instance that builds the client, and each method returns a Call that has not yet
 * been executed.
 */
package com.d6.lib.coupons.model.api.wigroup;

import com.d6.lib.coupons.model.Coupons;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.Retailers;
import com.d6.lib.coupons.model.TokenResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WiGroupClient {

    @GET("retailers")
    Call<Retailers> getAllRetailers();

    @GET("couponcampaigns")
    Call<Coupons> getCouponsForRetailer(@Query("retailerId") String retailerId);

    /**
     * userRef fills the path segment, and redeemObject is sent as the request body.
     */
    @POST("users/{userRef}/token")
    Call<TokenResult> redeemAll(@Path("userRef") String userRef, @Body RedeemObject redeemObject);

}

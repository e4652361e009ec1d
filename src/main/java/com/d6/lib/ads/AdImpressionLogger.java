/*
 * Sends one HTTP GET per banner impression to the banner's own log URL through a single Volley
 * request queue. getInstance builds the logger on its first call with the context it is given.
 * logImpression reads the banner's ids, the user id from AdConfigCache's client map and the
 * impression's type, then queues the request; responses and errors are only logged.
 */
package com.d6.lib.ads;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Random;

public class AdImpressionLogger {

    private static String TAG = "AdImLog";
    private static AdImpressionLogger instance = null;
    /**
     * Static, and holds the application context rather than the context passed in.
     */
    private static Context context = null;
    private RequestQueue queue = null;

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static AdImpressionLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdImpressionLogger(context);
        }
        return instance;
    }

    private AdImpressionLogger(Context context) {
        AdImpressionLogger.context = context.getApplicationContext();
        this.queue = Volley.newRequestQueue(context);
    }

    public void logImpression(BannerImpression bannerImpression) {
        AdConfigCache.Banner banner = bannerImpression.getBanner();
        // Template with five %d placeholders and one %s, filled in this order: client id, user id,
        // banner id, banner-client id, the type as pf, and a random r. Client 12 mapped to user
        // 40, banner 3, banner-client 5 and type top give
        // ?clientId=12&userId=40&bannerId=3&bannerClientId=5&type=i&pf=top&r= followed by a
        // number.
        String url = new StringBuilder(banner.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=i")
                .append("&pf=%s")
                .append("&r=%d")
                .toString();
        // When the client id has no user mapped, the userId argument is null and Formatter writes
        // the text null in its place; r comes from nextInt() and can be negative.
        url = String.format(url, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(Long.valueOf(banner.getClientId())), banner.getBannerId(), banner.getBannerClientId(), bannerImpression.getBannerType(), new Random().nextInt());
        Log.d(TAG, "URL Logged: " + url);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.e(TAG, error.getMessage() != null ? error.getMessage() : "Unknown error");
                        }
                    }
                }
        );
        // Volley sends the request asynchronously, so logImpression returns without waiting for
        // the reply.
        queue.add(postRequest);
    }
}

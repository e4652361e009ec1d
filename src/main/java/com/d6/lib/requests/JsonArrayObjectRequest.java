/*
 * Sends a JSON object as a POST body and hands the parsed JSON array to a UserFeedResponse
 * callback along with the UserFeed given at construction. Volley calls getMethod and getBody to
 * build the request, then parseNetworkResponse to turn the bytes into a JSONArray, then
 * deliverResponse on the result.
 */
package com.d6.lib.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.d6.lib.models.UserFeed;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST request that sends a JSON object and delivers the JSON array response together with its user feed
 */
public class JsonArrayObjectRequest extends JsonArrayRequest {
    /**
     * Serialized as the request body by getBody; the superclass gets no request JSON of its own.
     */
    private JSONObject jsonObject;
    private UserFeedResponse userFeedResponse;
    private UserFeed userFeed;

    public JsonArrayObjectRequest(String url, JSONObject jsonObject, UserFeedResponse userFeedResponse, Response.ErrorListener errorListener, UserFeed userFeed) {
        // The null passed here is the success listener, so results reach the caller only through
        // deliverResponse below.
        super(url, null, errorListener);
        this.userFeedResponse = userFeedResponse;
        this.jsonObject = jsonObject;
        this.userFeed = userFeed;
    }

    /**
     * The Volley constructor used above builds a GET request, so POST comes only from this
     * override.
     */
    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public byte[] getBody (){
        byte[] body = null;

        try {
            // UTF-8 is always supported by Java, so in practice the catch is not reached and the
            // body is the object's JSON text.
            body = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected void deliverResponse(JSONArray arrayResponse) {
        // The userFeed stored at construction is returned with every response, so callers can tell
        // which feed an array belongs to.
        userFeedResponse.onResponse(arrayResponse, userFeed);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        if (response != null && response.data.length > 0) {
            try {
                // a literal "null" body is treated as an empty array
                String resultStr = new String(response.data, "UTF-8");
                if( resultStr.equals("null")){
                    // The null cache entry means this synthetic result is not written to Volley's
                    // cache.
                    return Response.success(new JSONArray(),null);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Every other body, including an empty one, goes to JsonArrayRequest's normal parsing.
        return super.parseNetworkResponse(response);
    }
}

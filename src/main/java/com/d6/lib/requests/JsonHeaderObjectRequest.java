package com.d6.lib.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON object request that sends a JSON object as its body
 */
public class JsonHeaderObjectRequest extends JsonObjectRequest {

    public JsonHeaderObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}

/*
 * JSON object request that serializes a JSONArray as its body in UTF-8 and otherwise keeps
 * JsonObjectRequest's method, headers and response parsing.
 */
package com.d6.lib.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON object request that sends a JSON array as its body
 */
public class JsonObjectArrayRequest extends JsonObjectRequest {
    private JSONArray jsonArray;

    public JsonObjectArrayRequest(int method, String url, JSONArray jsonArray, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Null request JSON leaves the superclass without a body, so getBody below is the only
        // source of payload bytes.
        super(method, url, null, listener, errorListener);
        this.jsonArray = jsonArray;
    }

    @Override
    public byte[] getBody (){
        byte[] body = null;

        try {
            body = jsonArray.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }
}

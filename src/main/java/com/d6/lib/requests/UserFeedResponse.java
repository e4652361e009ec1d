/*
 * Callback receiving a parsed JSON array with its UserFeed.
 */
package com.d6.lib.requests;

import com.d6.lib.models.UserFeed;

import org.json.JSONArray;

public interface UserFeedResponse {
    void onResponse(JSONArray arrayResponse, UserFeed userFeed);
}

/*
 * Callback that receives the FeedItem list once cached feed data is ready.
 */
package com.d6.lib.services;

import com.d6.lib.models.FeedItem;

import java.util.List;

public interface OnDataCacheReadyListener {

    void onDataCacheReady(List<FeedItem> list);
}

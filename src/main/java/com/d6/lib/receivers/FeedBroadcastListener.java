/*
 * Callbacks reporting success or failure of a feeds load.
 */
package com.d6.lib.receivers;

public interface FeedBroadcastListener {
    public void onLoadingFeedsSuccessful();
    public void onLoadingFeedsFailed();
}

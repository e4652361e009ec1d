/*
 * Callbacks for completed loads of each feed-item kind, plus one error callback shared by every
 * kind's failure.
 */
package com.d6.lib.receivers;

public interface FeedItemsBroadcastListener {
    public void onNewsComplete();
    public void onCalendarComplete();
    public void onContactComplete();
    public void onResourceComplete();
    public void onGalleryComplete();
    public void onHomeworkComplete();
    public void onAlertComplete();
    public void onFeedItemComplete();
    public void onFeedItemBroadcastListenerError();
}

/*
 * Callbacks reporting whether a content load succeeded or failed.
 */
package com.d6.lib.receivers;

public interface ContentBroadcastListener {
    public void onContentLoaded();
    public void onContentLoadFailed();
}

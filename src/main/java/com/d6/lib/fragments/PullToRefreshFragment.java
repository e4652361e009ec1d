/*
 * Contract for fragments whose pull-to-refresh indicator can be started and stopped.
 */
package com.d6.lib.fragments;

public interface PullToRefreshFragment {
    void startRefreshing();
    void stopRefreshing();
}

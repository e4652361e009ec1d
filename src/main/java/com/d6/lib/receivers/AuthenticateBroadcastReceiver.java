/*
 * Callbacks for authentication: accepted, request failed, or refused.
 */
package com.d6.lib.receivers;

public interface AuthenticateBroadcastReceiver {
    public void onAuthenticatedSuccessful();
    public void onAuthenticatedFailure();
    public void onAuthenticatedDenied();
}

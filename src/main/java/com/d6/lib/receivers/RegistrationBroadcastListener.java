/*
 * Callbacks for registration and deregistration outcomes, including a failure carrying a string
 * and a partial success.
 */
package com.d6.lib.receivers;

public interface RegistrationBroadcastListener {
    public void onRegistrationSuccessful();
    public void onAmadeusRegistrationFailure(String amadeusData);
    public void onRegistrationFailure();
    public void onDeregistrationSuccessful();
    public void onDeregistrationFailure();
    public void onRegistrationPartiallySuccessful();
}

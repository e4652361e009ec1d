/*
 * Callbacks reporting whether loading countries succeeded or failed.
 */
package com.d6.lib.receivers;

public interface CountryBroadcastListener {
    public void onLoadingCountriesSuccessful();
    public void onLoadingCountriesFailed();
}

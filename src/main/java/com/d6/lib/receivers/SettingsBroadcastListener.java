/*
 * Callbacks for settings received, failed, or already up to date.
 */
package com.d6.lib.receivers;

public interface SettingsBroadcastListener {
    public void onSettingsRecieved();
    public void onSettingsFailed();
    public void onSettingsUpToDate();
}

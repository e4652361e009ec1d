/*
 * Retargets every received intent to GoogleCloudService in this package and starts it with
 * startWakefulService, which holds a wake lock until the service calls completeWakefulIntent, then
 * sets RESULT_OK.
 */
package com.d6.lib.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.d6.lib.services.GoogleCloudService;

public class GoogleCloudReciver extends WakefulBroadcastReceiver {

    public final String TAG = "GoogleCloudReciver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "CloudGoogleReciver");
        ComponentName comp = new ComponentName(context.getPackageName(),GoogleCloudService.class.getName());
        startWakefulService(context,(intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK); }
}

// Stand-in for Fabric (not served here): there is no crash-report service to start, so with() only accepts its kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}

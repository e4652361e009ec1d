/*
 * Writes SDK messages to the Android log under one fixed tag, with one method per level; verbose
 * writes at the same info level as info.
 */
package em.app.log;

import android.util.Log;

public class EmLog {

    private static final String TAG = "EmTrackerActivity";

    public static void verbose(String message) {
            Log.i(TAG, message);
    }

    public static void debug(String message) {
    	
            Log.d(TAG, message);
    }

    public static void info(String message) {

            Log.i(TAG, message);

    }

    public static void warn(String message) {

            Log.w(TAG, message);

    }

    public static void error(String message) {

            Log.e(TAG, message);

    }

    /**
     * Logs only the exception's toString, so no stack trace is written.
     */
    public static void error(Exception e) {
    	
            Log.e(TAG, e.toString());
    	
    }

}

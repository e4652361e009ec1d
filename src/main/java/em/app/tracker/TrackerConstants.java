/*
 * Holds the fixed pieces used to build the publication URL and the visit cookie, including the
 * cookie lifetime in minutes.
 */
package em.app.tracker;

public final class TrackerConstants {


        public static final String ANDROID_URL = "http://appsdk.android";
        public static final String ANDROID_TLD = "a-";
        public static final String ANDROID_CONTENT = "content=";
        public static final String VISITOR_COOKIE_DOMAIN = ".metrics.example";
        public static final String VISITOR_COOKIE_JUNK = "-xxxxxxxxxxxxxxx";
        public static final String VISITOR_COOKIE_JUNK_FORWARD = "1234567890123456789";
        public static final String VISIT_COOKIE_NAME = "v";
        /**
         * VisitUtil sets the visit cookie to expire this many minutes after each hit, then
         * subtracts the same amount to find when the cookie was set.
         */
        public static final int VISITOR_COOKIE_EXPIRE = 30;
        public static final String VISIT_COOKIE_NAME_TAG = "v.metrics.example";



    private TrackerConstants() {
    }



}

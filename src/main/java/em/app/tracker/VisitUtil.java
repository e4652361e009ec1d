/*
 * Tracks the visit through a cookie named by VISIT_COOKIE_NAME. setCookie, called before each
 * hit's parameters are built, either reuses a stored cookie's value as the visit id and measures
 * seconds since that cookie was last set, or starts a new random id with duration 0. It then
 * stores the cookie with a fresh 30-minute expiry and writes the id and duration into
 * EmApplication. initializeUtil must run first, since the cookie store is built from the stored
 * context.
 */
package em.app.tracker;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import em.app.application.EmApplication;
import em.app.log.EmLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VisitUtil {

    private static Object sInstanceLock = new Object();

    private static VisitUtil sInstance;

    protected static Context context = null;

    private VisitUtil(Context con){

        context = con;

    }

    public static void initializeUtil(Context con) {
       synchronized(sInstanceLock) {
           if (sInstance == null){
               sInstance = new VisitUtil(con);
           }
       }
    }

    protected static String visitId = null;

    public static void setCookie() {

       PersistentCookieStore myCookieStore = new PersistentCookieStore(context);

                    AsyncHttpClient mclient = new AsyncHttpClient();
                    mclient.setCookieStore(myCookieStore);
                    BasicClientCookie newCookie = new BasicClientCookie(TrackerConstants.VISIT_COOKIE_NAME, TrackerConstants.VISIT_COOKIE_NAME_TAG);
                    List<Cookie> cookies = myCookieStore.getCookies();

                    // Expiry is now plus 30 minutes, so each hit pushes the end of the visit
                    // forward.
                    Calendar newdate = Calendar.getInstance();
                    newdate.add(Calendar.MINUTE, TrackerConstants.VISITOR_COOKIE_EXPIRE);
                    newCookie.setDomain(TrackerConstants.VISITOR_COOKIE_DOMAIN);
                    newCookie.setExpiryDate(newdate.getTime());
                    newCookie.setPath("/");
                    myCookieStore.addCookie(newCookie);
                    // When several cookies are stored, the last one's value and duration win.
                    if(cookies.size()>0) {
                        for (int i = 0; i < cookies.size(); i++) {
                            visitId=cookies.get(i).getValue();
                            EmLog.debug("Visit Id duration less than 1800, updating time");
                            newCookie.setValue(visitId);
                            // expiry minus the cookie lifetime is when the cookie was last set
                            Date oldDate = cookies.get(i).getExpiryDate();
                            Calendar durationTime = Calendar.getInstance();
                            durationTime.setTime(oldDate);
                            durationTime.add(Calendar.MINUTE,-TrackerConstants.VISITOR_COOKIE_EXPIRE);
                            Calendar currentTime = Calendar.getInstance();
                            Date currentDate = currentTime.getTime();
                            // Example: an expiry of 12:40 means the cookie was set at 12:10, so at
                            // 12:25 the difference is 15 minutes, stored as "900".
                            long diff = currentDate.getTime() - durationTime.getTime().getTime();
                            long diffSeconds = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS);
                            EmApplication.getInstance().setDuration(String.valueOf(diffSeconds));
                        }
                    }
                    else {

                        EmLog.debug("Creating new visit id");
                        // A random UUID string is 36 characters long, and the id keeps the first
                        // 31.
                        visitId = UUID.randomUUID().toString().substring(0,31);
                        EmApplication.getInstance().setDuration(String.valueOf(0));
                        newCookie.setValue(visitId);
                    }

                    // Stores the cookie again, now carrying the visit id instead of the
                    // placeholder value it was constructed with.
                    myCookieStore.addCookie(newCookie);
                    EmApplication.getInstance().setVisitId(visitId);

    }
}

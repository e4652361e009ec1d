/*
 * Builds and sends one impression hit per call. getInstance returns a shared tracker configured
 * with an app name, domain part, content and key. getTracker starts a worker thread that composes
 * the collection URL from config.properties, device details from TrackerUtil and visit state from
 * VisitUtil and EmApplication. When the connectivity status is 0, the URL is queued in
 * EmApplication for NetworkChangeReceiver to send later; otherwise it is sent at once through
 * HttpInterfaceImpl.
 */
package em.app.tracker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import em.app.application.EmApplication;
import em.app.http.HttpInterfaceImpl;
import em.app.log.EmLog;
import em.app.network.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class EmTracker {

    private static final String APP_VERSION = "av";
    private static final String DEVICE_INFO = "di";
    private static final String USER_AGENT = "ua";
    private static final String PUBLICATION_PU = "pu";
    private static final String VISITOR = "fv";
    private static final String VISIT = "ft";
    private static final String DURATION = "dur";
    private static final String TIME_ZONE = "tz";
    private static final String DISPLAY_SIZE = "ds";
    private static final String SCREEN_ORIENTATION = "so";
    private static final String APP_NAME = "an";
    private static final String APP_ID = "aid";
    private static final String APP_INSTALATION_ID = "aiid";
    DefaultHttpClient client = new DefaultHttpClient();
    /**
     * Filled once by loadConfig; getStringURI reads collection_server from it and getParamsString
     * reads version.
     */
    Properties prop = new Properties();
    private static EmTracker sInstance;
    private final Context con;
    private final String tld;
    private final String app_name;
    private final String content;
    private boolean isSecureMode;
    private final String webUA;
    private final String sdk_key;
    private static final String SDK_KEY = "sk";
    private static final String SDK_VERSION = "sv";

    /**
     * A context is required because the display, package and cookie lookups in TrackerUtil and
     * VisitUtil depend on it; tld, app_name and content only shape the publication URL.
     */
    private EmTracker(Context con, final String tld, String app_name, String content, String sdk_key, boolean isSecureMode) {
        if (con == null) {
            EmLog.error("context cannot be null");
            throw new IllegalArgumentException("context cannot be null");
        }
        this.con = con;
        this.tld=tld;
        this.app_name=app_name;
        this.content=content;
        this.sdk_key = sdk_key;
        this.isSecureMode = isSecureMode;
        // A WebView may only be created on the main thread, so the web user agent is read only
        // there; on other threads webUA stays null and getUserAgent falls back to the screen-size
        // check.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            WebView webView = new WebView(con);
            webUA = webView.getSettings().getUserAgentString();
        } else {
            webUA = null;
        }
        // Configuration and both utility initializers must run before any hit is built, since
        // getStringURI and the TrackerUtil getters read what they set.
        loadConfig();
        TrackerUtil.initializeUtil(con);
        VisitUtil.initializeUtil(con);

    }

    public static EmTracker getInstance(Context con, String tld, String app_name,String content, String sdk_key, boolean isSecureMode) {
        synchronized (EmTracker.class) {
            // a screen that names another content or key gets its own tracker, so its hits name it
            if (sInstance == null || !TextUtils.equals(content, sInstance.content) || !TextUtils.equals(sdk_key, sInstance.sdk_key)) {
            sInstance = new EmTracker(con,tld,app_name,content,sdk_key, isSecureMode);
            }
            return sInstance;
        }
    }
    /**
     * Each pair's toString yields "key=value", and the pairs are joined with '&' with no trailing
     * separator. Most values arrive already URL-encoded from TrackerUtil; visit id, duration, key
     * and version go in as stored.
     */
    public StringBuffer getParamsString() throws UnsupportedEncodingException {
        // Runs first so that the visit id and duration read from EmApplication below belong to
        // this hit.
        VisitUtil.setCookie();
        StringBuffer params = new StringBuffer();
        params.append(String.valueOf(new BasicNameValuePair(USER_AGENT, TrackerUtil.getUserAgent(webUA))) + "&");
        params.append(String.valueOf(new BasicNameValuePair(PUBLICATION_PU, TrackerUtil.getPublicationURL(app_name,tld,content))) + "&");
        params.append(String.valueOf(new BasicNameValuePair(VISITOR, TrackerUtil.getVisitorId())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(VISIT, EmApplication.getInstance().getVisitId())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(DURATION, EmApplication.getInstance().getDuration())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(SCREEN_ORIENTATION, TrackerUtil.getOrientation())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(APP_NAME, TrackerUtil.getAppName())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(APP_VERSION, TrackerUtil.getAppVersion())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(APP_ID, TrackerUtil.getAppId())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(DISPLAY_SIZE,TrackerUtil.getsize()))+"&");
        params.append(String.valueOf(new BasicNameValuePair(DEVICE_INFO, TrackerUtil.getDeviceInfo())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(TIME_ZONE, TrackerUtil.getTimeZone())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(APP_INSTALATION_ID, TrackerUtil.getAppInstallerId())) + "&");
        params.append(String.valueOf(new BasicNameValuePair(SDK_KEY, sdk_key)) + "&");
        params.append(new BasicNameValuePair(SDK_VERSION, prop.getProperty("version")));
        return params;
    }
    public String getStringURI() throws UnsupportedEncodingException {
        StringBuilder builder;
        if (isSecureMode) {
            builder = new StringBuilder("https://");
            builder.append(prop.getProperty("collection_server"));
        } else {
            builder = new StringBuilder("http://");
            builder.append(prop.getProperty("collection_server"));

        }
        String params = getParamsString().toString();
        builder.append("?").append(params);
        return builder.toString();
    }
    HttpResponse response;

    /**
     * Returns at once, because the hit is built and sent on a new EmThread and the calling thread
     * does not wait on the network.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void getTracker() {

        try {
            EmTracker.EmThread mythread = new EmTracker.EmThread();
            EmLog.verbose("Starting of new EM thread");
            mythread.start();
        }
        catch (VerifyError e)
        {
            // A VerifyError raised while loading or starting the thread class is printed, and the
            // hit is skipped.
            e.printStackTrace();
        }
    }
    InputStream input = null;

    public void loadConfig()
    {
        try {

            // The file is looked up at the classpath root, so config.properties has to be packaged
            // there.
            input = EmTracker.class.getResourceAsStream("/config.properties");
            prop.load(input);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing in the finally block releases the stream whether or not loading failed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    class EmThread extends Thread {
        public EmThread() {
        }
        @Override
        public void run() {
            EmLog.verbose("Starting of EM tracker");
            try {
                // Connectivity is sampled before the lock is taken, so it reflects the state when
                // the hit started.
                int status = NetworkUtil.getConnectivityStatus(con);
                HttpInterfaceImpl hclient = new HttpInterfaceImpl();
                EmLog.verbose("Sending impression to collection server");
                // Holding the shared "" lock while queueing keeps an add from landing between
                // NetworkChangeReceiver's send loop and its clear.
                synchronized ("") {
                    // The URL is built even when offline, so a queued hit keeps this moment's
                    // visit id, duration and orientation.
                    String url = getStringURI();
                    if (status == 0)
                    {
                		EmLog.verbose("Network not connected, storing impression in list");
                        EmApplication.getInstance().addURI(url);
            		}
            		else
            		{
            			hclient.sendgetRequest(url); 
                        EmLog.debug(url);
            		}
                }
            } catch (HttpException e) {
                // HttpException is caught first because it extends IOException; any other I/O
                // failure, including a bad status from sendgetRequest, reaches the next handler,
                // and the hit is neither queued nor retried.
                EmLog.error("Fatal protocol violation: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                EmLog.error("Fatal transport error: " + e.getMessage());
                e.printStackTrace();
            } 


        }
    }
    }

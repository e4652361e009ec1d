/*
 * Collects device and app details for the hit parameters. initializeUtil, called from EmTracker's
 * constructor, stores the context once and reads the package id, installer, label and version into
 * static fields. The static getters then read those fields or query the display, settings and
 * system properties through that context. Most string getters return URL-encoded text, so
 * EmTracker can put them straight into a query string.
 */
package em.app.tracker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import em.app.log.EmLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

public class TrackerUtil {

    private static Object sInstanceLock = new Object();

    /**
     * Application Id.
     */
    private static String mAppId;



    /**
     * Application Installer Id.
     */
    private static String mAppInstallerId;

    /**
     * Application Name.
     */
    private static String mAppName;

    /**
     * Application Version.
     */
    private static String mAppVersion;

	private static TrackerUtil sInstance;

    private TrackerUtil(){

    }

    /**
     * Set only by initializeUtil; every getter that touches the display, resources or settings
     * needs it set first.
     */
    protected static Context context = null;

    
    public static Display getDisplay() {

        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }


    public static boolean isTablet() throws UnsupportedEncodingException {

        // Masks out the size bits of screenLayout, so large and xlarge layouts count as tablet and
        // small and normal ones as mobile.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    /**
     * The package id comes from the context and the installer name from the package manager, which
     * gives null when the installer is unknown; label and version name come from PackageInfo.
     */
    private TrackerUtil(Context con){

        context = con;

        PackageManager pm = con.getPackageManager();
        setAppId(con.getPackageName());

		setAppInstallerId(pm.getInstallerPackageName(getAppId()));

		String appName= getAppId();

		try {
			String pkgName = con.getPackageName();
			PackageInfo pinfo = pm.getPackageInfo(pkgName,0);

			if (pinfo != null) {
				appName= pm.getApplicationLabel(pinfo.applicationInfo).toString();
				setAppName(appName);
				String appVersion = pinfo.versionName;
				setAppVersion(appVersion);
			}

		} catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the name falls back to the package id and the
            // version is cleared, so getAppVersion then returns null.
            EmLog.error("Error retrieving package info: appName set to " + appName);
            setAppName(appName);
			setAppVersion(null);
		}

    }
    
    public static String getAndroidId() throws UnsupportedEncodingException {
    	
        return URLEncoder.encode(Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID), "UTF-8");

    }

	public static String getOrientation() throws UnsupportedEncodingException {
        // Encodes the display rotation constant, which is 0 to 3 for 0, 90, 180 and 270 degrees.
        return URLEncoder.encode(String.valueOf(getDisplay().getRotation()), "UTF-8");

    }

    /**
     * With a WebView agent, the suffix is Mobile or Tablet depending on whether that agent
     * contains "Mobile"; with null, as HttpInterfaceImpl passes, it follows isTablet. Example:
     * "Dalvik/2.1.0" plus " Mobile" encodes to "Dalvik%2F2.1.0+Mobile".
     */
    public static String getUserAgent(String userAgent) throws UnsupportedEncodingException {

        String appUA;
        appUA = System.getProperty("http.agent");

        if (userAgent != null) {
            if (userAgent.contains("Mobile")) {
                appUA = appUA + " Mobile";
            } else {
                appUA = appUA + " Tablet";
            }
        } else {
            if (isTablet()) {
                appUA = appUA + " Tablet";
            } else {
                appUA = appUA + " Mobile";
            }
        }

        return URLEncoder.encode(appUA, "UTF-8");
    }


   public static String getPublicationURL(String app_name, String tld, String content) throws UnsupportedEncodingException
   {
	   if (content != null && !content.isEmpty())
	   {
		   return  URLEncoder.encode(TrackerConstants.ANDROID_URL + "." + app_name + "." + TrackerConstants.ANDROID_TLD + tld + "/" + TrackerConstants.ANDROID_CONTENT + content, "UTF-8");   
	   }
	   else
	   {
		   return URLEncoder.encode(TrackerConstants.ANDROID_URL + "." + app_name + "." + TrackerConstants.ANDROID_TLD + tld, "UTF-8");   
   }

   }

    public static String getDeviceInfo() throws UnsupportedEncodingException {

    String deviceInfo;
    deviceInfo="[OS_version=" + System.getProperty("os.version") +
            ";Release=" + android.os.Build.VERSION.RELEASE +
            ";Device=" + android.os.Build.DEVICE+
            ";Product=" + android.os.Build.PRODUCT +
            ";Brand=" + android.os.Build.BRAND +
            ";Hardware="+android.os.Build.HARDWARE +
            ";User="+android.os.Build.USER +
            ";Host="+android.os.Build.HOST + "]";

    return URLEncoder.encode(deviceInfo, "UTF-8");

    }
    public static String getVisitorId() throws UnsupportedEncodingException {
        // Appends the fixed suffix to the Android id, which getAndroidId has already encoded, and
        // encodes the whole again.
        return URLEncoder.encode(getAndroidId() + TrackerConstants.VISITOR_COOKIE_JUNK, "UTF-8");
    }

    public static String getTimeZone() throws UnsupportedEncodingException {

    // The raw offset is in milliseconds and ignores daylight saving, for example "3600000" for
    // UTC+1 and "-18000000" for UTC-5.
    return URLEncoder.encode(Integer.toString(TimeZone.getDefault().getRawOffset()), "UTF-8");

    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static String getsize(){
        String size ="";
        // Display.getSize needs API 13, so older devices send an empty value; the result, such as
        // "1080;1920", is not URL-encoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point displaySize = new Point();
            getDisplay().getSize(displaySize);
            size=displaySize.x +";"+ displaySize.y;
        }
        return size ;
    }



    public static String getAppInstallerId() {

		return mAppInstallerId;
	}

	public static String getAppVersion() throws UnsupportedEncodingException {

		// The version is null when the package lookup failed, and that null passes through.
		return mAppVersion == null ? null : URLEncoder.encode(mAppVersion, "UTF-8");
	}

	public static String getAppName() throws UnsupportedEncodingException {

		return URLEncoder.encode(mAppName, "UTF-8");
	}

	public static String getAppId() {

		return mAppId;
	}


	public static void setAppVersion(String appVersion) {

		mAppVersion = appVersion;
	}

	public static void setAppName(String appName) {

		mAppName = appName;
	}

	public static void setAppInstallerId(String installerAppId) {

		mAppInstallerId = installerAppId;
	}

	public static void setAppId(String appId) {

		mAppId = appId;
	}

	/**
	 * Creates the shared instance once, reading the application details from the given context.
	 */
	public static void initializeUtil(Context context) {
		// Only the first context is kept; later calls with another context change nothing.
		synchronized (sInstanceLock) {
			if (sInstance == null) {
				sInstance = new TrackerUtil(context);
			}
		}
	}

}

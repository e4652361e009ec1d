// Stand-in for Crashlytics (not served here): a kit for Fabric.with that keeps the user details it is given.
package com.crashlytics.android;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}

/*
 * Process-wide mutable branding settings: app name, hex colour string and logo resource, which
 * start at the defaults with no logo; defaultSkin starts false.
 */
package com.d6.lib.utils;

public class Reskin {
    private static final String DEFAULT_NAME = "Campus Messenger";
    private static final String DEFAULT_COLOR = "#0098FF";
    private static final String DEFAULT_ICON = null;

    public static Boolean defaultSkin = false;

    public static String name = DEFAULT_NAME;
    public static String colorResource = DEFAULT_COLOR;
    public static String logoResource = DEFAULT_ICON;
}

/*
 * Fixed endpoint URLs for the feed server; the templates with %d placeholders are filled in with
 * String.format.
 */
package com.d6.lib.utils;

public class API {
    public static final String D6_LINK = "http://www.vendor.example";
    public static final String LIMITLESSVIRTUAL = "http://www.partner.example/";
    /**
     * Placeholders are filled in order: country id first, then id.
     */
    public static final String GET_FEEDS = "http://afeed.feedhost.example/feedsB.php?countryid=%d&id=%d";
    public static final String GET_COUNTRIES = "http://afeed.feedhost.example/countries.php?id=%d";
    /**
     * Takes a feed id and then a user id; the tz parameter is fixed at 2.
     */
    public static final String GET_CONTENT = "http://afeed.feedhost.example/index.php?feedId=%d&userId=%d&tz=2";
    public static final String POST_REGISTER = "http://afeed.feedhost.example/user_update.php";
    public static final String POST_DEREGISTER = "http://afeed.feedhost.example/user_delete.php";
    public static final String GET_SETTINGS = "http://afeed.feedhost.example/settings.php";
    public static final String IMAGE_UPLOAD = "http://ifeed.feedhost.example/upload.php";
}

/*
 * Holds one application's configuration as a flat, mutable record: service addresses, default
 * locale and landing choices, a colour string, on/off switches for content areas, sharing,
 * requested user details, coupons and third-party features, and the raw bytes of a logo image.
 * Values come in through the long positional constructor, the per-field setters or the copy
 * constructor, and go out through the matching getters. No method here checks a field, derives one
 * from another or links them. The only behaviour beyond storage is getLogoDrawable, which turns
 * the stored logo bytes into an Android drawable when asked.
 */
package com.d6.lib.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

/**
 * Serializable works here because every field type (Long, String, Boolean, Integer and byte[]) is
 * itself serializable, so the logo bytes travel with the rest of the record. The Resources needed
 * to build a drawable is only a method argument and is never stored, which keeps Android framework
 * objects out of the serialized state.
 */
public class Settings implements Serializable {

    /**
     * All fields start as null and stay null until a constructor or setter assigns them. The flags
     * are Boolean rather than boolean, so code that unboxes an unset one, as in if
     * (settings.getNewsEnabled()), throws a NullPointerException. Readers must therefore treat
     * null as a third state.
     */
    private Long identifier;
    private Long serial;
    private String appName;
    private String appType;
    /**
     * The address strings are kept exactly as given. Nothing here parses, trims or checks them, so
     * a malformed or empty value only shows up where a caller uses it.
     */
    private String appUrl;
    private String authUrl;
    private Boolean adsEnabled;
    private String passwordUrl;
    private String bannersUrl;
    private String contentUrl;
    private String logosUrl;
    private String clientsUrl;
    /**
     * Language and landing-screen defaults are free-form strings, and no set of allowed values is
     * enforced here.
     */
    private String defaultLang;
    private String defaultLandingScreen;
    /**
     * Country and region are plain numeric ids with no range or pairing check, so this class does
     * not require the region to belong to the stated country.
     */
    private Long defaultCountry;
    private Long defaultRegion;
    /**
     * The colour is kept as text and never converted, so its format is whatever the caller
     * supplies.
     */
    private String color;

    private Boolean clientsEnabled;
    private Boolean registrationEnabled;
    private Boolean registrationSkip;

    /**
     * Each content area has a separate feed flag and enabled flag. The two are stored and returned
     * independently and neither depends on the other, so any combination can be held, including a
     * feed flag set on a disabled area.
     */
    private Boolean newsFeed;
    private Boolean newsEnabled;
    private Boolean calendarFeed;
    private Boolean calendarEnabled;
    private Boolean galleryFeed;
    private Boolean galleryEnabled;
    private Boolean galleryHiRes;
    private Boolean galleryUploads;
    /**
     * The upload limit is an unchecked Integer: zero, negative or null values are stored as given,
     * and this class enforces no limit with it.
     */
    private Integer galleryUploadLimit;
    private Boolean videoFeed;
    private Boolean videoEnabled;
    private Boolean soundFeed;
    private Boolean soundEnabled;
    private Boolean resourceFeed;
    private Boolean resourceEnabled;
    private Boolean homeworkFeed;
    private Boolean homeworkEnabled;
    private Boolean contactFeed;
    private Boolean contactEnabled;

    /**
     * These are standalone feature switches with no paired feed flag, unlike the content areas
     * above.
     */
    private Boolean channelEnabled;
    private Boolean gradeEnabled;

    /**
     * The master sharing flag and the per-area sharing flags are independent fields. No getter
     * combines them, so a per-area flag may read true while sharingEnabled is false.
     */
    private Boolean sharingEnabled;
    private Boolean sharingNews;
    private Boolean sharingCalendar;
    private Boolean sharingGallery;
    private Boolean sharingSounds;
    private Boolean sharingResources;
    private Boolean sharingHomework;

    /**
     * The constructors and setter hold these encoded image bytes by reference and do not copy
     * them. getLogoDrawable decodes them again on every call.
     */
    private byte[] applicationLogo;

    /**
     * The user-info flags are one master switch followed by one flag per detail. As with sharing,
     * the master flag does not mask the others here.
     */
    private Boolean userInfoEnabled;
    private Boolean userInfoName;
    private Boolean userInfoSurname;
    private Boolean userInfoTelHome;
    private Boolean userInfoTelCell;
    private Boolean userInfoTelWork;
    private Boolean userInfoAddress;
    private Boolean userInfoMedical;
    private Boolean userInfoChildName;
    private Boolean userInfoChildSurname;

    /**
     * For these two switches the setters are declared before the getters, the reverse of the rest
     * of the class; this has no effect on behaviour.
     */
    private Boolean couponsEnabled;
    private Boolean thirdPartyEnabled;

    /**
     * This field is declared last, yet the long constructor takes subType right after
     * registrationSkip, so field order is no guide to parameter order.
     */
    private Integer subType;

    /**
     * Leaves every field null; callers fill the record afterwards through the setters.
     */
    public Settings() {

    }

    /**
     * Sets only the identifier and leaves every other field null, including applicationLogo.
     * getLogoDrawable cannot be used on such an instance until a logo is set.
     */
    public Settings(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Assigns every field from a long positional parameter list whose order does not follow the
     * field declarations: subType comes after registrationSkip, and thirdPartyEnabled comes before
     * couponsEnabled. With dozens of adjacent Boolean parameters, swapping two arguments still
     * compiles and silently stores flags in the wrong fields. Any change to this signature needs
     * every call site checked against the new order.
     */
    public Settings(Long identifier, Long serial, String appName, String appType, String appUrl, String authUrl, Boolean adsEnabled, String passwordUrl, String bannersUrl, String contentUrl, String logosUrl, String clientsUrl, String defaultLang, String defaultLandingScreen, Long defaultCountry, Long defaultRegion, String color, Boolean clientsEnabled, Boolean registrationEnabled, Boolean registrationSkip, Integer subType, Boolean newsFeed, Boolean newsEnabled, Boolean calendarFeed, Boolean calendarEnabled, Boolean galleryFeed, Boolean galleryEnabled, Boolean galleryHiRes, Boolean galleryUploads, Integer galleryUploadLimit, Boolean videoFeed, Boolean videoEnabled, Boolean soundFeed, Boolean soundEnabled, Boolean resourceFeed, Boolean resourceEnabled, Boolean homeworkFeed, Boolean homeworkEnabled, Boolean contactFeed, Boolean contactEnabled, Boolean channelEnabled, Boolean gradeEnabled, Boolean sharingEnabled, Boolean sharingNews, Boolean sharingCalendar, Boolean sharingGallery, Boolean sharingSounds, Boolean sharingResources, Boolean sharingHomework, byte[] applicationLogo, Boolean userInfoEnabled, Boolean userInfoName, Boolean userInfoSurname, Boolean userInfoTelHome, Boolean userInfoTelCell, Boolean userInfoTelWork, Boolean userInfoAddress, Boolean userInfoMedical, Boolean userInfoChildName, Boolean userInfoChildSurname, Boolean thirdPartyEnabled, Boolean couponsEnabled) {

        this.identifier = identifier;
        this.serial = serial;
        this.appName = appName;
        this.appType = appType;
        this.appUrl = appUrl;
        this.authUrl = authUrl;
        this.adsEnabled = adsEnabled;
        this.passwordUrl = passwordUrl;
        this.bannersUrl = bannersUrl;
        this.contentUrl = contentUrl;
        this.logosUrl = logosUrl;
        this.clientsUrl = clientsUrl;
        this.defaultLang = defaultLang;
        this.defaultLandingScreen = defaultLandingScreen;
        this.defaultCountry = defaultCountry;
        this.defaultRegion = defaultRegion;
        this.color = color;
        this.clientsEnabled = clientsEnabled;
        this.registrationEnabled = registrationEnabled;
        this.registrationSkip = registrationSkip;
        // subType is assigned at its parameter position, between the registration flags and the
        // news flags, not with the other numeric fields.
        this.subType = subType;
        this.newsFeed = newsFeed;
        this.newsEnabled = newsEnabled;
        this.calendarFeed = calendarFeed;
        this.calendarEnabled = calendarEnabled;
        this.galleryFeed = galleryFeed;
        this.galleryEnabled = galleryEnabled;
        this.galleryHiRes = galleryHiRes;
        this.galleryUploads = galleryUploads;
        this.galleryUploadLimit = galleryUploadLimit;
        this.videoFeed = videoFeed;
        this.videoEnabled = videoEnabled;
        this.soundFeed = soundFeed;
        this.soundEnabled = soundEnabled;
        this.resourceFeed = resourceFeed;
        this.resourceEnabled = resourceEnabled;
        this.homeworkFeed = homeworkFeed;
        this.homeworkEnabled = homeworkEnabled;
        this.contactFeed = contactFeed;
        this.contactEnabled = contactEnabled;
        this.channelEnabled = channelEnabled;
        this.gradeEnabled = gradeEnabled;
        this.sharingEnabled = sharingEnabled;
        this.sharingNews = sharingNews;
        this.sharingCalendar = sharingCalendar;
        this.sharingGallery = sharingGallery;
        this.sharingSounds = sharingSounds;
        this.sharingResources = sharingResources;
        this.sharingHomework = sharingHomework;
        // The logo array is stored by reference, so later writes to the caller's array also change
        // this record's logo.
        this.applicationLogo = applicationLogo;
        this.userInfoEnabled = userInfoEnabled;
        this.userInfoName = userInfoName;
        this.userInfoSurname = userInfoSurname;
        this.userInfoTelHome = userInfoTelHome;
        this.userInfoTelCell = userInfoTelCell;
        this.userInfoTelWork = userInfoTelWork;
        this.userInfoAddress = userInfoAddress;
        this.userInfoMedical = userInfoMedical;
        this.userInfoChildName = userInfoChildName;
        this.userInfoChildSurname = userInfoChildSurname;
        // These two arrive in the opposite order to their declarations, following the signature
        // rather than the field list.
        this.thirdPartyEnabled = thirdPartyEnabled;
        this.couponsEnabled = couponsEnabled;
    }

    /**
     * Returns null for an instance built with the no-argument constructor or given a null
     * identifier. The class does not override equals or hashCode, so two instances with the same
     * identifier are still distinct objects.
     */
    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    /**
     * Returns the wrapper as stored, so a flag that was never set comes back as null rather than
     * false.
     */
    public Boolean getAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(Boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public String getPasswordUrl() {
        return passwordUrl;
    }

    public void setPasswordUrl(String passwordUrl) {
        this.passwordUrl = passwordUrl;
    }

    public String getBannersUrl() {
        return bannersUrl;
    }

    public void setBannersUrl(String bannersUrl) {
        this.bannersUrl = bannersUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getLogosUrl() {
        return logosUrl;
    }

    public void setLogosUrl(String logosUrl) {
        this.logosUrl = logosUrl;
    }

    public String getClientsUrl() {
        return clientsUrl;
    }

    public void setClientsUrl(String clientsUrl) {
        this.clientsUrl = clientsUrl;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public String getDefaultLandingScreen() {
        return defaultLandingScreen;
    }

    public void setDefaultLandingScreen(String defaultLandingScreen) {
        this.defaultLandingScreen = defaultLandingScreen;
    }

    public Long getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(Long defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public Long getDefaultRegion() {
        return defaultRegion;
    }

    public void setDefaultRegion(Long defaultRegion) {
        this.defaultRegion = defaultRegion;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getClientsEnabled() {
        return clientsEnabled;
    }

    public void setClientsEnabled(Boolean clientsEnabled) {
        this.clientsEnabled = clientsEnabled;
    }

    public Boolean getRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(Boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public Boolean getRegistrationSkip() {
        return registrationSkip;
    }

    public void setRegistrationSkip(Boolean registrationSkip) {
        this.registrationSkip = registrationSkip;
    }

    /**
     * The numeric sub-type is kept unchecked, and this class gives no meaning to particular
     * values.
     */
    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Boolean getNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(Boolean newsFeed) {
        this.newsFeed = newsFeed;
    }

    public Boolean getNewsEnabled() {
        return newsEnabled;
    }

    public void setNewsEnabled(Boolean newsEnabled) {
        this.newsEnabled = newsEnabled;
    }

    public Boolean getCalendarFeed() {
        return calendarFeed;
    }

    public void setCalendarFeed(Boolean calendarFeed) {
        this.calendarFeed = calendarFeed;
    }

    public Boolean getCalendarEnabled() {
        return calendarEnabled;
    }

    public void setCalendarEnabled(Boolean calendarEnabled) {
        this.calendarEnabled = calendarEnabled;
    }

    public Boolean getGalleryFeed() {
        return galleryFeed;
    }

    public void setGalleryFeed(Boolean galleryFeed) {
        this.galleryFeed = galleryFeed;
    }

    public Boolean getGalleryEnabled() {
        return galleryEnabled;
    }

    public void setGalleryEnabled(Boolean galleryEnabled) {
        this.galleryEnabled = galleryEnabled;
    }

    public Boolean getGalleryHiRes() {
        return galleryHiRes;
    }

    public void setGalleryHiRes(Boolean galleryHiRes) {
        this.galleryHiRes = galleryHiRes;
    }

    public Boolean getGalleryUploads() {
        return galleryUploads;
    }

    public void setGalleryUploads(Boolean galleryUploads) {
        this.galleryUploads = galleryUploads;
    }

    public Integer getGalleryUploadLimit() {
        return galleryUploadLimit;
    }

    /**
     * Accepts any Integer, including null or negative values, without validation.
     */
    public void setGalleryUploadLimit(Integer gallerUploadLimit) {
        this.galleryUploadLimit = gallerUploadLimit;
    }

    public Boolean getVideoFeed() {
        return videoFeed;
    }

    public void setVideoFeed(Boolean videoFeed) {
        this.videoFeed = videoFeed;
    }

    public Boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(Boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public Boolean getSoundFeed() {
        return soundFeed;
    }

    public void setSoundFeed(Boolean soundFeed) {
        this.soundFeed = soundFeed;
    }

    public Boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public Boolean getResourceFeed() {
        return resourceFeed;
    }

    public void setResourceFeed(Boolean resourceFeed) {
        this.resourceFeed = resourceFeed;
    }

    public Boolean getResourceEnabled() {
        return resourceEnabled;
    }

    public void setResourceEnabled(Boolean resourceEnabled) {
        this.resourceEnabled = resourceEnabled;
    }

    public Boolean getHomeworkFeed() {
        return homeworkFeed;
    }

    public void setHomeworkFeed(Boolean homeworkFeed) {
        this.homeworkFeed = homeworkFeed;
    }

    public Boolean getHomeworkEnabled() {
        return homeworkEnabled;
    }

    public void setHomeworkEnabled(Boolean homeworkEnabled) {
        this.homeworkEnabled = homeworkEnabled;
    }

    public Boolean getContactFeed() { return contactFeed; }

    public void setContactFeed(Boolean contactFeed) { this.contactFeed = contactFeed; }

    public Boolean getContactEnabled() { return contactEnabled; }

    public void setContactEnabled(Boolean contactEnabled) { this.contactEnabled = contactEnabled; }

    public Boolean getChannelEnabled() {
        return channelEnabled;
    }

    public void setChannelEnabled(Boolean channelEnabled) {
        this.channelEnabled = channelEnabled;
    }

    public Boolean getGradeEnabled() {
        return gradeEnabled;
    }

    public void setGradeEnabled(Boolean gradeEnabled) {
        this.gradeEnabled = gradeEnabled;
    }

    public Boolean getSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(Boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public Boolean getSharingNews() {
        return sharingNews;
    }

    public void setSharingNews(Boolean sharingNews) {
        this.sharingNews = sharingNews;
    }

    public Boolean getSharingCalendar() {
        return sharingCalendar;
    }

    public void setSharingCalendar(Boolean sharingCalendar) {
        this.sharingCalendar = sharingCalendar;
    }

    public Boolean getSharingGallery() {
        return sharingGallery;
    }

    public void setSharingGallery(Boolean sharingGallery) {
        this.sharingGallery = sharingGallery;
    }

    public Boolean getSharingSounds() {
        return sharingSounds;
    }

    public void setSharingSounds(Boolean sharingSounds) {
        this.sharingSounds = sharingSounds;
    }

    public Boolean getSharingResources() {
        return sharingResources;
    }

    public void setSharingResources(Boolean sharingResources) {
        this.sharingResources = sharingResources;
    }

    public Boolean getSharingHomework() {
        return sharingHomework;
    }

    public void setSharingHomework(Boolean sharingHomework) {
        this.sharingHomework = sharingHomework;
    }

    /**
     * Returns the internal array itself rather than a copy, so changing the result changes the
     * stored logo and what getLogoDrawable decodes next.
     */
    public byte[] getApplicationLogo() {
        return applicationLogo;
    }

    /**
     * Stores the caller's array by reference; passing null makes a later getLogoDrawable call
     * fail.
     */
    public void setApplicationLogo(byte[] applicationLogo) {
        this.applicationLogo = applicationLogo;
    }

    public Boolean getUserInfoEnabled() {
        return userInfoEnabled;
    }

    public void setUserInfoEnabled(Boolean userInfoEnabled) {
        this.userInfoEnabled = userInfoEnabled;
    }

    public Boolean getUserInfoName() {
        return userInfoName;
    }

    public void setUserInfoName(Boolean userInfoName) {
        this.userInfoName = userInfoName;
    }

    public Boolean getUserInfoSurname() {
        return userInfoSurname;
    }

    public void setUserInfoSurname(Boolean userInfoSurname) {
        this.userInfoSurname = userInfoSurname;
    }

    public Boolean getUserInfoTelHome() {
        return userInfoTelHome;
    }

    public void setUserInfoTelHome(Boolean userInfoTelHome) {
        this.userInfoTelHome = userInfoTelHome;
    }

    public Boolean getUserInfoTelCell() {
        return userInfoTelCell;
    }

    public void setUserInfoTelCell(Boolean userInfoTelCell) {
        this.userInfoTelCell = userInfoTelCell;
    }

    public Boolean getUserInfoTelWork() {
        return userInfoTelWork;
    }

    public void setUserInfoTelWork(Boolean userInfoTelWork) {
        this.userInfoTelWork = userInfoTelWork;
    }

    public Boolean getUserInfoAddress() {
        return userInfoAddress;
    }

    public void setUserInfoAddress(Boolean userInfoAddress) {
        this.userInfoAddress = userInfoAddress;
    }

    public Boolean getUserInfoMedical() {
        return userInfoMedical;
    }

    public void setUserInfoMedical(Boolean userInfoMedical) {
        this.userInfoMedical = userInfoMedical;
    }

    public Boolean getUserInfoChildName() {
        return userInfoChildName;
    }

    public void setUserInfoChildName(Boolean userInfoChildName) {
        this.userInfoChildName = userInfoChildName;
    }

    public Boolean getUserInfoChildSurname() {
        return userInfoChildSurname;
    }

    public void setUserInfoChildSurname(Boolean userInfoChildSurname) {
        this.userInfoChildSurname = userInfoChildSurname;
    }

    public void setThirdPartyEnabled(Boolean thirdPartyEnabled) {
        this.thirdPartyEnabled = thirdPartyEnabled;
    }

    public Boolean getThirdPartyEnabled() {
        return thirdPartyEnabled;
    }

    public void setCouponsEnabled(Boolean couponsEnabled) {
        this.couponsEnabled = couponsEnabled;
    }

    public Boolean getCouponsEnabled() {
        return couponsEnabled;
    }


    /**
     * Decodes the whole stored logo array, from offset 0 for its full length, into a Bitmap. It
     * then wraps the Bitmap with the given Resources so the drawable takes that display density. A
     * fresh Bitmap is built on every call with no caching. The logo must be non-null, because
     * reading the length of a null array throws a NullPointerException. Bytes that BitmapFactory
     * cannot decode give a null Bitmap rather than an exception.
     */
    public BitmapDrawable getLogoDrawable(Resources resources) {
        // Both getter calls read the same field, so the offset and length cover the array exactly;
        // for a 2048-byte logo the call decodes bytes 0 through 2047.
        Bitmap bmp = BitmapFactory.decodeByteArray(getApplicationLogo(), 0, getApplicationLogo().length);
        return new BitmapDrawable(resources, bmp);
    }

    /**
     * Copies every field from another instance, which gives a shallow copy. The wrappers and
     * strings are immutable, so sharing them is harmless, but applicationLogo becomes the same
     * array in both objects. A null argument throws a NullPointerException on the first field
     * read.
     */
    public Settings(Settings inputSettings) {
        this.identifier = inputSettings.identifier;
        this.serial = inputSettings.serial;
        this.appName = inputSettings.appName;
        this.appType = inputSettings.appType;
        this.appUrl = inputSettings.appUrl;
        this.authUrl = inputSettings.authUrl;
        this.adsEnabled = inputSettings.adsEnabled;
        this.passwordUrl = inputSettings.passwordUrl;
        this.bannersUrl = inputSettings.bannersUrl;
        this.contentUrl = inputSettings.contentUrl;
        this.logosUrl = inputSettings.logosUrl;
        this.clientsUrl = inputSettings.clientsUrl;
        this.defaultLang = inputSettings.defaultLang;
        this.defaultLandingScreen = inputSettings.defaultLandingScreen;
        this.defaultCountry = inputSettings.defaultCountry;
        this.defaultRegion = inputSettings.defaultRegion;
        this.color = inputSettings.color;
        this.clientsEnabled = inputSettings.clientsEnabled;
        this.registrationEnabled = inputSettings.registrationEnabled;
        this.registrationSkip = inputSettings.registrationSkip;
        this.subType = inputSettings.subType;
        this.newsFeed = inputSettings.newsFeed;
        this.newsEnabled = inputSettings.newsEnabled;
        this.calendarFeed = inputSettings.calendarFeed;
        this.calendarEnabled = inputSettings.calendarEnabled;
        this.galleryFeed = inputSettings.galleryFeed;
        this.galleryEnabled = inputSettings.galleryEnabled;
        this.galleryHiRes = inputSettings.galleryHiRes;
        this.galleryUploads = inputSettings.galleryUploads;
        this.galleryUploadLimit = inputSettings.galleryUploadLimit;
        this.videoFeed = inputSettings.videoFeed;
        this.videoEnabled = inputSettings.videoEnabled;
        this.soundFeed = inputSettings.soundFeed;
        this.soundEnabled = inputSettings.soundEnabled;
        this.resourceFeed = inputSettings.resourceFeed;
        this.resourceEnabled = inputSettings.resourceEnabled;
        this.homeworkFeed = inputSettings.homeworkFeed;
        this.homeworkEnabled = inputSettings.homeworkEnabled;
        this.contactFeed = inputSettings.contactFeed;
        this.contactEnabled = inputSettings.contactEnabled;
        this.channelEnabled = inputSettings.channelEnabled;
        this.gradeEnabled = inputSettings.gradeEnabled;
        this.sharingEnabled = inputSettings.sharingEnabled;
        this.sharingNews = inputSettings.sharingNews;
        this.sharingCalendar = inputSettings.sharingCalendar;
        this.sharingGallery = inputSettings.sharingGallery;
        this.sharingSounds = inputSettings.sharingSounds;
        this.sharingResources = inputSettings.sharingResources;
        this.sharingHomework = inputSettings.sharingHomework;
        // Shares the array instead of cloning it, so writing into the logo bytes through either
        // object changes both.
        this.applicationLogo = inputSettings.applicationLogo;
        this.userInfoEnabled = inputSettings.userInfoEnabled;
        this.userInfoName = inputSettings.userInfoName;
        this.userInfoSurname = inputSettings.userInfoSurname;
        this.userInfoTelHome = inputSettings.userInfoTelHome;
        this.userInfoTelCell = inputSettings.userInfoTelCell;
        this.userInfoTelWork = inputSettings.userInfoTelWork;
        this.userInfoAddress = inputSettings.userInfoAddress;
        this.userInfoMedical = inputSettings.userInfoMedical;
        this.userInfoChildName = inputSettings.userInfoChildName;
        this.userInfoChildSurname = inputSettings.userInfoChildSurname;
        // Order does not matter here because fields are assigned by name; only the long
        // constructor depends on position.
        this.couponsEnabled = inputSettings.couponsEnabled;
        this.thirdPartyEnabled = inputSettings.thirdPartyEnabled;
    }
}

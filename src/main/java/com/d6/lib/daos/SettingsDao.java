/*
 * Maps Settings entities to and from one SQLite table of 62 columns through greenDAO's
 * AbstractDao, keyed by a nullable Long that is the table's INTEGER PRIMARY KEY. The ordinals in
 * Properties are the contract the whole class shares: createTable declares the columns in ordinal
 * order, bindValues writes the field of ordinal n to statement parameter n + 1, and both
 * readEntity methods read it from cursor column offset + n. Booleans are stored as INTEGER 1 or 0
 * and the logo as a BLOB, while a null field becomes SQL NULL and comes back as null. After an
 * insert, updateKeyAfterInsert copies the database row id into the entity, which getKey then
 * returns. Adding, removing or reordering a column therefore means changing Properties, the CREATE
 * TABLE text, the bind indices and both cursor readers together.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Settings;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SETTINGS".
 */
public class SettingsDao extends AbstractDao<Settings, Long> {

    /**
     * Shared by createTable and dropTable, which both wrap it in single quotes, so the two methods
     * always address the same table.
     */
    public static final String TABLENAME = "SETTINGS";

    /**
     * Properties of entity Settings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the column ordinal, the Java type, the entity field name, a flag
         * saying whether it is the primary key, and the SQL column name. Identifier is the only
         * property flagged as the key, and its ordinal 0 puts it first in every row this class
         * reads, which is why readKey looks only at offset + 0.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Serial = new Property(1, Long.class, "serial", false, "SERIAL");
        /**
         * String properties map to TEXT columns, are bound with bindString and are read back with
         * getString.
         */
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property AppType = new Property(3, String.class, "appType", false, "APP_TYPE");
        public final static Property AppUrl = new Property(4, String.class, "appUrl", false, "APP_URL");
        public final static Property AuthUrl = new Property(5, String.class, "authUrl", false, "AUTH_URL");
        /**
         * Declared as Boolean but stored in an INTEGER column: bindValues writes 1 or 0, and the
         * readers treat any non-zero stored value as true. The same holds for every Boolean
         * property below.
         */
        public final static Property AdsEnabled = new Property(6, Boolean.class, "adsEnabled", false, "ADS_ENABLED");
        public final static Property PasswordUrl = new Property(7, String.class, "passwordUrl", false, "PASSWORD_URL");
        public final static Property BannersUrl = new Property(8, String.class, "bannersUrl", false, "BANNERS_URL");
        public final static Property ContentUrl = new Property(9, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property LogosUrl = new Property(10, String.class, "logosUrl", false, "LOGOS_URL");
        public final static Property ClientsUrl = new Property(11, String.class, "clientsUrl", false, "CLIENTS_URL");
        public final static Property DefaultLang = new Property(12, String.class, "defaultLang", false, "DEFAULT_LANG");
        public final static Property DefaultLandingScreen = new Property(13, String.class, "defaultLandingScreen", false, "DEFAULT_LANDING_SCREEN");
        /**
         * Long properties other than the key, such as DefaultCountry and DefaultRegion, map to
         * INTEGER columns and use bindLong and getLong, so they keep the full 64-bit range.
         */
        public final static Property DefaultCountry = new Property(14, Long.class, "defaultCountry", false, "DEFAULT_COUNTRY");
        public final static Property DefaultRegion = new Property(15, Long.class, "defaultRegion", false, "DEFAULT_REGION");
        public final static Property Color = new Property(16, String.class, "color", false, "COLOR");
        public final static Property ClientsEnabled = new Property(17, Boolean.class, "clientsEnabled", false, "CLIENTS_ENABLED");
        public final static Property RegistrationEnabled = new Property(18, Boolean.class, "registrationEnabled", false, "REGISTRATION_ENABLED");
        public final static Property RegistrationSkip = new Property(19, Boolean.class, "registrationSkip", false, "REGISTRATION_SKIP");
        /**
         * Integer properties, this one and GalleryUploadLimit, are bound with bindLong but read
         * back with getInt, so their stored values are expected to stay within int range.
         */
        public final static Property SubType = new Property(20, Integer.class, "subType", false, "SUB_TYPE");
        public final static Property NewsFeed = new Property(21, Boolean.class, "newsFeed", false, "NEWS_FEED");
        public final static Property NewsEnabled = new Property(22, Boolean.class, "newsEnabled", false, "NEWS_ENABLED");
        public final static Property CalendarFeed = new Property(23, Boolean.class, "calendarFeed", false, "CALENDAR_FEED");
        public final static Property CalendarEnabled = new Property(24, Boolean.class, "calendarEnabled", false, "CALENDAR_ENABLED");
        public final static Property GalleryFeed = new Property(25, Boolean.class, "galleryFeed", false, "GALLERY_FEED");
        public final static Property GalleryEnabled = new Property(26, Boolean.class, "galleryEnabled", false, "GALLERY_ENABLED");
        public final static Property GalleryHiRes = new Property(27, Boolean.class, "galleryHiRes", false, "GALLERY_HI_RES");
        public final static Property GalleryUploads = new Property(28, Boolean.class, "galleryUploads", false, "GALLERY_UPLOADS");
        public final static Property GalleryUploadLimit = new Property(29, Integer.class, "galleryUploadLimit", false, "GALLERY_UPLOAD_LIMIT");
        public final static Property VideoFeed = new Property(30, Boolean.class, "videoFeed", false, "VIDEO_FEED");
        public final static Property VideoEnabled = new Property(31, Boolean.class, "videoEnabled", false, "VIDEO_ENABLED");
        public final static Property SoundFeed = new Property(32, Boolean.class, "soundFeed", false, "SOUND_FEED");
        public final static Property SoundEnabled = new Property(33, Boolean.class, "soundEnabled", false, "SOUND_ENABLED");
        public final static Property ResourceFeed = new Property(34, Boolean.class, "resourceFeed", false, "RESOURCE_FEED");
        public final static Property ResourceEnabled = new Property(35, Boolean.class, "resourceEnabled", false, "RESOURCE_ENABLED");
        public final static Property HomeworkFeed = new Property(36, Boolean.class, "homeworkFeed", false, "HOMEWORK_FEED");
        public final static Property HomeworkEnabled = new Property(37, Boolean.class, "homeworkEnabled", false, "HOMEWORK_ENABLED");
        public final static Property ContactFeed = new Property(38, Boolean.class, "contactFeed", false, "CONTACT_FEED");
        public final static Property ContactEnabled = new Property(39, Boolean.class, "contactEnabled", false, "CONTACT_ENABLED");
        public final static Property ChannelEnabled = new Property(40, Boolean.class, "channelEnabled", false, "CHANNEL_ENABLED");
        public final static Property GradeEnabled = new Property(41, Boolean.class, "gradeEnabled", false, "GRADE_ENABLED");
        public final static Property SharingEnabled = new Property(42, Boolean.class, "sharingEnabled", false, "SHARING_ENABLED");
        public final static Property SharingNews = new Property(43, Boolean.class, "sharingNews", false, "SHARING_NEWS");
        public final static Property SharingCalendar = new Property(44, Boolean.class, "sharingCalendar", false, "SHARING_CALENDAR");
        public final static Property SharingGallery = new Property(45, Boolean.class, "sharingGallery", false, "SHARING_GALLERY");
        public final static Property SharingSounds = new Property(46, Boolean.class, "sharingSounds", false, "SHARING_SOUNDS");
        public final static Property SharingResources = new Property(47, Boolean.class, "sharingResources", false, "SHARING_RESOURCES");
        public final static Property SharingHomework = new Property(48, Boolean.class, "sharingHomework", false, "SHARING_HOMEWORK");
        /**
         * The only binary property: it maps to a BLOB column, is bound with bindBlob and read with
         * getBlob, and a null array leaves the column NULL.
         */
        public final static Property ApplicationLogo = new Property(49, byte[].class, "applicationLogo", false, "APPLICATION_LOGO");
        public final static Property UserInfoEnabled = new Property(50, Boolean.class, "userInfoEnabled", false, "USER_INFO_ENABLED");
        public final static Property UserInfoName = new Property(51, Boolean.class, "userInfoName", false, "USER_INFO_NAME");
        public final static Property UserInfoSurname = new Property(52, Boolean.class, "userInfoSurname", false, "USER_INFO_SURNAME");
        public final static Property UserInfoTelHome = new Property(53, Boolean.class, "userInfoTelHome", false, "USER_INFO_TEL_HOME");
        public final static Property UserInfoTelCell = new Property(54, Boolean.class, "userInfoTelCell", false, "USER_INFO_TEL_CELL");
        public final static Property UserInfoTelWork = new Property(55, Boolean.class, "userInfoTelWork", false, "USER_INFO_TEL_WORK");
        public final static Property UserInfoAddress = new Property(56, Boolean.class, "userInfoAddress", false, "USER_INFO_ADDRESS");
        public final static Property UserInfoMedical = new Property(57, Boolean.class, "userInfoMedical", false, "USER_INFO_MEDICAL");
        public final static Property UserInfoChildName = new Property(58, Boolean.class, "userInfoChildName", false, "USER_INFO_CHILD_NAME");
        public final static Property UserInfoChildSurname = new Property(59, Boolean.class, "userInfoChildSurname", false, "USER_INFO_CHILD_SURNAME");
        public final static Property ThirdPartyEnabled = new Property(60, Boolean.class, "thirdPartyEnabled", false, "THIRD_PARTY_ENABLED");
        /**
         * Ordinal 61 is the last column. Its value goes to statement parameter 62 in bindValues
         * and is read from cursor column offset + 61. The difference of one arises because SQLite
         * statement parameters count from 1 while cursor columns count from 0.
         */
        public final static Property CouponsEnabled = new Property(61, Boolean.class, "couponsEnabled", false, "COUPONS_ENABLED");
    };


    /**
     * Hands the configuration to AbstractDao, which runs the statements and cursors. This class
     * only supplies the column mapping and key handling.
     */
    public SettingsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also hands the owning DaoSession to AbstractDao, along with the configuration.
     */
    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing. With false, an existing table makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals, because both readers fetch
        // columns by position rather than by name. Declaring IDENTIFIER as INTEGER PRIMARY KEY
        // makes it SQLite's row id, so an insert with no bound identifier gets an id chosen by
        // SQLite. Boolean fields have no SQL type of their own and are declared INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'SERIAL' INTEGER," + // 1: serial
                "'APP_NAME' TEXT," + // 2: appName
                "'APP_TYPE' TEXT," + // 3: appType
                "'APP_URL' TEXT," + // 4: appUrl
                "'AUTH_URL' TEXT," + // 5: authUrl
                "'ADS_ENABLED' INTEGER," + // 6: adsEnabled
                "'PASSWORD_URL' TEXT," + // 7: passwordUrl
                "'BANNERS_URL' TEXT," + // 8: bannersUrl
                "'CONTENT_URL' TEXT," + // 9: contentUrl
                "'LOGOS_URL' TEXT," + // 10: logosUrl
                "'CLIENTS_URL' TEXT," + // 11: clientsUrl
                "'DEFAULT_LANG' TEXT," + // 12: defaultLang
                "'DEFAULT_LANDING_SCREEN' TEXT," + // 13: defaultLandingScreen
                "'DEFAULT_COUNTRY' INTEGER," + // 14: defaultCountry
                "'DEFAULT_REGION' INTEGER," + // 15: defaultRegion
                "'COLOR' TEXT," + // 16: color
                "'CLIENTS_ENABLED' INTEGER," + // 17: clientsEnabled
                "'REGISTRATION_ENABLED' INTEGER," + // 18: registrationEnabled
                "'REGISTRATION_SKIP' INTEGER," + // 19: registrationSkip
                "'SUB_TYPE' INTEGER," + // 20: subType
                "'NEWS_FEED' INTEGER," + // 21: newsFeed
                "'NEWS_ENABLED' INTEGER," + // 22: newsEnabled
                "'CALENDAR_FEED' INTEGER," + // 23: calendarFeed
                "'CALENDAR_ENABLED' INTEGER," + // 24: calendarEnabled
                "'GALLERY_FEED' INTEGER," + // 25: galleryFeed
                "'GALLERY_ENABLED' INTEGER," + // 26: galleryEnabled
                "'GALLERY_HI_RES' INTEGER," + // 27: galleryHiRes
                "'GALLERY_UPLOADS' INTEGER," + // 28: galleryUploads
                "'GALLERY_UPLOAD_LIMIT' INTEGER," + // 29: galleryUploadLimit
                "'VIDEO_FEED' INTEGER," + // 30: videoFeed
                "'VIDEO_ENABLED' INTEGER," + // 31: videoEnabled
                "'SOUND_FEED' INTEGER," + // 32: soundFeed
                "'SOUND_ENABLED' INTEGER," + // 33: soundEnabled
                "'RESOURCE_FEED' INTEGER," + // 34: resourceFeed
                "'RESOURCE_ENABLED' INTEGER," + // 35: resourceEnabled
                "'HOMEWORK_FEED' INTEGER," + // 36: homeworkFeed
                "'HOMEWORK_ENABLED' INTEGER," + // 37: homeworkEnabled
                "'CONTACT_FEED' INTEGER," + // 38: contactFeed
                "'CONTACT_ENABLED' INTEGER," + // 39: contactEnabled
                "'CHANNEL_ENABLED' INTEGER," + // 40: channelEnabled
                "'GRADE_ENABLED' INTEGER," + // 41: gradeEnabled
                "'SHARING_ENABLED' INTEGER," + // 42: sharingEnabled
                "'SHARING_NEWS' INTEGER," + // 43: sharingNews
                "'SHARING_CALENDAR' INTEGER," + // 44: sharingCalendar
                "'SHARING_GALLERY' INTEGER," + // 45: sharingGallery
                "'SHARING_SOUNDS' INTEGER," + // 46: sharingSounds
                "'SHARING_RESOURCES' INTEGER," + // 47: sharingResources
                "'SHARING_HOMEWORK' INTEGER," + // 48: sharingHomework
                "'APPLICATION_LOGO' BLOB," + // 49: applicationLogo
                "'USER_INFO_ENABLED' INTEGER," + // 50: userInfoEnabled
                "'USER_INFO_NAME' INTEGER," + // 51: userInfoName
                "'USER_INFO_SURNAME' INTEGER," + // 52: userInfoSurname
                "'USER_INFO_TEL_HOME' INTEGER," + // 53: userInfoTelHome
                "'USER_INFO_TEL_CELL' INTEGER," + // 54: userInfoTelCell
                "'USER_INFO_TEL_WORK' INTEGER," + // 55: userInfoTelWork
                "'USER_INFO_ADDRESS' INTEGER," + // 56: userInfoAddress
                "'USER_INFO_MEDICAL' INTEGER," + // 57: userInfoMedical
                "'USER_INFO_CHILD_NAME' INTEGER," + // 58: userInfoChildName
                "'USER_INFO_CHILD_SURNAME' INTEGER," + // 59: userInfoChildSurname
                "'THIRD_PARTY_ENABLED' INTEGER," + // 60: thirdPartyEnabled
                "'COUPONS_ENABLED' INTEGER);"); // 61: couponsEnabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS 'SETTINGS', which succeeds even
        // when the table is absent. With false it yields DROP TABLE 'SETTINGS', and execSQL throws
        // if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        // Removes every stored Settings row along with the table; nothing in this method recreates
        // it.
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement prepared by AbstractDao from the entity, binding the
     * field of ordinal n to parameter n + 1. Each field is bound only when it is non-null. A null
     * field is skipped, and the clearBindings call below is what turns that skipped parameter into
     * SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Settings entity) {
        // Resets every parameter to NULL first. Without this, a statement reused for several
        // entities would keep a value bound for an earlier entity wherever the current one holds
        // null, and that stale value would be written into the row.
        stmt.clearBindings();
 
        // The key goes into parameter 1. When it is null, nothing is bound and IDENTIFIER receives
        // NULL, so on an insert SQLite picks a new row id, which updateKeyAfterInsert then copies
        // back into the entity.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(2, serial);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String appType = entity.getAppType();
        if (appType != null) {
            stmt.bindString(4, appType);
        }
 
        String appUrl = entity.getAppUrl();
        if (appUrl != null) {
            stmt.bindString(5, appUrl);
        }
 
        String authUrl = entity.getAuthUrl();
        if (authUrl != null) {
            stmt.bindString(6, authUrl);
        }
 
        Boolean adsEnabled = entity.getAdsEnabled();
        if (adsEnabled != null) {
            // Booleans become 1 or 0; for example, adsEnabled true binds 1 to parameter 7, and
            // readEntity later turns that 1 back into true through getShort != 0. Because a null
            // is left unbound, the column keeps three states: true, false and unknown.
            stmt.bindLong(7, adsEnabled ? 1l: 0l);
        }
 
        String passwordUrl = entity.getPasswordUrl();
        if (passwordUrl != null) {
            stmt.bindString(8, passwordUrl);
        }
 
        String bannersUrl = entity.getBannersUrl();
        if (bannersUrl != null) {
            stmt.bindString(9, bannersUrl);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(10, contentUrl);
        }
 
        String logosUrl = entity.getLogosUrl();
        if (logosUrl != null) {
            stmt.bindString(11, logosUrl);
        }
 
        String clientsUrl = entity.getClientsUrl();
        if (clientsUrl != null) {
            stmt.bindString(12, clientsUrl);
        }
 
        String defaultLang = entity.getDefaultLang();
        if (defaultLang != null) {
            stmt.bindString(13, defaultLang);
        }
 
        String defaultLandingScreen = entity.getDefaultLandingScreen();
        if (defaultLandingScreen != null) {
            stmt.bindString(14, defaultLandingScreen);
        }
 
        // Auto-unboxing to long happens in the bindLong call below, which is why the null check
        // must come first: unboxing a null Long throws NullPointerException.
        Long defaultCountry = entity.getDefaultCountry();
        if (defaultCountry != null) {
            stmt.bindLong(15, defaultCountry);
        }
 
        Long defaultRegion = entity.getDefaultRegion();
        if (defaultRegion != null) {
            stmt.bindLong(16, defaultRegion);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(17, color);
        }
 
        Boolean clientsEnabled = entity.getClientsEnabled();
        if (clientsEnabled != null) {
            stmt.bindLong(18, clientsEnabled ? 1l: 0l);
        }
 
        Boolean registrationEnabled = entity.getRegistrationEnabled();
        if (registrationEnabled != null) {
            stmt.bindLong(19, registrationEnabled ? 1l: 0l);
        }
 
        Boolean registrationSkip = entity.getRegistrationSkip();
        if (registrationSkip != null) {
            stmt.bindLong(20, registrationSkip ? 1l: 0l);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            // The Integer subType is widened to long for binding, and readEntity reads it back
            // with getInt.
            stmt.bindLong(21, subType);
        }
 
        Boolean newsFeed = entity.getNewsFeed();
        if (newsFeed != null) {
            stmt.bindLong(22, newsFeed ? 1l: 0l);
        }
 
        Boolean newsEnabled = entity.getNewsEnabled();
        if (newsEnabled != null) {
            stmt.bindLong(23, newsEnabled ? 1l: 0l);
        }
 
        Boolean calendarFeed = entity.getCalendarFeed();
        if (calendarFeed != null) {
            stmt.bindLong(24, calendarFeed ? 1l: 0l);
        }
 
        Boolean calendarEnabled = entity.getCalendarEnabled();
        if (calendarEnabled != null) {
            stmt.bindLong(25, calendarEnabled ? 1l: 0l);
        }
 
        Boolean galleryFeed = entity.getGalleryFeed();
        if (galleryFeed != null) {
            stmt.bindLong(26, galleryFeed ? 1l: 0l);
        }
 
        Boolean galleryEnabled = entity.getGalleryEnabled();
        if (galleryEnabled != null) {
            stmt.bindLong(27, galleryEnabled ? 1l: 0l);
        }
 
        Boolean galleryHiRes = entity.getGalleryHiRes();
        if (galleryHiRes != null) {
            stmt.bindLong(28, galleryHiRes ? 1l: 0l);
        }
 
        Boolean galleryUploads = entity.getGalleryUploads();
        if (galleryUploads != null) {
            stmt.bindLong(29, galleryUploads ? 1l: 0l);
        }
 
        Integer galleryUploadLimit = entity.getGalleryUploadLimit();
        if (galleryUploadLimit != null) {
            // Same widening as subType: bound as a long, read back as an int.
            stmt.bindLong(30, galleryUploadLimit);
        }
 
        Boolean videoFeed = entity.getVideoFeed();
        if (videoFeed != null) {
            stmt.bindLong(31, videoFeed ? 1l: 0l);
        }
 
        Boolean videoEnabled = entity.getVideoEnabled();
        if (videoEnabled != null) {
            stmt.bindLong(32, videoEnabled ? 1l: 0l);
        }
 
        Boolean soundFeed = entity.getSoundFeed();
        if (soundFeed != null) {
            stmt.bindLong(33, soundFeed ? 1l: 0l);
        }
 
        Boolean soundEnabled = entity.getSoundEnabled();
        if (soundEnabled != null) {
            stmt.bindLong(34, soundEnabled ? 1l: 0l);
        }
 
        Boolean resourceFeed = entity.getResourceFeed();
        if (resourceFeed != null) {
            stmt.bindLong(35, resourceFeed ? 1l: 0l);
        }
 
        Boolean resourceEnabled = entity.getResourceEnabled();
        if (resourceEnabled != null) {
            stmt.bindLong(36, resourceEnabled ? 1l: 0l);
        }
 
        Boolean homeworkFeed = entity.getHomeworkFeed();
        if (homeworkFeed != null) {
            stmt.bindLong(37, homeworkFeed ? 1l: 0l);
        }
 
        Boolean homeworkEnabled = entity.getHomeworkEnabled();
        if (homeworkEnabled != null) {
            stmt.bindLong(38, homeworkEnabled ? 1l: 0l);
        }
 
        Boolean contactFeed = entity.getContactFeed();
        if (contactFeed != null) {
            stmt.bindLong(39, contactFeed ? 1l: 0l);
        }
 
        Boolean contactEnabled = entity.getContactEnabled();
        if (contactEnabled != null) {
            stmt.bindLong(40, contactEnabled ? 1l: 0l);
        }
 
        Boolean channelEnabled = entity.getChannelEnabled();
        if (channelEnabled != null) {
            stmt.bindLong(41, channelEnabled ? 1l: 0l);
        }
 
        Boolean gradeEnabled = entity.getGradeEnabled();
        if (gradeEnabled != null) {
            stmt.bindLong(42, gradeEnabled ? 1l: 0l);
        }
 
        Boolean sharingEnabled = entity.getSharingEnabled();
        if (sharingEnabled != null) {
            stmt.bindLong(43, sharingEnabled ? 1l: 0l);
        }
 
        Boolean sharingNews = entity.getSharingNews();
        if (sharingNews != null) {
            stmt.bindLong(44, sharingNews ? 1l: 0l);
        }
 
        Boolean sharingCalendar = entity.getSharingCalendar();
        if (sharingCalendar != null) {
            stmt.bindLong(45, sharingCalendar ? 1l: 0l);
        }
 
        Boolean sharingGallery = entity.getSharingGallery();
        if (sharingGallery != null) {
            stmt.bindLong(46, sharingGallery ? 1l: 0l);
        }
 
        Boolean sharingSounds = entity.getSharingSounds();
        if (sharingSounds != null) {
            stmt.bindLong(47, sharingSounds ? 1l: 0l);
        }
 
        Boolean sharingResources = entity.getSharingResources();
        if (sharingResources != null) {
            stmt.bindLong(48, sharingResources ? 1l: 0l);
        }
 
        Boolean sharingHomework = entity.getSharingHomework();
        if (sharingHomework != null) {
            stmt.bindLong(49, sharingHomework ? 1l: 0l);
        }
 
        byte[] applicationLogo = entity.getApplicationLogo();
        if (applicationLogo != null) {
            // The byte array is passed straight to bindBlob. A null array is skipped and leaves
            // APPLICATION_LOGO as NULL.
            stmt.bindBlob(50, applicationLogo);
        }
 
        Boolean userInfoEnabled = entity.getUserInfoEnabled();
        if (userInfoEnabled != null) {
            stmt.bindLong(51, userInfoEnabled ? 1l: 0l);
        }
 
        Boolean userInfoName = entity.getUserInfoName();
        if (userInfoName != null) {
            stmt.bindLong(52, userInfoName ? 1l: 0l);
        }
 
        Boolean userInfoSurname = entity.getUserInfoSurname();
        if (userInfoSurname != null) {
            stmt.bindLong(53, userInfoSurname ? 1l: 0l);
        }
 
        Boolean userInfoTelHome = entity.getUserInfoTelHome();
        if (userInfoTelHome != null) {
            stmt.bindLong(54, userInfoTelHome ? 1l: 0l);
        }
 
        Boolean userInfoTelCell = entity.getUserInfoTelCell();
        if (userInfoTelCell != null) {
            stmt.bindLong(55, userInfoTelCell ? 1l: 0l);
        }
 
        Boolean userInfoTelWork = entity.getUserInfoTelWork();
        if (userInfoTelWork != null) {
            stmt.bindLong(56, userInfoTelWork ? 1l: 0l);
        }
 
        Boolean userInfoAddress = entity.getUserInfoAddress();
        if (userInfoAddress != null) {
            stmt.bindLong(57, userInfoAddress ? 1l: 0l);
        }
 
        Boolean userInfoMedical = entity.getUserInfoMedical();
        if (userInfoMedical != null) {
            stmt.bindLong(58, userInfoMedical ? 1l: 0l);
        }
 
        Boolean userInfoChildName = entity.getUserInfoChildName();
        if (userInfoChildName != null) {
            stmt.bindLong(59, userInfoChildName ? 1l: 0l);
        }
 
        Boolean userInfoChildSurname = entity.getUserInfoChildSurname();
        if (userInfoChildSurname != null) {
            stmt.bindLong(60, userInfoChildSurname ? 1l: 0l);
        }
 
        Boolean thirdPartyEnabled = entity.getThirdPartyEnabled();
        if (thirdPartyEnabled != null) {
            stmt.bindLong(61, thirdPartyEnabled ? 1l: 0l);
        }
 
        Boolean couponsEnabled = entity.getCouponsEnabled();
        if (couponsEnabled != null) {
            // Parameter 62 closes the list, giving one parameter for each column from IDENTIFIER
            // to COUPONS_ENABLED.
            stmt.bindLong(62, couponsEnabled ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0, so a caller can get a row's key without
        // building the entity. The isNull check returns null for a NULL identifier instead of
        // whatever getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Settings readEntity(Cursor cursor, int offset) {
        // Builds a new Settings from the row, passing all 62 values positionally in ordinal order.
        // The offset is where this table's columns begin in the cursor, so the same code can read
        // rows whose columns do not start at 0. Each column is checked with isNull first so that
        // NULL becomes a null field. Boolean columns are read with getShort and compared with 0,
        // so any non-zero stored value, not only 1, reads as true.
        Settings entity = new Settings(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serial
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // authUrl
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // adsEnabled
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // passwordUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bannersUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // contentUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // logosUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // clientsUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // defaultLang
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // defaultLandingScreen
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // defaultCountry
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // defaultRegion
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // color
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // clientsEnabled
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // registrationEnabled
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // registrationSkip
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // subType
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // newsFeed
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // newsEnabled
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // calendarFeed
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // calendarEnabled
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // galleryFeed
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // galleryEnabled
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // galleryHiRes
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // galleryUploads
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // galleryUploadLimit
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // videoFeed
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // videoEnabled
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // soundFeed
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // soundEnabled
            cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0, // resourceFeed
            cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0, // resourceEnabled
            cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0, // homeworkFeed
            cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0, // homeworkEnabled
            cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0, // contactFeed
            cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0, // contactEnabled
            cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0, // channelEnabled
            cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0, // gradeEnabled
            cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0, // sharingEnabled
            cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0, // sharingNews
            cursor.isNull(offset + 44) ? null : cursor.getShort(offset + 44) != 0, // sharingCalendar
            cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0, // sharingGallery
            cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0, // sharingSounds
            cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0, // sharingResources
            cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0, // sharingHomework
            cursor.isNull(offset + 49) ? null : cursor.getBlob(offset + 49), // applicationLogo
            cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0, // userInfoEnabled
            cursor.isNull(offset + 51) ? null : cursor.getShort(offset + 51) != 0, // userInfoName
            cursor.isNull(offset + 52) ? null : cursor.getShort(offset + 52) != 0, // userInfoSurname
            cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0, // userInfoTelHome
            cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0, // userInfoTelCell
            cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0, // userInfoTelWork
            cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0, // userInfoAddress
            cursor.isNull(offset + 57) ? null : cursor.getShort(offset + 57) != 0, // userInfoMedical
            cursor.isNull(offset + 58) ? null : cursor.getShort(offset + 58) != 0, // userInfoChildName
            cursor.isNull(offset + 59) ? null : cursor.getShort(offset + 59) != 0, // userInfoChildSurname
            cursor.isNull(offset + 60) ? null : cursor.getShort(offset + 60) != 0, // thirdPartyEnabled
            cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0 // couponsEnabled
        );
        // Returns a fresh object on every call; the three-argument readEntity below fills an
        // existing object instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Settings entity, int offset) {
        // Overwrites every field of the given entity from the row, at the same positions the
        // constructor variant uses, including the key. A NULL column sets its field to null, so no
        // value already on the entity survives.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerial(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdsEnabled(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setPasswordUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBannersUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContentUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLogosUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setClientsUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDefaultLang(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDefaultLandingScreen(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDefaultCountry(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setDefaultRegion(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setColor(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setClientsEnabled(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setRegistrationEnabled(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setRegistrationSkip(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        // Read with getInt to match the Integer field, unlike the Boolean columns around it, which
        // use getShort != 0.
        entity.setSubType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setNewsFeed(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setNewsEnabled(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setCalendarFeed(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setCalendarEnabled(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setGalleryFeed(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setGalleryEnabled(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setGalleryHiRes(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setGalleryUploads(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setGalleryUploadLimit(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setVideoFeed(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setVideoEnabled(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setSoundFeed(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setSoundEnabled(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setResourceFeed(cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0);
        entity.setResourceEnabled(cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0);
        entity.setHomeworkFeed(cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0);
        entity.setHomeworkEnabled(cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0);
        entity.setContactFeed(cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0);
        entity.setContactEnabled(cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0);
        entity.setChannelEnabled(cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0);
        entity.setGradeEnabled(cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0);
        entity.setSharingEnabled(cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0);
        entity.setSharingNews(cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0);
        entity.setSharingCalendar(cursor.isNull(offset + 44) ? null : cursor.getShort(offset + 44) != 0);
        entity.setSharingGallery(cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0);
        entity.setSharingSounds(cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0);
        entity.setSharingResources(cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0);
        entity.setSharingHomework(cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0);
        // The logo is read with getBlob, or set to null when the column is NULL.
        entity.setApplicationLogo(cursor.isNull(offset + 49) ? null : cursor.getBlob(offset + 49));
        entity.setUserInfoEnabled(cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0);
        entity.setUserInfoName(cursor.isNull(offset + 51) ? null : cursor.getShort(offset + 51) != 0);
        entity.setUserInfoSurname(cursor.isNull(offset + 52) ? null : cursor.getShort(offset + 52) != 0);
        entity.setUserInfoTelHome(cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0);
        entity.setUserInfoTelCell(cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0);
        entity.setUserInfoTelWork(cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0);
        entity.setUserInfoAddress(cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0);
        entity.setUserInfoMedical(cursor.isNull(offset + 57) ? null : cursor.getShort(offset + 57) != 0);
        entity.setUserInfoChildName(cursor.isNull(offset + 58) ? null : cursor.getShort(offset + 58) != 0);
        entity.setUserInfoChildSurname(cursor.isNull(offset + 59) ? null : cursor.getShort(offset + 59) != 0);
        entity.setThirdPartyEnabled(cursor.isNull(offset + 60) ? null : cursor.getShort(offset + 60) != 0);
        // This is the last column, at offset + 61. A column added after it would be read here at
        // offset + 62 and bound at parameter 63 in bindValues.
        entity.setCouponsEnabled(cursor.isNull(offset + 61) ? null : cursor.getShort(offset + 61) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Settings entity, long rowId) {
        // Called after an insert with the row id SQLite returned. Because IDENTIFIER is the
        // INTEGER PRIMARY KEY, that row id is the key itself, and storing it on the entity makes
        // getKey return it. For example, an entity inserted with a null identifier into an empty
        // table receives row id 1, and its identifier becomes 1.
        entity.setIdentifier(rowId);
        // Returned so that AbstractDao can use the value as the key of the entity it just
        // inserted.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Settings entity) {
        // A null entity gives a null key instead of throwing. Otherwise the identifier is returned
        // as is, which is null for an entity that was never given an id and has not yet been
        // inserted.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Settings fields may be set after construction. This class relies
        // on that when updateKeyAfterInsert writes the new key and when the three-argument
        // readEntity refills an existing object.
        return true;
    }
    
}

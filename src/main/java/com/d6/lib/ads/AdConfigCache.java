/*
 * Holds the ad setup decoded from server JSON, for the whole process, through one eagerly created
 * instance. parse fills the regular banner list and its download and log URLs, and parseSponsored
 * does the same for a separate sponsored list. getRandomBanner and getRandomSponsoredBanner each
 * hand out one entry of their list at random. Every Banner copies the URLs, width and height that
 * were current when it was built, so a later parse does not alter banners already handed out. The
 * client-to-user id map and the user feed identifier are plain holders that other code sets and
 * reads, and AdImpressionLogger reads the map when it builds an impression URL.
 */
package com.d6.lib.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigCache {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same lists and URLs.
     */
    private static AdConfigCache ourInstance = new AdConfigCache();
    private static String TAG = "AdConfig";
    private String baseUrl;
    private String logUrl;
    private String sponsoredBaseUrl;
    private String sponsoredLogUrl;
    /**
     * Holds whichever document was parsed last, regular or sponsored, because both parse methods
     * overwrite it.
     */
    private JSONObject globalConfig = null;
    private List<Banner> bannerList = new ArrayList<>();
    private List<Banner> sponsoredBannerList = new ArrayList<>();
    /**
     * Maps a client id to a user id; setClientUserMap replaces the whole map rather than merging
     * into it.
     */
    private Map<Long, Long> clientUserMap = new HashMap<>();
    /**
     * Stays null until setUserFeedIdentifier is called.
     */
    private Long userFeedIdentifier = null;

    public static AdConfigCache getInstance() {
        return ourInstance;
    }

    private AdConfigCache() {

    }

    /**
     * Expects config.urls.dl, config.urls.log, config.size.w, config.size.h and a top-level
     * banners key; org.json's get methods throw JSONException when any of them is missing. The
     * URLs are assigned before the banners are read, so a failure part-way leaves the new URLs
     * next to the old list. A bad entry inside the array leaves the list cleared and only partly
     * refilled.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        this.globalConfig = jsonObject;
        this.baseUrl = this.globalConfig.getJSONObject("config").getJSONObject("urls").getString("dl");
        this.logUrl = this.globalConfig.getJSONObject("config").getJSONObject("urls").getString("log");
        int width = this.globalConfig.getJSONObject("config").getJSONObject("size").getInt("w");
        int height = this.globalConfig.getJSONObject("config").getJSONObject("size").getInt("h");
        // When banners holds anything other than an array, such as a JSON null or an object, the
        // previous banner list is kept unchanged.
        Object objects = this.globalConfig.get("banners");
        if (objects instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) this.globalConfig.get("banners");
            // Cleared only once an array is confirmed, then rebuilt in array order; every banner
            // gets the same size, so w 320 and h 50 make each banner 320 by 50.
            this.bannerList.clear();
            for (int x = 0; x < jsonArray.length(); x++) {
                this.bannerList.add(new Banner(jsonArray.getJSONObject(x), logUrl, baseUrl, width, height));
            }
        }
    }

    /**
     * Same layout and failure behaviour as parse, but fills only the sponsored URLs and sponsored
     * list and leaves the regular ones as they are; it still replaces globalConfig.
     */
    public void parseSponsored(JSONObject jsonObject) throws JSONException {
        this.globalConfig = jsonObject;
        this.sponsoredBaseUrl = this.globalConfig.getJSONObject("config").getJSONObject("urls").getString("dl");
        this.sponsoredLogUrl = this.globalConfig.getJSONObject("config").getJSONObject("urls").getString("log");
        int width = this.globalConfig.getJSONObject("config").getJSONObject("size").getInt("w");
        int height = this.globalConfig.getJSONObject("config").getJSONObject("size").getInt("h");
        Object objects = this.globalConfig.get("banners");
        if (objects instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) objects;
            this.sponsoredBannerList.clear();
            for (int x = 0; x < jsonArray.length(); x++) {
                this.sponsoredBannerList.add(new Banner(jsonArray.getJSONObject(x), sponsoredLogUrl, sponsoredBaseUrl, width, height));
            }
        }
    }

    public Long getUserFeedIdentifier() {
        return userFeedIdentifier;
    }

    public void setUserFeedIdentifier(Long userFeedIdentifier) {
        this.userFeedIdentifier = userFeedIdentifier;
    }

    /**
     * Returns the live map, so changes a caller makes to it are seen by getUserIdForClientId.
     */
    public Map<Long, Long> getClientUserMap() {
        return clientUserMap;
    }

    /**
     * Returns null when the client id has no entry; Long keys match by value.
     */
    public Long getUserIdForClientId(Long clientId) {
        return clientUserMap.get(clientId);
    }

    public void setClientUserMap(Map<Long, Long> clientUserMap) {
        this.clientUserMap = clientUserMap;
    }

    public String getAdBaseUrl() {
        return this.baseUrl;
    }

    public String getLogUrl() {
        return this.logUrl;
    }

    public String getSponsoredBaseUrl() {
        return this.sponsoredBaseUrl;
    }

    public String getSponsoredLogUrl() {
        return this.sponsoredLogUrl;
    }

    /**
     * Non-static inner class, so each instance belongs to an AdConfigCache and is built by parse
     * or parseSponsored with the download and log URLs current at that moment.
     */
    public class Banner {

        private Integer bannerClientId;
        private Integer bannerId;
        private Integer clientId;
        private Boolean clickable;
        private String fileName;
        private String bUrl;
        private int width;
        private int height;
        private String adLogUrl;

        /**
         * Reads bcId, bId, cId, c and f from one banner entry, and any missing key throws
         * JSONException. Only a c value of exactly 1 makes the banner clickable, so 0 and 2 both
         * give false.
         */
        public Banner(JSONObject bannerJson, String adLogUrl, String url, int w, int h) throws JSONException {
            setBannerClientId(bannerJson.getInt("bcId"));
            setBannerId(bannerJson.getInt("bId"));
            setClientId(bannerJson.getInt("cId"));
            setClickable((bannerJson.getInt("c") == 1) ? true : false);
            setFileName(bannerJson.getString("f"));
            setWidth(w);
            setHeight(h);
            this.adLogUrl = adLogUrl;
            this.bUrl = url;
        }

        public Integer getBannerClientId() {
            return bannerClientId;
        }

        public void setBannerClientId(Integer bannerClientId) {
            this.bannerClientId = bannerClientId;
        }

        public Integer getBannerId() {
            return bannerId;
        }

        public String getAdLogUrl() {
            return adLogUrl;
        }

        public void setBannerId(Integer bannerId) {
            this.bannerId = bannerId;
        }

        public Integer getClientId() {
            return clientId;
        }

        public void setClientId(Integer clientId) {
            this.clientId = clientId;
        }

        public Boolean getClickable() {
            return clickable;
        }

        public void setClickable(Boolean clickable) {
            this.clickable = clickable;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Joins the stored download base and the file name with one slash; a base of dl-root and a
         * file of 7.png give dl-root/7.png.
         */
        public String getAdUrl() {
            return this.bUrl + "/" + this.fileName;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Used for debug logging; it leaves out the URLs and the size.
         */
        @Override
        public String toString() {
            return "Banner{" +
                    "bannerClientId=" + bannerClientId +
                    ", bannerId=" + bannerId +
                    ", clientId=" + clientId +
                    ", clickable=" + clickable +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

    /**
     * Returns null when the regular list is empty, otherwise one entry chosen uniformly: with 3
     * banners, nextInt(3) yields index 0, 1 or 2. A new Random is made on each call.
     */
    public Banner getRandomBanner() {
        Banner randomBanner = null;
        if (bannerList.size() > 0) {
            Random random = new Random();
            int i = random.nextInt(bannerList.size());
            randomBanner = bannerList.get(i);
            Log.d(TAG, "RandomBanner:" + randomBanner.toString());
        }
        return randomBanner;
    }

    /**
     * Uses the same selection as getRandomBanner but draws from the sponsored list only, and
     * returns null when that list is empty.
     */
    public Banner getRandomSponsoredBanner() {
        Banner randomBanner = null;
        if (sponsoredBannerList.size() > 0) {
            Random random = new Random();
            int i = random.nextInt(sponsoredBannerList.size());
            randomBanner = sponsoredBannerList.get(i);
            Log.d(TAG, "RandomSponsoredBanner:" + randomBanner.toString());
        }
        return randomBanner;
    }
}

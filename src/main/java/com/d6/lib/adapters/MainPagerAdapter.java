/*
 * Builds the main ViewPager's tabs from the feed's settings and creates each page's fragment on
 * demand. The constructor fills two parallel lists, tab titles and fragment class names, in a
 * fixed order: the live feed tab first, then each tab the settings enable, then any custom tabs
 * stored for this feed, whose URLs are kept by position. getItem instantiates fragments from those
 * class names. instantiateItem records each page's fragment tag so that getFragment can find it
 * later, and setAddOn forces all pages to be rebuilt. Unread counts are read from, and cleared in,
 * the database's Tab rows, matched by fragment class name.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CustomTabDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.TabDao;
import com.d6.lib.fragments.ContactFragment;
import com.d6.lib.fragments.CustomTabFragment;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.LiveFeedFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.fragments.RetailerFragment;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Maps page position to the built URL, filled only for custom tab positions.
     */
    private Map<Integer, String> urlMap;
    private FragmentManager mFragmentManager;
    /**
     * Maps page position to its FragmentManager tag, recorded as pages are instantiated.
     */
    private Map<Integer, String> mFragmentTags;
    /**
     * Last fragment created by getItem, which is not necessarily the page on screen.
     */
    private Fragment currentFragment;
    private Settings settings;
    /**
     * Number of pages, kept equal to the size of names and fragmentNames by incrementing it with
     * each tab added.
     */
    private int count;
    private String addOn = "";
    /**
     * Once true, every notifyDataSetChanged makes all pages count as removed until
     * setAddOnChanged(false) resets it.
     */
    private Boolean addOnChanged = false;

    public String getAddOn() {
        return addOn;
    }

    /**
     * The flag is set before notifying so that getItemPosition reports POSITION_NONE and the pager
     * instantiates every page again.
     */
    public void setAddOn(String addOn) {
        this.addOn = addOn;
        addOnChanged = true;
        notifyDataSetChanged();
    }

    private ArrayList<String> names, fragmentNames;
    private DaoSession daoSession;

    public MainPagerAdapter(FragmentManager fm, Context context, Settings settings,
                            DaoSession daoSession, D6CommunicatorApplication application) {
        super(fm);
        this.context = context;
        mFragmentManager = fm;
        mFragmentTags = new HashMap<>();
        this.settings = settings;
        names = new ArrayList<>();
        fragmentNames = new ArrayList<>();
        this.daoSession = daoSession;
        urlMap = new HashMap<>();

        // Each built-in tab title uses the application's override string when one exists and the
        // bundled resource otherwise.
        if (application.hasString("tab.notices")) {
            names.add(application.getString("tab.notices"));
        } else {
            names.add(context.getString(R.string.live_feed));
        }
        fragmentNames.add(LiveFeedFragment.class.getName());
        count = 1;
        if (settings.getNewsEnabled()) {
            count = count + 1;
            if (application.hasString("tab.news")) {
                names.add(application.getString("tab.news"));
            } else {
                names.add(context.getString(R.string.news));
            }
            fragmentNames.add(NewsFragment.class.getName());
        }
        if (settings.getCalendarEnabled()) {
            count = count + 1;
            if (application.hasString("tab.events")) {
                names.add(application.getString("tab.events"));
            } else {
                names.add(context.getString(R.string.events));
            }
            fragmentNames.add(NewEventFragment.class.getName());
        }
        if (settings.getGalleryEnabled()) {
            count = count + 1;
            if (application.hasString("tab.multimedia")) {
                names.add(application.getString("tab.multimedia"));
            } else {
                names.add(context.getString(R.string.multimedia));
            }
            fragmentNames.add(MultimediaFragment.class.getName());
        }
        if (settings.getResourceEnabled()) {
            count = count + 1;
            if (application.hasString("tab.resources")) {
                names.add(application.getString("tab.resources"));
            } else {
                names.add(context.getString(R.string.resources));
            }
            fragmentNames.add(ResourceFragment.class.getName());
        }
        // The homework tab is skipped for an app type of corporate in any letter case, even when
        // homework is enabled.
        if (settings.getHomeworkEnabled() && !settings.getAppType().equalsIgnoreCase("corporate")) {
            count = count + 1;
            if (application.hasString("tab.homework")) {
                names.add(application.getString("tab.homework"));
            } else {
                names.add(context.getString(R.string.homework));
            }
            fragmentNames.add(HomeworkFragment.class.getName());
        }
        if (settings.getContactEnabled()) {
            count = count + 1;
            if (application.hasString("tab.contacts")) {
                names.add(application.getString("tab.contacts"));
            } else {
                names.add(context.getString(R.string.contacts));
            }
            fragmentNames.add(ContactFragment.class.getName());
        }
        // A null coupons setting counts as disabled.
        if (settings.getCouponsEnabled() != null) {
            if (settings.getCouponsEnabled()) {
                count = count + 1;
                if (application.hasString("tab_coupons")) {
                    names.add(application.getString("tab_coupons"));
                } else {
                    names.add(context.getString(R.string.coupons));
                }
                fragmentNames.add(RetailerFragment.class.getName());
            }
        }
        // Custom tabs for this feed come last, in the order the query returns them; their titles
        // come only from application strings keyed by each tab's key.
        List<CustomTab> customTabs = daoSession.getCustomTabDao().queryBuilder()
                .where(CustomTabDao.Properties.FeedId.eq(settings.getIdentifier())).list();
        for (CustomTab customTab : customTabs) {
            count = count + 1;
            names.add(application.getString(customTab.getKey()));
            fragmentNames.add(CustomTabFragment.class.getName());
            // After the increment, count - 1 is the index of the tab just added; for example, with
            // 4 earlier tabs the first custom tab's URL is stored at position 4.
            urlMap.put(count - 1, buildCustomTabURL(customTab));
        }
    }

    public void setAddOnChanged(Boolean addOnChanged) {
        this.addOnChanged = addOnChanged;
    }

    /**
     * Rebuilds the custom tab URL from its base without the stored query string. It then appends
     * only those parameters in the comma-separated params list that are feedId, uuid or userId,
     * taking their values from this feed's user feed and ignoring other names. For base page?a=1
     * and params feedId,uuid, with feed id 12 and uuid u1, the result is page?feedId=12&uuid=u1.
     */
    private String buildCustomTabURL(CustomTab customTab) {
        UserFeed userFeed = daoSession.getUserFeedDao().load(settings.getIdentifier());
        StringBuilder finalURL;
        String url = customTab.getUrl();

        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
            finalURL = new StringBuilder(url);
        } else finalURL = new StringBuilder(url);

        if (customTab.getParams() != null) {
            String[] split = customTab.getParams().split(",");
            // A params string made only of commas splits to nothing and adds no '?'; a list of
            // only unrecognised names leaves a trailing '?'.
            if (split.length > 0)
                finalURL.append("?");
            for (String spl : split) {
                // The first appended parameter follows the '?' directly, and each later one is
                // prefixed with '&'.
                String separator = finalURL.charAt(finalURL.length() - 1) == '?' ? "" : "&";
                if (spl.equals("feedId")) {
                    finalURL.append(separator).append(spl).append("=").append(userFeed.getFeed().getIdentifier());
                } else if (spl.equals("uuid")) {
                    finalURL.append(separator).append(spl).append("=").append(userFeed.getUuid());
                } else if (spl.equals("userId")) {
                    finalURL.append(separator).append(spl).append("=").append(userFeed.getUserId());
                }
            }
        }
        return finalURL.toString();
        // Params here is feedId, userId, uuid
    }

    @Override
    public int getItemPosition(Object object) {
        // Without the flag, positions are always reported unchanged, so existing pages are kept as
        // they are.
        if (addOnChanged)
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment gets instantiated
        Bundle bundle = null;
        // Only custom tabs get arguments: the URL built for that position, under the key url.
        if (fragmentNames.get(position).equals(CustomTabFragment.class.getName())) {
            bundle = new Bundle();
            bundle.putString("url", urlMap.get(position));
        }
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        currentFragment = Fragment.instantiate(context, fragmentNames.get(position), bundle);
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reattaches an existing fragment or creates one through getItem;
        // either way its tag is remembered for getFragment.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        // Null for a position whose page has not been instantiated yet.
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }

    public int getUnreadCount(int position) {
        // Using position, we will get the fragment class name.
        // Then using this name, we do a look up to find the specific tab object
        List<Tab> tab = daoSession.getTabDao().queryBuilder()
                .where(TabDao.Properties.FragmentName.eq(fragmentNames.get(position))).list();
        // Exactly one Tab row with this page's fragment class name is needed; no rows or several
        // rows give 0.
        return tab.size() == 1 ? tab.get(0).getUnreadCount() : 0;
    }

    public int getColor() {
        // Color.parseColor throws IllegalArgumentException if the settings colour is not a
        // recognised colour string.
        return Color.parseColor(settings.getColor());
    }

    public void clearUnreadCount(int position) {
        // Deletes every Tab row for the page's fragment class in one transaction, which also
        // clears the count for other pages sharing that class; getUnreadCount then returns 0.
        daoSession.getTabDao().deleteInTx(daoSession.getTabDao().queryBuilder()
                .where(TabDao.Properties.FragmentName.eq(fragmentNames.get(position))).list());
    }

    public String getName(int position) {
        return names.get(position);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public String getFragmentName(int position) {
        return fragmentNames.get(position);
    }
}

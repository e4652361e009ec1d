/*
 * Binds a list of feed items of several kinds (alerts, news, homework, resources, calendar events,
 * contacts and galleries) to list rows, with optional advert rows placed among them.
 * setFeedItemList copies the caller's list into displayList and may insert advert placeholders,
 * and every other method then reads displayList by position. getView uses getItemViewType to pick
 * a per-kind builder, which reuses a recycled row through its view holder and fills it from
 * DataCache by the item's identifier. The singleSchool flag, read once at construction, decides
 * whether rows show the feed's network image and title or a tinted local icon. Settings supplies
 * the tint colour and the ads switch.
 */
package com.d6.lib.adapters;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Settings;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.DateTime;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.DefaultListViewInterface;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFeedAdapter extends BaseAdapter{

    public final String TAG = "LiveFeedAdapter";

    /**
     * When false, default rows show the item's name as title and its title as description; when
     * true they show title and body instead.
     */
    private boolean filtered = false;
    /**
     * Read once in the constructor, so every row built by this adapter takes the same image
     * branch, which keeps the NetworkImageView casts in the other branch valid.
     */
    private boolean singleSchool = false;

	private static final int displayLimit = 25;

	private static int displayCounter = 1;
	/**
	 * The list last given by the caller; rows are never read from it directly.
	 */
	private List<FeedItem> feedItemList;
	/**
	 * What the list shows: a copy of feedItemList, possibly with advert placeholders inserted, so
	 * inserting adverts never changes the caller's list.
	 */
	private List<FeedItem> displayList;

	private Context context;
	private ImageLoader imageLoader;

	private DaoSession daoSession;
	private DataCache dataCache;

	private SharedPreferencesManager sharedPreferencesManager;

	private ImageView replaceImage;
	private Settings settings;
	private D6CommunicatorApplication application;
	/**
	 * Per-instance ads switch; adverts are inserted only when this and the settings' ads flag are
	 * both true.
	 */
	private boolean adverts = true;

	/**
	 * Banner chosen for each advert position in the display list, so that a position keeps its banner.
	 */

	private Map<Integer, AdConfigCache.Banner> bannerList = new HashMap<>();

	/**
	 * The application must be a D6CommunicatorApplication, since it is cast to that type several
	 * times here and a different type throws ClassCastException.
	 */
	public LiveFeedAdapter(Application application, boolean adverts) {
		this.adverts = adverts;
		this.context = application.getApplicationContext();

		daoSession = ((D6CommunicatorApplication) application).getDaoSession();
		imageLoader = ((D6CommunicatorApplication) application).getImageLoader();

		sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
		feedItemList = new ArrayList<>();
		// Until setFeedItemList is called both fields point at the same empty list, so getCount is
		// 0.
		displayList = feedItemList;

		dataCache = DataCache.getInstance((D6CommunicatorApplication) application);

		replaceImage = new ImageView(context);
		settings = ((D6CommunicatorApplication) application).getApplicationSettings();
		this.application = (D6CommunicatorApplication) application;

        singleSchool = ((D6CommunicatorApplication) application).isSingleSchool();

		bannerList.clear();
	}

	@Override
	public int getCount() {
		// Counts advert placeholders too, so the count can exceed the number of feed items.
		return displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Advert placeholders all share one FeedItem instance, so every advert row reports that
		// one item's identifier.
		return displayList.get(position).getIdentifier();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedItem item = displayList.get(position);
		// The cases cover the known item types, and each builder gets the recycled row meant for
		// its own type.
		switch (getItemViewType(position)) {
		case FeedItem.FEED_TYPE_ALERT:
			convertView = getDefaultView(position, convertView, parent, item);
			break;
		case FeedItem.FEED_TYPE_CALENDAR:
			convertView = getCalendarView(convertView, parent, item);
			break;
		case FeedItem.FEED_TYPE_CONTACT:
			convertView = getContactView(convertView, parent, item);
			break;
		case FeedItem.FEED_TYPE_GALLERY:
			convertView = getGalleryView(convertView, parent, item);
			break;
		case FeedItem.FEED_TYPE_HOMEWORK:
			convertView = getDefaultView(position, convertView, parent, item);
			break;
		case FeedItem.FEED_TYPE_NEWS:
			convertView = getDefaultView(position, convertView, parent, item);
			break;
		case FeedItem.FEED_TYPE_RESOURCE:
			convertView = getDefaultView(position, convertView, parent, item); // Resources view
			break;
		case FeedItem.FEED_TYPE_ADVERT:
			convertView = getNewAdvertView(convertView, parent, position);
			break;
		}
		return convertView;
	}


	/**
	 * Builds an advert row, always inflating a new view instead of reusing convertView. Its banner
	 * is remembered per list position in bannerList, so scrolling back to a position shows the
	 * same banner.
	 */
	private View getNewAdvertView(View convertView, ViewGroup parent, int position) {
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(d);
		int width = d.widthPixels;

		double factor;


		LayoutInflater inflater = LayoutInflater.from(context);
		View view;


		// A position with no stored banner asks the ad cache for a random one.
		AdConfigCache.Banner banner = bannerList.get(new Integer(position));
		if(banner == null){
			banner = AdConfigCache.getInstance().getRandomBanner();
			// A null banner is not stored, so that position tries again for a banner the next time
			// it is drawn.
			if (banner != null)
				bannerList.put(new Integer(position), banner);
		}

		if (banner != null) {

			// Scale the banner to 90% of the screen width
			int bwidth = banner.getWidth();
			// Example: a 1080-pixel-wide screen and a 320x50 banner give factor 1080/320*0.9 =
			// 3.0375, so the image is laid out at 972 by 151 pixels (50*3.0375 = 151.875, cut to
			// int).
			factor = (width / (double) bwidth) * 0.9;

			// GIF banners go to a Fresco drawee with auto-play so the animation runs; other files
			// go to a Volley NetworkImageView.
			if(banner.getFileName().endsWith(".gif")){
				view = inflater.inflate(R.layout.list_item_ad_gif, parent, false);
				SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.imgAdGif);
				Uri uri = Uri.parse(banner.getAdUrl());
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setUri(uri)
						.setAutoPlayAnimations(true)
						.build();
				draweeView.setController(controller);

				draweeView.getLayoutParams().width = (int) (banner.getWidth() * factor);
				draweeView.getLayoutParams().height = (int) (banner.getHeight() * factor);

			}else {
				view = inflater.inflate(R.layout.list_item_ad, parent, false);
				NetworkImageView adImage = (NetworkImageView) view.findViewById(R.id.imgAd);
				adImage.setImageUrl(banner.getAdUrl(), imageLoader);
				// Minimum size is the banner's own size plus 20 pixels on each axis, set before
				// the scaled layout size.
				adImage.setMinimumHeight(banner.getHeight() + 20);
				adImage.setMinimumWidth(banner.getWidth() + 20);

				adImage.getLayoutParams().width = (int) (banner.getWidth() * factor);
				adImage.getLayoutParams().height = (int) (banner.getHeight() * factor);
			}

			Log.i(TAG, "BannerURL: " + banner.getAdUrl());

			// The row carries its banner as its tag, so code handling clicks on the row can read
			// which banner was shown.
			view.setTag(banner);
		} else {
			// With no banner available the static ad layout is inflated with both image views
			// hidden. This layout must also hold the drawee view looked up here.
			view = inflater.inflate(R.layout.list_item_ad, parent, false);
			NetworkImageView adImage = (NetworkImageView) view.findViewById(R.id.imgAd);
			SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.imgAdGif);
			adImage.setVisibility(View.GONE);
			draweeView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Builds alert, news, homework and resource rows. Alerts use their own layout and a red-tinted
	 * background; the others take their background from their read state. Lookups go to the
	 * DataCache method that matches the item type, and unknown types are treated as news.
	 */
	private View getDefaultView(int position, View convertView, ViewGroup parent, FeedItem feedItem){
		ViewHolderDefault viewHolder;
		// A new layout is inflated only when no row is recycled. ListView recycles rows per view
		// type, so an alert layout is only ever given back for an alert.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if(feedItem.getItemType() == FeedItem.FEED_TYPE_ALERT) { // Alerts
				convertView = inflater.inflate(R.layout.list_item_alert_feed, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.list_item_default_feed, parent, false);
			}
			viewHolder = new ViewHolderDefault();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_feed);
            // Swap the network image for a plain ImageView at the same position
            if (singleSchool){
                // The index and layout params let the plain ImageView take the removed view's
                // exact slot and size in the parent.
                ViewGroup imParent = (ViewGroup) viewHolder.image.getParent();
                int index = imParent.indexOfChild(viewHolder.image);
                Matrix matrix = viewHolder.image.getImageMatrix();

                imParent.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(matrix);
                viewHolder.image.setLayoutParams(params);

                imParent.addView(viewHolder.image, index);
            }
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_feed_type);
			viewHolder.description = (TextView) convertView.findViewById(R.id.text_feed_description);
			viewHolder.time = (TextView) convertView.findViewById(R.id.text_feed_time);
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.feed_background);
			viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			viewHolder.feedName = (TextView) convertView.findViewById(R.id.text_feed_name);
			// Typefaces are set once, when the row is inflated; recycled rows keep them.
			viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
			viewHolder.description.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));
			viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			convertView.setTag(viewHolder);
		} else {
			// The tag must be a ViewHolderDefault, set when this row type was inflated.
			viewHolder = (ViewHolderDefault) convertView.getTag();
		}

		Drawable replaceImage;
		DefaultListViewInterface defaultItem;
		switch(feedItem.getItemType()) {
		case FeedItem.FEED_TYPE_ALERT:
			// The background drawable is tinted red by a MULTIPLY filter. setBackground needs API
			// 16 (Jelly Bean), so older devices use setBackgroundDrawable.
			Drawable mDrawable = context.getResources().getDrawable(R.drawable.list_item_alert_background);
			mDrawable.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
			int sdk = Build.VERSION.SDK_INT;
			if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.background.setBackgroundDrawable(mDrawable);
			} else {
				viewHolder.background.setBackground(mDrawable);
			}
			Drawable dr = context.getResources().getDrawable(R.drawable.alert_icon);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			replaceImage = context.getResources().getDrawable(R.drawable.alert_white_default);
			// The local replaceImage hides the field of the same name, and defaultItem may be null
			// when the cache has no entry.
			defaultItem = dataCache.getAlert(displayList.get(position).getIdentifier());
			break;
			case FeedItem.FEED_TYPE_HOMEWORK:
				replaceImage = context.getResources().getDrawable(R.drawable.homework_white);
				defaultItem = dataCache.getHomework(displayList.get(position).getIdentifier());
				break;
			case FeedItem.FEED_TYPE_RESOURCE:
				replaceImage = context.getResources().getDrawable(R.drawable.resources_white);
				defaultItem = dataCache.getResource(displayList.get(position).getIdentifier());
				break;
			default:
				replaceImage = context.getResources().getDrawable(R.drawable.news_white);
				defaultItem = dataCache.getNews(displayList.get(position).getIdentifier());
				break;
		}

        // Every row type shows the item's date in the form DateTime produces.
        DateTime dateTime =  new DateTime(context, feedItem.getDate());
        viewHolder.time.setText(dateTime.getTimeString());

        // When not filtered, a missing cache entry leaves the previous text in a recycled row.
        if(!filtered) {
            if(defaultItem != null) {
                viewHolder.title.setText(defaultItem.getDefaultName(application));
                viewHolder.description.setText(defaultItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            }
        } else {
            viewHolder.title.setText(defaultItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            viewHolder.description.setText(defaultItem.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
        }
        Feed feed = feedItem.getUserFeed().getFeed();

        // Multi-school mode shows the feed's title and network image, with the item's default
        // image used while loading or when the load fails.
        if (!singleSchool) {
            viewHolder.feedName.setText(feed.getTitle());
            if(defaultItem != null)
                ((NetworkImageView) viewHolder.image).setDefaultImageResId(defaultItem.getDefaultImage());
            ((NetworkImageView) viewHolder.image).setImageUrl(feed.getImageURL(), imageLoader);
        }else {
            // Single-school mode blanks the feed name and shows the type icon tinted with the
            // settings colour; alerts are tinted red instead.
            viewHolder.feedName.setText("");
            if (feedItem.getItemType() == FeedItem.FEED_TYPE_ALERT) {
                replaceImage.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
            }else {
                replaceImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            }
            viewHolder.image.setImageDrawable(replaceImage);
        }
        // Alerts keep the tinted red background set above, so only other types switch between the
        // read and unread backgrounds.
        if(feedItem.getItemType() != FeedItem.FEED_TYPE_ALERT) {
            if(feedItem.getRead()) {
                viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
            } else {
                viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
            }
        }
        return convertView;
	}

	/**
	 * Builds a contact row from the cached Contact for the item's identifier, showing name, job
	 * and email, with name and job coloured from settings.
	 */
	private View getContactView(View convertView, ViewGroup parent, FeedItem feedItem){
		ViewHolderContacts viewHolder;

		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_contacts_feed, parent, false);
			viewHolder = new ViewHolderContacts();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_feed);
            if (singleSchool){
                ViewGroup image_parent = (ViewGroup) viewHolder.image.getParent();
                int index = image_parent.indexOfChild(viewHolder.image);
                Matrix matrix = viewHolder.image.getImageMatrix();
                image_parent.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(matrix);
                viewHolder.image.setLayoutParams(params);
                image_parent.addView(viewHolder.image, index);
            }
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_feed_type);
			viewHolder.time = (TextView) convertView.findViewById(R.id.text_feed_time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.text_feed_contact_name);
			viewHolder.job = (TextView) convertView.findViewById(R.id.text_feed_contact_job);
			viewHolder.email = (TextView) convertView.findViewById(R.id.text_feed_contact_email);
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.feed_background);
			viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			viewHolder.feedName = (TextView) convertView.findViewById(R.id.text_feed_name);
			TextView linkTextView = (TextView) convertView.findViewById(R.id.text_feed_email);
			viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
			linkTextView.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD_ITALIC);
			viewHolder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
			viewHolder.job.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			viewHolder.email.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderContacts) convertView.getTag();
		}

		// The contact is used without a null check, so the cache must hold an entry for every
		// contact item shown.
		Contact contactFeed = dataCache.getContact(feedItem.getIdentifier());
		viewHolder.title.setText(contactFeed.getDefaultName(application));

        DateTime dateTime =  new DateTime(context, feedItem.getDate());
        viewHolder.time.setText(dateTime.getTimeString());

        viewHolder.email.setText(contactFeed.getEmail());
        viewHolder.name.setText(contactFeed.getTitle());
        viewHolder.job.setText(contactFeed.getDetails());
        // The settings colour must be a string Color.parseColor accepts; any other value makes it
        // throw IllegalArgumentException.
        viewHolder.name.setTextColor(Color.parseColor(settings.getColor()));
        viewHolder.job.setTextColor(Color.parseColor(settings.getColor()));
        Feed feed = feedItem.getUserFeed().getFeed();
        if (!singleSchool){
            viewHolder.feedName.setText(feed.getTitle());
            ((NetworkImageView) viewHolder.image).setDefaultImageResId(contactFeed.getDefaultImage());
            ((NetworkImageView) viewHolder.image).setImageUrl(feed.getImageURL(), imageLoader);
        }else {
            viewHolder.feedName.setText("");
            Drawable replaceImage = context.getResources().getDrawable(R.drawable.contacts_white);
            replaceImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            viewHolder.image.setImageDrawable(replaceImage);
        }

        if(feedItem.getRead()) {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }
        return convertView;
	}

	/**
	 * Builds a calendar row: a date label and a time or range label built from the event's start
	 * and end, plus the event title in the chosen language.
	 */
	private View getCalendarView(View convertView, ViewGroup parent, FeedItem feedItem){
		ViewHolderCalendar viewHolder;

		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_calendar_feed, parent, false);
			viewHolder = new ViewHolderCalendar();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_feed);
            if (singleSchool){
                ViewGroup image_parent = (ViewGroup) viewHolder.image.getParent();
                int index = image_parent.indexOfChild(viewHolder.image);
                Matrix matrix = viewHolder.image.getImageMatrix();
                image_parent.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(matrix);
                viewHolder.image.setLayoutParams(params);
                image_parent.addView(viewHolder.image, index);
            }
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_feed_type);
			viewHolder.time = (TextView) convertView.findViewById(R.id.text_feed_calendar_time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.text_feed_calendar_name);
			viewHolder.date = (TextView) convertView.findViewById(R.id.text_feed_calendar_date);
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.feed_background);
			viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			viewHolder.feedName = (TextView) convertView.findViewById(R.id.text_feed_name);
			viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
			viewHolder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			viewHolder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderCalendar) convertView.getTag();
		}

		// The event is used without a null check, so a cached entry must exist for every calendar
		// item.
		Calendar calendarFeed = dataCache.getCalendar(feedItem.getIdentifier());

		ImageView event_icon = (ImageView) (convertView.findViewById(R.id.event_icon));
		Drawable mDrawable = context.getResources().getDrawable(R.drawable.event);
		mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			event_icon.setBackgroundDrawable(mDrawable);
		} else {
			event_icon.setBackground(mDrawable);
		}
		// The event icon is tinted and then hidden, so it is never visible on this row.
		event_icon.setVisibility(View.GONE);

		// Uses the device's default locale, giving for example "05 Mar".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
		String time = "";
		String date = "";
		// Same-day example: start 09:30:00 and end 00:00:00 give date "05 Mar" and time "| 09:30 -
		// Midnight". With no start time the time text starts at " - ".
		if(calendarFeed.getEndDate().equals(calendarFeed.getStartDate())) {
			date += simpleDateFormat.format(calendarFeed.getStartDate());
			if(calendarFeed.getStartTime() != null) {
				time = "| ";
				if(getTime(calendarFeed.getStartTime()).equals("00:00"))
					time += "Midnight";
				else
					time += getTime(calendarFeed.getStartTime());
			}
			if(calendarFeed.getEndTime() != null) {
				if(getTime(calendarFeed.getEndTime()).equals("00:00"))
					time += " - Midnight";
				else
					time += " - " + getTime(calendarFeed.getEndTime());
			}
		} else {
			// Multi-day example: 05 Mar 09:30 to 07 Mar 17:00 gives date "05 Mar 09:30" and time "
			// - 07 Mar 17:00". A null start time adds only a trailing space, because getTime
			// returns "" for null.
			date += simpleDateFormat.format(calendarFeed.getStartDate());
			time += " - ";
			time += simpleDateFormat.format(calendarFeed.getEndDate());
			if(getTime(calendarFeed.getStartTime()).equals("00:00"))
				date += " Midnight";
			else
				date += " " + getTime(calendarFeed.getStartTime());
			if(calendarFeed.getEndTime() != null) {
				if(getTime(calendarFeed.getEndTime()).equals("00:00"))
					time += " Midnight";
				else
					time += " " + getTime(calendarFeed.getEndTime());
			}
		}

		viewHolder.title.setText(calendarFeed.getDefaultName(application));
		viewHolder.time.setText(time);
		viewHolder.date.setText(date);
		viewHolder.name.setText(calendarFeed.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
		Feed feed = feedItem.getUserFeed().getFeed();
        if (!singleSchool) {
            viewHolder.feedName.setText(feed.getTitle());
            ((NetworkImageView) viewHolder.image).setDefaultImageResId(calendarFeed.getDefaultImage());
            ((NetworkImageView) viewHolder.image).setImageUrl(feed.getImageURL(), imageLoader);
        }else {
            viewHolder.feedName.setText("");
            Drawable replaceImage = context.getResources().getDrawable(R.drawable.event_white);
            replaceImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            viewHolder.image.setImageDrawable(replaceImage);
        }

        if(feedItem.getRead()) {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }
        return convertView;
	}


	/**
	 * Builds a gallery row: the category name, the feed image or tinted icon, and up to three
	 * thumbnails of the category's galleries. A null category gives an empty title and hides all
	 * three thumbnails.
	 */
	public View getGalleryView(View convertView, ViewGroup parent, FeedItem feedItem){
		ViewHolderGallery viewHolder;

		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_gallery_feed, parent, false);
			viewHolder = new ViewHolderGallery();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_feed);
            if (singleSchool){
                ViewGroup image_parent = (ViewGroup) viewHolder.image.getParent();
                int index = image_parent.indexOfChild(viewHolder.image);
                Matrix matrix = viewHolder.image.getImageMatrix();
                image_parent.removeView(viewHolder.image);
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                viewHolder.image = new ImageView(context);
                viewHolder.image.setImageMatrix(matrix);
                viewHolder.image.setLayoutParams(params);
                image_parent.addView(viewHolder.image, index);
            }
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_feed_type);
			viewHolder.time = (TextView) convertView.findViewById(R.id.text_feed_time);
			viewHolder.thumbnails.add((NetworkImageView) convertView.findViewById(R.id.image_gallery1));
			viewHolder.thumbnails.add((NetworkImageView) convertView.findViewById(R.id.image_gallery2));
			viewHolder.thumbnails.add((NetworkImageView) convertView.findViewById(R.id.image_gallery3));
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.feed_background);
			viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			viewHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
			viewHolder.feedName = (TextView) convertView.findViewById(R.id.text_feed_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderGallery) convertView.getTag();
		}

		GalleryCategory galleryFeed = dataCache.getGalleryCategory(feedItem.getIdentifier());
		viewHolder.title.setText(galleryFeed!=null?galleryFeed.getDefaultName():"");

		DateTime dateTime =  new DateTime(context, feedItem.getDate());
		viewHolder.time.setText(dateTime.getTimeString());

        Feed feed = feedItem.getUserFeed().getFeed();
        if (!singleSchool){
            viewHolder.feedName.setText(feed.getTitle());
            ((NetworkImageView) viewHolder.image).setImageUrl(feed.getImageURL(), imageLoader);
            if(galleryFeed != null)
                ((NetworkImageView) viewHolder.image).setDefaultImageResId(galleryFeed.getDefaultImage());
        }else {
            viewHolder.feedName.setText("");
			Drawable replaceImage = context.getResources().getDrawable(R.drawable.multimedia_white);
			replaceImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
			viewHolder.image.setImageDrawable(replaceImage);
        }

		// Show the last three galleries, newest first; unused thumbnails are hidden
		ArrayList<Gallery> orderedList = galleryFeed != null ? new ArrayList<>(galleryFeed.getGalleryList()) : new ArrayList<Gallery>();
		// thumbIndex runs from 0 to 2, matching the three thumbnail views added at inflation.
		int thumbIndex = 0;
		// The loop always runs three times. Example: with 5 galleries, i takes 4, 3 and 2; with 1
		// gallery, i takes 0, -1 and -2, so only the first thumbnail is shown.
		for(int i = orderedList.size() - 1; i > orderedList.size() - 4; i--) {
			if(i >= 0) {
				// Video galleries use the YouTube drawable as their placeholder; others use the
				// category's default image.
				if(orderedList.get(i).getGalleryType() == Gallery.TYPE_VIDEO) { // YouTube video
					viewHolder.thumbnails.get(thumbIndex).setDefaultImageResId(R.drawable.youtube);
				} else {
					viewHolder.thumbnails.get(thumbIndex).setDefaultImageResId(galleryFeed.getDefaultImage());
				}
				viewHolder.thumbnails.get(thumbIndex).setImageUrl(orderedList.get(i).getSmallImageUrl(), imageLoader);
				viewHolder.thumbnails.get(thumbIndex).setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the slot's space in the layout, and the empty URL clears an
				// image left over from a recycled row.
				viewHolder.thumbnails.get(thumbIndex).setVisibility(View.INVISIBLE);
				viewHolder.thumbnails.get(thumbIndex).setImageUrl("", imageLoader);
			}
			thumbIndex++;
		}

		if(feedItem.getRead()) {
			viewHolder.background.setBackgroundResource(R.drawable.list_item_background);
		} else {
			viewHolder.background.setBackgroundResource(R.drawable.list_item_background_unread);
		}
		return convertView;
	}


	@Override
	public int getItemViewType(int position) {

		// Returns 0 for an empty list. The types returned must lie in 0 to 7 to match
		// getViewTypeCount, as ListView recycling requires.
		return displayList.size()>0?displayList.get(position).getItemType():0;
	}

	@Override
	public int getViewTypeCount() {

		// ListView keeps a separate pool of recycled rows for each of these 8 view types.
		return 8;
	}

	/**
	 * Replaces the shown items and refreshes the list. The same advert placeholder instance fills
	 * every advert slot, and bannerList is not cleared, so a position keeps its banner across
	 * calls.
	 */
	public void setFeedItemList(List<FeedItem> feedItemList) {
		FeedItem advert = new FeedItem(0L);
		advert.setItemType(FeedItem.FEED_TYPE_ADVERT);

		this.feedItemList = feedItemList;
		// A copy, so the adverts inserted below never change the caller's list.
		displayList = new ArrayList<>(this.feedItemList);
		// Insert an advert placeholder every seven positions
		if(settings.getAdsEnabled() && adverts) {
			int size = displayList.size();
			// The bound is the size before any insertion. Example with 10 items: i=0 puts an
			// advert at 0, shifting the items right, and i=7 puts one at 7, giving advert, 6
			// items, advert, 4 items. i=14 is past the bound.
			for (int i = 0; i < size; i++) {
				if (i % 7 == 0)
					displayList.add(i, advert);
			}
		}
		// Tells the list to query count, types and views again.
		notifyDataSetChanged();
	}

	/**
	 * Sorts displayList in place by FeedItem's natural ordering, adverts included.
	 */
	private void order() {
		Collections.sort(displayList);
	}

	/**
	 * Keeps characters 0-1 and 3-4, so "09:30:00" becomes "09:30". A non-null input needs at least
	 * 5 characters, or substring throws.
	 */
	private String getTime(final String time) {
		return time == null? "" : time.substring(0,2) + ":" + time.substring(3,5);
	}

	/**
	 * Later rows read their colour and the ads flag from this object. Rows already on screen keep
	 * their old look until they are bound again.
	 */
	public void setSettings(Settings settings) {
		this.settings = settings;
	}


	/**
	 * Holds one image view; no method shown here creates this holder.
	 */
	static class ViewHolderAd {
		ImageView image;
	}

	// View Holder to save inflation cost
	static class ViewHolderDefault {

		ImageView image;
		TextView title;
		TextView description;
		TextView time;
		LinearLayout background;
		LinearLayout itemContainer;
		TextView feedName;
	}

	/**
	 * Holds the views of a calendar row; date and time show the labels built in getCalendarView.
	 */
	static class ViewHolderCalendar {

		ImageView image;
		TextView title;
		TextView time;
		TextView name;
		TextView date;
		LinearLayout background;
		LinearLayout itemContainer;
		TextView feedName;
	}

	/**
	 * Holds the views of a contact row, stored as the row's tag at inflation.
	 */
	static class ViewHolderContacts {

		ImageView image;
		TextView title;
		TextView time;
		TextView name;
		TextView job;
		TextView email;
		LinearLayout background;
		LinearLayout itemContainer;
		TextView feedName;
	}

	/**
	 * Holds the views of a gallery row; a holder is made only when a row is inflated, so its
	 * thumbnail list gets its views once.
	 */
	static class ViewHolderGallery {

		ImageView image;
		TextView title;
		TextView time;
		/**
		 * Filled with exactly three views at inflation, which the thumbnail loop relies on.
		 */
		ArrayList<NetworkImageView> thumbnails = new ArrayList<>();
		LinearLayout background;
		LinearLayout itemContainer;
		TextView feedName;
	}
}

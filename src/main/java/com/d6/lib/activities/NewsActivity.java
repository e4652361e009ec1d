/*
 * Shows one news item from a FeedItem passed in the launching intent under FEED_ITEM. onCreate
 * loads the News entity and its feed image from the DAO session, fills title, body and date in the
 * chosen language, and wires the share button, the external more link, an optional banner ad and a
 * card for related content. A tap on the scroll area toggles a slide-in zoom bar whose SeekBar
 * rescales the three text views. The zoombarShow state and a delayed Runnable on the handler work
 * together to show the bar, hide it after three seconds and ignore taps while it animates. Each
 * click handler starts another activity with an Intent.
 */
package com.d6.lib.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdConfigCache.Banner;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao.Properties;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

public class NewsActivity extends FeedItemActivity {

	private ImageView buttonShare;

	private TextView textTitle;
	private TextView textDate;
	private TextView textDetails;

	private SeekBar zoomBar;
	private ScrollView layoutTouch;
	private LinearLayout zoomBarContainer;

	private LinearLayout relatedItemLayout;

	private D6NetworkImageAdView imgAd;
	private SimpleDraweeView imgAdGif;

	/**
	 * Hides the zoom bar when run. It is posted on handler with ZOOM_BAR_DELAY to hide the bar
	 * later, and removed while the user is still using it.
	 */
	private Runnable runnable;
	private Handler handler;

	private View more;

	/**
	 * Position of the last ACTION_DOWN on the scroll area. Only y is compared with the ACTION_UP
	 * position, to tell a tap from a scroll.
	 */
	float x = 0;
	float y = 0;

	/**
	 * If 0, -> bar shown 1, -> bar hidden 2, -> animation in progress
	 */
	private int zoombarShow = 1;
	private NetworkImageView feedImage;

	/**
	 * How long the zoom bar stays up after it appears or after the user lets go of the SeekBar.
	 */
	private static final int ZOOM_BAR_DELAY = 3000; // in milliseconds
	private TextView relatedLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);

		// Tracker
		EmTracker.getInstance(getApplicationContext(), "com.d6",
				"school-communicator", "NewsActivity",
				"YOUR_TRACKER_APP_ID", false).getTracker();

		textTitle = (TextView) findViewById(R.id.text_title);
		textDate = (TextView) findViewById(R.id.text_date);
		textDetails = (TextView) findViewById(R.id.text_details);

		buttonShare = (ImageView) findViewById(R.id.button_share);

		zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
		layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
		zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);

		imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
		imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);

		relatedItemLayout = (LinearLayout) findViewById(R.id.feed_background);
		relatedLabel = (TextView) findViewById(R.id.related_content_label);
		more = findViewById(R.id.button_more);

		feedImage = (NetworkImageView) findViewById(R.id.image_feed);

		// The launching intent must carry a serializable FeedItem under FEED_ITEM. Its identifier
		// keys the News row, and its user feed id keys the feed whose image fills the header.
		final FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra(
				"FEED_ITEM");

		final News newsItem = ((D6CommunicatorApplication) getApplication())
				.getDaoSession().getNewsDao().load(feedItem.getIdentifier());

		feedImage
				.setImageUrl(
						((D6CommunicatorApplication) getApplication())
								.getDaoSession().getFeedDao()
								.load(feedItem.getUserFeedId()).getImageURL(),
						((D6CommunicatorApplication) getApplication())
								.getImageLoader());

		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
				.getInstance(getApplicationContext());

		// Title and body come from the News entity in the language stored in shared preferences.
		textTitle.setText(newsItem.getDefaultTitle(sharedPreferencesManager
				.getLanguageChoice()));
		textDetails.setText(newsItem.getDefaultBody(sharedPreferencesManager
				.getLanguageChoice()));
		
		// The date is stored as epoch milliseconds on the feed item, not on the News row.
		textDate.setText(getNewsDate(feedItem.getDate()));

		Settings settings = ((D6CommunicatorApplication) getApplication())
				.getApplicationSettings();
		
		Log.i("QX", "IS SHARING ENABLED: "+settings.getSharingNews());
		
		// This hides the button when news sharing is off. The check further down can still remove
		// it with GONE, so the button ends up visible only when both sharing flags are true.
		if (!settings.getSharingNews()) {
			buttonShare.setVisibility(View.INVISIBLE);
		} else {
			buttonShare.setVisibility(View.VISIBLE);
		}
		

		// The action bar takes the theme colour string from settings, and Color.parseColor throws
		// on a string it cannot parse.
		getSupportActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor(settings.getColor())));
		getSupportActionBar().setTitle(R.string.news);

		// The handler runs on the main thread, so the delayed hide can touch views directly.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				hideZoomBar();
			}
		};

		
		textDetails.setTypeface(TypeFaces.get(
				getApplicationContext(),
				"Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
		
		textDate.setTypeface(TypeFaces.get(getApplicationContext(),
				"Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
		
		textTitle.setTypeface(TypeFaces.get(
				getApplicationContext(),
				"Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		

		// The share icon is tinted by multiplying its pixels with the theme colour. Its bounds are
		// set to the intrinsic size before it is given to the ImageView.
		final Drawable drawable = getApplicationContext().getResources()
				.getDrawable(R.drawable.share_white);
		drawable.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(settings.getColor()), Mode.MULTIPLY));
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		buttonShare.setImageDrawable(drawable);
		

		if (settings.getSharingEnabled() && settings.getSharingNews()) {
			buttonShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog();
				}
			});
		} else {
			buttonShare.setVisibility(View.GONE);
		}

		// The zoom bar starts hidden, matching the initial zoombarShow value of 1.
		zoomBarContainer.setVisibility(View.GONE);

		// Starts the slider at the title's current size. getTextSize is in pixels, dividing by
		// scaledDensity gives sp, and inverting the title formula below gives the step, so a 24 sp
		// title sets progress 2. The listener is attached after this call, so setting the start
		// value resizes no text.
		zoomBar.setProgress((int) ((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20) / 2));

		zoomBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Restarts the auto-hide timer once dragging ends, so the bar stays up for
				// ZOOM_BAR_DELAY after the last touch.
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels a pending hide so the bar cannot slide away while the thumb is held.
				handler.removeCallbacks(runnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each step adds 2 sp to the title and 1 sp to the date and body. At progress 3
				// they become 26, 15 and 16 sp.
				textTitle.setTextSize(20 + zoomBar.getProgress() * 2);
				textDate.setTextSize(12 + zoomBar.getProgress());
				textDetails.setTextSize(13 + zoomBar.getProgress());
			}
		});

		layoutTouch.setOnTouchListener(new OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean click = false;
				// A release counts as a tap when its floored y is within the half-open range from
				// 10 below to 10 above the floored down position. For example, down at 100.7
				// accepts an up at 109.9 but not at 110.0. When zoombarShow is 2, neither branch
				// matches, so taps during an animation are ignored.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) { // click
					if (Math.floor(event.getY()) >= Math.floor(y) - 10
							&& Math.floor(event.getY()) < Math.floor(y) + 10)
						if (zoombarShow == 1) { // bar hidden, show it
							showZoomBar();
							click = true;
						} else if (zoombarShow == 0) { // bar shown, hide it
							// The pending auto-hide is removed first, so hideZoomBar does not run
							// again after this manual hide.
							handler.removeCallbacks(runnable);
							hideZoomBar();
							click = true;
						}
				} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { // down
					x = event.getX();
					y = event.getY();
				}
				// Returns true only when a tap toggled the bar. Any other event is left for the
				// ScrollView to scroll.
				return click;
			}
		});


		// The optional link in the chosen language opens in an external viewer. When there is
		// none, the more button is removed.
		final String url = newsItem.getDefaultUrl(sharedPreferencesManager
				.getLanguageChoice());

		if (url != null) {
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		} else {
			more.setVisibility(View.GONE);
		}

		// Ads
		if (settings.getAdsEnabled()) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;

			// The banner is picked at random from the cached ad configuration. If none is
			// available, neither ad view is changed here.
			Banner banner = AdConfigCache.getInstance().getRandomBanner();

			if (banner != null) {
				int bwidth = banner.getWidth();

				// Scales the banner to 90 percent of the screen width and keeps its aspect ratio.
				// With a 1080 px screen and a 320x50 banner, the factor is 3.0375 and the view
				// becomes 972x151.
				double factor = ((double) w / bwidth) * 0.9;
				
				// Banners whose file name ends in .gif are shown through a Fresco controller with
				// autoplay so they animate. All other banners go through the Volley
				// NetworkImageView, and the unused view is set to GONE.
				if (banner.getFileName().endsWith(".gif")) {
					
					imgAd.setVisibility(View.GONE);
					
					Uri uri = Uri.parse(banner.getAdUrl());
					DraweeController controller = Fresco
							.newDraweeControllerBuilder().setUri(uri)
							.setAutoPlayAnimations(true).build();
					imgAdGif.setController(controller);
					
					imgAdGif.getLayoutParams().width = (int) (banner
							.getWidth() * factor);
					imgAdGif.getLayoutParams().height = (int) (banner
							.getHeight() * factor);
					
                    // An impression with platform code m is logged as soon as the banner is laid
                    // out, before it has loaded.
                    BannerImpression impression = new  BannerImpression(banner,"m");
					AdImpressionLogger.getInstance(null).logImpression(impression);
					
					// The banner is stored as the view tag so the shared click code can read it
					// back from the clicked view.
					imgAdGif.setTag(banner);
					
					imgAdGif.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Banner banner = (Banner) v.getTag();
							onBannerClicked(banner);
						}
					});
					
					imgAdGif.setVisibility(View.VISIBLE);
				} else {
					
					imgAdGif.setVisibility(View.GONE);
					// Static banners load through the application's shared Volley ImageLoader.
					imgAd.setImageUrl(
							banner.getAdUrl(),
							((D6CommunicatorApplication) getApplication())
									.getImageLoader());

					imgAd.getLayoutParams().width = (int) (banner.getWidth() * factor);
					imgAd.getLayoutParams().height = (int) (banner.getHeight() * factor);

					BannerImpression impression = new  BannerImpression(banner,"m");
					AdImpressionLogger.getInstance(null).logImpression(impression);

					imgAd.setTag(banner);
					
					imgAd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Banner banner = (Banner) v.getTag();
							onBannerClicked(banner);
						}
					});
					
					imgAd.setVisibility(View.VISIBLE);
				}
			}

		} else {
			// With ads disabled, both ad views are removed from the layout.
			imgAd.setVisibility(View.GONE);
			imgAdGif.setVisibility(View.GONE);
		}

		// A nonzero rel links to one other record. rel_module selects which DAO loads it by that
		// id. When the record is found, its title fills the card and a click opens its screen.
		// Otherwise the card, and in some branches the label, is hidden.
		if (newsItem.getRel() != 0) {
			final TextView heading = (TextView) findViewById(R.id.text_feed_type);
			TextView detail = (TextView) findViewById(R.id.text_feed_description);

			final DaoSession daoSession = ((D6CommunicatorApplication) getApplication())
					.getDaoSession();

			// equals is called on rel_module, so a nonzero rel needs a non-null module name.
			if (newsItem.getRel_module().equals("Resources")) {
				Resource resource = daoSession.getResourceDao().load(
						newsItem.getRel());

				if (resource != null) {
					heading.setText("Resource");
					detail.setText(resource
							.getDefaultTitle(sharedPreferencesManager
									.getLanguageChoice()));

					relatedItemLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							onResourceItemClick(newsItem.getFeedItem());
						}
					});

				} else {
					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Homework")) {
				Homework homework = daoSession.getHomeworkDao().load(
						newsItem.getRel());

				if (homework != null) {
					heading.setText("Homework");
					detail.setText(homework
							.getDefaultTitle(sharedPreferencesManager
									.getLanguageChoice()));

					relatedItemLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							onHomeworkItemClick(newsItem.getFeedItem());
						}
					});

				} else {

					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Contacts")) {
				Contact contact = daoSession.getContactDao().load(
						newsItem.getRel());

				if (contact != null) {
					heading.setText("Contact");
					detail.setText(contact.getTitle());

					relatedItemLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							onContactItemClick(newsItem.getFeedItem());
						}
					});

				} else {

					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Calendar")) {
				Calendar calendar = daoSession.getCalendarDao().load(
						newsItem.getRel());

				if (calendar != null) {
					heading.setText("Calendar");
					detail.setText(calendar
							.getDefaultTitle(sharedPreferencesManager
									.getLanguageChoice()));

					relatedItemLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onCalendarItemClick(newsItem.getFeedItem());
						}
					});

				} else {

					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Gallery")) {
				// For a gallery, the related image is shown with the gallery's medium image, and
				// the heading and detail text are not set.
				final Gallery gallery = daoSession.getGalleryDao().load(
						newsItem.getRel());

				if (gallery != null) {
				
					NetworkImageView relImage = (NetworkImageView) findViewById(R.id.image_rel);
					relImage.setImageUrl(gallery.getMeduimImageUrl(),((D6CommunicatorApplication) getApplication())
							.getImageLoader());
					relImage.setVisibility(View.VISIBLE);
					
					relImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
							// Finds feed items whose identifier equals the gallery's category id
							// and opens GalleryActivity with the first one. If nothing matches,
							// the click does nothing.
							List<FeedItem> galleryList = daoSession.getFeedItemDao().queryBuilder().where(Properties.Identifier.eq(gallery.getGalleryCategoryId())).list();
							if(galleryList.size() > 0) {
								intent.putExtra("FEED_ITEM", galleryList.get(0));
								startActivity(intent);
							} 
							
						}
					});
					
				}

			} else if (newsItem.getRel_module().equals("News")) {
				News news = daoSession.getNewsDao().load(newsItem.getRel());

				if (news != null) {
					heading.setText("News");
					detail.setText(news
							.getDefaultTitle(sharedPreferencesManager
									.getLanguageChoice()));

					relatedItemLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onNewsItemClick(newsItem.getFeedItem());
						}
					});

				} else {
					relatedItemLayout.setVisibility(View.GONE);
					relatedLabel.setVisibility(View.GONE);
				}
			} else {
				// An unknown module name hides both the card and its label.
				relatedItemLayout.setVisibility(View.GONE);
				relatedLabel.setVisibility(View.GONE);
			}
		} else {

			// With no related id, the related-content section is removed entirely.
			relatedItemLayout.setVisibility(View.GONE);
			relatedLabel.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Opens the ad's click-logging URL in an external viewer. The query string is first built as a
	 * format template and then filled in. Its fields are the client id, the user id cached for
	 * that client, the banner id, the banner client id, the platform m and a random int. The
	 * random value makes each click URL different. The type is fixed to c for a click.
	 */
	private void onBannerClicked(Banner banner) {
		String url = new StringBuilder(banner.getAdLogUrl()).append(
				"?clientId=%d").append("&userId=%d")
				.append("&bannerId=%d").append("&bannerClientId=%d")
				.append("&type=c").append("&pf=%s").append("&r=%d")
				.toString();
		url = String.format(url, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(
				new Long(banner.getClientId().intValue())), banner
				.getBannerId(), banner.getBannerClientId(), "m",
				new Random().nextInt());

		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);

		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Shares the on-screen title as the subject, and the body followed by the app URL string as
	 * the text. A disclaimer dialog is shown first. The chooser opens only when the user presses
	 * accept, and dismissing the dialog shares nothing.
	 */
	private void showShareDialog() {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		String subject = textTitle.getText().toString();
		String bodyText = textDetails.getText().toString() + getString(R.string.d6_url);
		
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

		// The disclaimer is a plain padded TextView used as the dialog's custom view.
		TextView view = new TextView(this);
		view.setText(R.string.disclamer);

		int padding = getResources().getDimensionPixelOffset(
				R.dimen.side_menu_padding_items);
		view.setPadding(padding, padding, padding, padding);

		new AlertDialog.Builder(this)
				.setTitle(R.string.share_with)
				.setView(view)
				.setPositiveButton(R.string.accept,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(Intent.createChooser(shareIntent,
										getResources().getString(
												R.string.share_with)));
							}
						}).show();
	}

	/**
	 * Marks the bar as animating (2), then slides it down. Only when the animation ends is it made
	 * INVISIBLE and marked hidden (1), so taps during the slide are ignored.
	 */
	private void hideZoomBar() {
		zoombarShow = 2;
		Animation slide_down = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoom_bar_slide_down);
		slide_down.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// NOTHING
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// NOTHING
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE keeps the container's space in the layout, unlike the GONE used at
				// start-up.
				zoomBarContainer.setVisibility(View.INVISIBLE);
				zoombarShow = 1;
			}
		});
		zoomBarContainer.startAnimation(slide_down);
	}

	/**
	 * The container must be visible before the slide-up starts, or the animation would not show.
	 * The state stays 2 until the animation ends and then becomes 0.
	 */
	private void showZoomBar() {
		zoombarShow = 2;
		zoomBarContainer.setVisibility(View.VISIBLE);
		Animation slide_up = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoom_bar_slide_up);
		slide_up.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The auto-hide timer starts with the animation, so the bar hides ZOOM_BAR_DELAY
				// after it begins to appear unless the SeekBar is touched.
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// NOTHING
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				zoombarShow = 0;
			}
		});
		zoomBarContainer.startAnimation(slide_up);
	}

	
	/**
	 * Formats epoch milliseconds as the day without a leading zero, the full month name and a
	 * four-digit year, using the default time zone and locale. A null date throws when unboxed.
	 */
	private String getNewsDate(Long date) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(date);
		SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy");
		return df.format(cal.getTime());
	 }
	
	 private String getDayOfMonthSuffix(final int n) {
		 String s;
		    if (n >= 11 && n <= 13) {
		        s = "th";
		    } else {
		    switch (n % 10) {
		    case 1:  s = "st";
		             break;
		    case 2:  s = "nd";
		             break;
		    case 3:  s = "rd";
		             break;
		    default: s = "th";
		             break;
		    }
		}
		return s;
	 }
	 
	 /**
	  * Opens another NewsActivity for the given feed item, which is passed under the same
	  * FEED_ITEM key this screen reads.
	  */
	 private void onNewsItemClick(FeedItem feedItem) {
			Intent intent = new Intent(getApplicationContext(),
					NewsActivity.class);
			intent.putExtra("FEED_ITEM", feedItem);
			startActivity(intent);
		}

		/**
		 * Opens the event screen with the feed item under FEED_ITEM.
		 */
		private void onCalendarItemClick(FeedItem feedItem) {
			Intent intent = new Intent(getApplicationContext(),
					EventActivity.class);
			intent.putExtra("FEED_ITEM", feedItem);
			startActivity(intent);
		}

		/**
		 * Opens the contact screen with the feed item under FEED_ITEM.
		 */
		private void onContactItemClick(FeedItem feedItem) {
			Intent intent = new Intent(getApplicationContext(),
					ContactActivity.class);
			intent.putExtra("FEED_ITEM", feedItem);
			startActivity(intent);
		}

		/**
		 * Unlike the news, calendar and contact handlers, this one puts the Resource entity under
		 * FEED_ITEM, loaded by the feed item's identifier rather than the feed item itself.
		 */
		private void onResourceItemClick(FeedItem feedItem) {
			Intent intent = new Intent(getApplicationContext(),
					ResourceActivity.class);
			intent.putExtra("FEED_ITEM", ((D6CommunicatorApplication) getApplication())
					.getDaoSession().getResourceDao().load(feedItem.getIdentifier()));
			startActivity(intent);
		}

		/**
		 * Like the resource handler, this passes the Homework entity loaded by the feed item's
		 * identifier under FEED_ITEM.
		 */
		private void onHomeworkItemClick(FeedItem feedItem) {
			Intent intent = new Intent(getApplicationContext(),
					HomeworkActivity.class);
			intent.putExtra("FEED_ITEM", ((D6CommunicatorApplication) getApplication())
					.getDaoSession().getHomeworkDao().load(feedItem.getIdentifier()));
			startActivity(intent);
		}
}

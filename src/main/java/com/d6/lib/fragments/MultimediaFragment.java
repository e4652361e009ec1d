/*
 * Shows a grid of gallery feed items, which can be topped by a randomly chosen ad banner, and lets
 * the user filter galleries by title or upload a photo. onCreateView wires the grid to a
 * GalleryGridAdapter, builds the banner, and opens a dialog whose buttons start the picker
 * (request 4) or the camera (request 3). onActivityResult turns the returned image into a bitmap,
 * downscaled and rotated in the gallery case, and passes it to uploadImage. uploadImage asks for a
 * title and an active user feed, then hands all three to DataServiceHelper. search and uploadImage
 * rely on the dataCache, daoSession and preferences fields that onCreateView assigns.
 */
package com.d6.lib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.HeaderGridView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements Searchable so a host can push query text into search, which replaces the adapter's
 * contents.
 */
public class MultimediaFragment extends Fragment implements Searchable {

    private final int MAX_LOAD_AMOUNT = 50;
    /**
     * Ad container inflated only when ads are enabled in the application settings; it stays null
     * otherwise.
     */
    private View customAdView;
    /**
     * Returns the adapter created in onCreateView, so it is null until the view has been created.
     */
    public GalleryGridAdapter getGalleryGridAdapter() {
        return galleryGridAdapter;
    }

    private HeaderGridView liveFeedList;
    private GalleryGridAdapter galleryGridAdapter;
    private SharedPreferencesManager sharedPreferencesManager;
    private DataCache dataCache;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "MultimediaFragment", "YOUR_TRACKER_APP_ID", false).getTracker();

        View view = inflater.inflate(
                R.layout.fragment_gallery_feed, container, false);

        liveFeedList = (HeaderGridView) view.findViewById(R.id.list_feeds);

        // Stored in the field so uploadImage can later query the active user feeds.
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        // A fresh adapter is made on every view creation and is shared by the item click handler
        // and by search.
        galleryGridAdapter = new GalleryGridAdapter((D6CommunicatorApplication) getActivity().getApplication(), null);

        // Setup the list view on item click.
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position is used directly as the adapter index, and the item is cast
                // to FeedItem before it is opened.
                onGalleryItemClick((FeedItem)galleryGridAdapter.getItem(position));
            }
        });

        Settings settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();
        // Everything in this block runs only when the settings allow ads; otherwise no ad view is
        // inflated or added.
        if (settings.getAdsEnabled()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            // Full screen width in pixels, used below to scale the banner.
            final int w = displaymetrics.widthPixels;

            customAdView = inflater.inflate(
                    R.layout.list_item_ad, container, false);

            final NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            final com.facebook.drawee.view.SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                int bwidth = banner.getWidth();
                // Scales the banner so its width fills 90% of the screen, e.g. w=1080 and
                // bwidth=320 give factor 3.0375, so a 320x50 banner becomes 972x151.
                double factor = ((double) w / (double) bwidth ) * 0.9;

                // Banners whose file name ends in .gif are shown through Fresco with animation on;
                // all others go to the Volley NetworkImageView, and the unused view is hidden.
                if (banner.getFileName().endsWith(".gif")) {

                    adImage.setVisibility(View.GONE);
                    Uri uri = Uri.parse(banner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    adImageGif.setController(controller);
                    adImageGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    adImageGif.getLayoutParams().height = (int) (banner.getHeight() * factor);

                    // Add impression.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    // An impression tagged with platform "m" is logged once for each view creation
                    // that shows a banner.
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // The banner is stored as the view tag so the click listener reads it back
                    // from the clicked view.
                    adImageGif.setTag(banner);
                    adImageGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });

                    adImageGif.setVisibility(View.VISIBLE);
                }
                else {
                    adImageGif.setVisibility(View.GONE);
                    // Loads the image through the application's shared Volley image loader.
                    adImage.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                    adImage.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    adImage.getLayoutParams().height = (int) (banner.getHeight() * factor);

                    ((LinearLayout) view).addView(customAdView, 0);

                    // Add impression.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    customAdView.setTag(banner);
                    adImage.setVisibility(View.VISIBLE);

                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                }
            }

            // If the static-image branch has already inserted the ad view, the child at index 0 is
            // removed before the view is added again, so it appears once at the top. The root of
            // fragment_gallery_feed must be a LinearLayout for these casts.
            if (customAdView != null && customAdView.getParent() != null)
                ((LinearLayout) view).removeViewAt(0);

            ((LinearLayout) view).addView(customAdView, 0);
        }

        // Set after the ad header is in place, so the grid sits below it.
        liveFeedList.setAdapter(galleryGridAdapter);

        // Cached gallery items and categories that search filters.
        dataCache = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication());

        View uploadImage = view.findViewById(R.id.upload);
        // Hides the upload control when gallery uploads are turned off; its listener is still
        // attached.
        if (!((D6CommunicatorApplication)getActivity().getApplication()).getApplicationSettings().getGalleryUploads())
            uploadImage.setVisibility(View.GONE);
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Upload Image")
                        .setMessage("Select an image from your gallery or camera to upload.")
                        .setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 4 is handled as the gallery pick in
                                // onActivityResult.
                                startActivityForResult(pickPhoto, 4);
                            }
                        })
                        .setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Request code 3 is handled as the camera capture in
                                // onActivityResult.
                                startActivityForResult(takePicture, 3);
                            }
                        })
                        .show();

            }
        });
        return view;
    }

    /**
     * Only clickable banners react. The click-log URL is built as a format string, and its
     * placeholders are then filled in order: client id, the user id mapped to that client, banner
     * id, banner client id, platform "m", and a fresh random int.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        if (banner.getClickable()) {
            String url = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();

            // The r parameter gets a new random value on each click, so successive click URLs
            // differ.
            url = String.format(url,
                    banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt()
            );

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Opens the URL with ACTION_VIEW in whatever app handles it; startActivity throws
            // ActivityNotFoundException if none does.
            startActivity(intent);
        }
    }


    /**
     * Opens GalleryActivity with the item under the key FEED_ITEM; this putExtra overload requires
     * FeedItem to be Parcelable or Serializable.
     */
    private void onGalleryItemClick(FeedItem feedItem) {
        Intent intent = new Intent(getActivity().getApplicationContext(), GalleryActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    private DaoSession daoSession;
    /**
     * A null or empty query restores the full category list. Otherwise both sides are upper-cased,
     * so matching ignores case, e.g. "spo" matches "Sports Day".
     */
    public void search(String query) {

        if (query == null || query.isEmpty()) {
            galleryGridAdapter.retrieveGalleryCategories();
        } else {

            String newText = query.toUpperCase();

            ArrayList<FeedItem> feedItems = dataCache.getGalleryFeedItems();

            final ArrayList<FeedItem> filteredList = new ArrayList<>();
            for (FeedItem feedItem : feedItems) {

                // Each cached feed item is resolved to its category through the item identifier
                // before its titles are checked.
                GalleryCategory galleryCategory = dataCache.getGalleryCategory(feedItem.getIdentifier());

                // Checks gallery titles in the user's chosen language; the first match adds the
                // item and ends this loop.
                for (Gallery gallery : galleryCategory.getGalleryList()) {
                    final String title = gallery.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase();
                    if (title.contains(newText)) {
                        if (!filteredList.contains(feedItem))
                            filteredList.add(feedItem);
                        break;
                    }
                }

                // Also checks every localized category title; the contains check keeps an item
                // from being added twice when both loops match.
                for (GalleryCategoryLocale galleryCategoryLocale : galleryCategory.getGalleryCategoryLocaleList()) {
                    final String title = galleryCategoryLocale.getTitle().toUpperCase();
                    if (title.contains(newText)) {
                        if (!filteredList.contains(feedItem))
                            filteredList.add(feedItem);
                        break;
                    }
                }
            }

            // The adapter is given the filtered list, which is empty when nothing matches.
            galleryGridAdapter.retrieveGalleryCategories(filteredList);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Camera result: with no output location requested, ACTION_IMAGE_CAPTURE returns a small
        // thumbnail bitmap in the "data" extra, and that is uploaded without scaling or rotation.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK)
        {
            Bundle extras = intent.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            uploadImage(imageBitmap);
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK)
        {
            // Gallery result: the picked content URI is queried for its DATA column to get a file
            // path, which can be null.
            Uri selectedImage = intent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // Degrees to rotate, read from the file's EXIF orientation; 0 whenever it cannot be
            // read.
            int rotateImage = getCameraPhotoOrientation(getActivity(), selectedImage, picturePath);

            Matrix matrix = new Matrix();
            matrix.postRotate(rotateImage);

            // load a bitmap; a provider that gives no file path is read from the picked uri
            Bitmap myBitmap;
            if (picturePath != null) {
                myBitmap = BitmapFactory.decodeFile( picturePath );
            } else {
                try (InputStream in = getActivity().getContentResolver().openInputStream(selectedImage)) {
                    myBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Downscales only when either side exceeds 800 px. The divisor comes from the first
            // bound that both sides fit: 1600→3, 2400→4, 3200→5, 4000 and 4800→8, 5600→9,
            // beyond→10. For example, 3000x2000 fits 3200 and becomes 600x400, and 1200x900
            // becomes 400x300.
            if (myBitmap.getWidth() > 800 || myBitmap.getHeight() > 800 ) {
                if (myBitmap.getWidth() <= 1600 && myBitmap.getHeight() <= 1600) {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 3,
                            myBitmap.getHeight() / 3,
                            false
                    );
                }
                else if (myBitmap.getWidth() <= 2400 && myBitmap.getHeight() <= 2400) {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 4,
                            myBitmap.getHeight() / 4,
                            false
                    );
                }
                else if (myBitmap.getWidth() <= 3200 && myBitmap.getHeight() <= 3200) {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 5,
                            myBitmap.getHeight() / 5,
                            false
                    );
                }
                else if (myBitmap.getWidth() <= 4000 && myBitmap.getHeight() <= 4000) {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 8,
                            myBitmap.getHeight() / 8,
                            false
                    );
                }
                else if (myBitmap.getWidth() <= 4800 && myBitmap.getHeight() <= 4800) {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 8,
                            myBitmap.getHeight() / 8,
                            false
                    );
                }
                else if (myBitmap.getWidth() <= 5600 && myBitmap.getHeight() <= 5600) {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 9,
                            myBitmap.getHeight() / 9,
                            false
                    );
                }
                else {

                    myBitmap = Bitmap.createScaledBitmap(
                            myBitmap,
                            myBitmap.getWidth() / 10,
                            myBitmap.getHeight() / 10,
                            false
                    );
                }
            }

            // Rotation is applied to the already scaled bitmap with filtering on; 90 or 270
            // degrees swaps width and height.
            Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

            cursor.close();

            // The rotated bitmap goes to the same confirmation dialog as a camera capture.
            uploadImage(rotatedBitmap);
        }
    }

    /**
     * Shows the bitmap in a dialog with a title field and a spinner of the UserFeed rows whose
     * Active flag is true. Each row is shown through its toString in text1.
     */
    private void uploadImage(final Bitmap image) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = inflater.inflate(R.layout.dialog_upload, null);
        ImageView dialogImage = (ImageView)dialogView.findViewById(R.id.image);
        dialogImage.setImageBitmap(image);
        ArrayAdapter<UserFeed> userFeedArrayAdapter = new ArrayAdapter<UserFeed>(
                getActivity().getApplicationContext(),
                R.layout.spinner_dark_item,
                R.id.text1,
                daoSession.getUserFeedDao().queryBuilder()
                        .where(UserFeedDao.Properties.Active.eq(true))
                        .list());
        final Spinner spinner = (Spinner)dialogView.findViewById(R.id.client_list);
        spinner.setAdapter(userFeedArrayAdapter);
        final EditText title = (EditText)dialogView.findViewById(R.id.title);

        builder
                .setTitle("Upload Image")
                .setView(dialogView)
                .setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Sends the bitmap, the typed title and the selected feed; the spinner
                        // returns null for the feed when no active feed exists.
                        DataServiceHelper.getInstance(getActivity().getApplicationContext()).uploadImage(image, title.getText().toString(), (UserFeed)spinner.getSelectedItem());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel only closes the dialog and uploads nothing.
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }


    /**
     * Maps the EXIF orientation tag of the file at imagePath to 90, 180 or 270 degrees. Any other
     * value, flipped orientations included, gives 0. Any exception, such as a null path or an
     * unreadable file, is caught and also gives 0.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        int rotate = 0;
        try {

            // Notifies observers of the URI before the EXIF data is read.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new  File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

}

/*
 * Serves full-screen zoomable image pages to a ViewPager from a list of Gallery entries, keeping
 * only those of image type. setGallery filters and replaces the list. Because getItemPosition
 * returns POSITION_NONE for every page, the pager throws away and rebuilds all pages after each
 * notify. instantiateItem inflates a page, sets the title in the user's language and starts a
 * Volley load that puts the bitmap into the zoom view. The page layout itself is the key object
 * the pager tracks.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Gallery;
import com.d6.lib.utils.SharedPreferencesManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class GalleryViewPagerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    private Context context;
    private ImageViewTouch currentImage;
    /**
     * Holds the image-type Gallery entries set by setGallery.
     */
    private ArrayList<Gallery> urls;
    private DaoSession daoSession;

    public GalleryViewPagerAdapter(Context context, ImageLoader imageLoader, DaoSession daoSession) {
        this.context = context;
        this.imageLoader = imageLoader;
        urls = new ArrayList<Gallery>();
        this.daoSession = daoSession;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflated without a parent; the layout is attached to the container by addView below.
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.view_image_touch_container, null);
        final ImageViewTouch img = (ImageViewTouch) layout.findViewById(R.id.image_view_touch);
        TextView title = (TextView)layout.findViewById(R.id.text_multimedia_title);
        TextView feed = (TextView)layout.findViewById(R.id.text_multimedia_feed_name);
        TextView date = (TextView)layout.findViewById(R.id.text_multimedia_date);

        Gallery gallery = urls.get(position);
        // Attaches the DAO session to the entity before getDefaultTitle is read from it.
        gallery.__setDaoSession(daoSession);
        int lang = SharedPreferencesManager.getInstance(context).getLanguageChoice();
        String titleString = gallery.getDefaultTitle(lang);
        // A null or empty title hides the title view instead of showing blank text.
        if(titleString != null && !titleString.equals(""))
            title.setText(titleString);
        else
            title.setVisibility(View.GONE);

        feed.setVisibility(View.GONE);
        date.setVisibility(View.GONE);


        // Volley's ImageLoader.get calls onResponse right away, with a null bitmap if the image is
        // not cached, and again when the download arrives; the callback holds img, so it fills the
        // page it was created for.
        imageLoader.get(urls.get(position).getMeduimImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                Matrix matrix = new Matrix();
                matrix.setScale(1, 1);
                img.setImageBitmap(imageContainer.getBitmap(), matrix, 2, 2);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        container.addView(layout);

        // Returning the layout as the key lets isViewFromObject match pages by identity and
        // destroyItem remove them directly.
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt after setGallery
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setGallery(List<Gallery> galleryList) {
        ArrayList<Gallery> urlList = new ArrayList<Gallery>();
        for(Gallery gallery : galleryList) {
            // Compares the boxed type with TYPE_IMAGE, so video and other types get no page.
            if(gallery.getGalleryType().equals(Gallery.TYPE_IMAGE))
                urlList.add(gallery);
        }
        urls = urlList;
        notifyDataSetChanged();
    }
}

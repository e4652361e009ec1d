/*
 * Feeds an Android list with either retailers or coupon campaigns; the choice is made once by the
 * type string given to the constructor, and getCount, getItem and getView each test it against
 * TYPE_RETALER, using the coupon list for any other value. Rows are inflated once and reused
 * through view holders kept in each view's tag. Every bind rewrites the text, styling, Volley
 * image URL and click listeners. Clicks are not handled here: each one posts a coupon event
 * carrying the row's campaign on the event bus from D6Util.
 */
package com.d6.lib.coupons.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.CouponAddClickedEvent;
import com.d6.lib.event.CouponClickedEvent;
import com.d6.lib.event.CouponRemoveClickedEvent;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RetailerCouponAdapter extends BaseAdapter {

	/**
	 * Any string other than TYPE_RETALER yields coupon rows. TYPE_COUPON_BASKET turns the row link
	 * from add into remove.
	 */
	public static String TYPE_RETALER = "RETAILER";
	public static String TYPE_COUPON = "COUPON";
	public static String TYPE_COUPON_BASKET = "COUPON_BASKET";


	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class RetailerViewHolder {
		LinearLayout background;
		TextView retailerName;
		NetworkImageView image;
	}

	static class CouponViewHolder {
		LinearLayout background;
		TextView title;
		TextView tandcs;
		NetworkImageView couponLogo;
		Button couponSaveBtn;
		TextView couponAddLink;
		LinearLayout couponContainer;
	}

	/**
	 * Both lists start empty, so getCount is zero until a setter supplies data. The setters keep
	 * the caller's list object itself.
	 */
	private List<Retailer> retailerDisplayList = new ArrayList<Retailer>();
	private List<CouponCampaign> couponDisplayList = new ArrayList<CouponCampaign>();
	private SharedPreferencesManager sharedPreferencesManager;
	private DataCache dataCache;
	/**
	 * Assigned only in the constructor, so every row of one adapter uses the same layout and a
	 * recycled view always carries the matching holder type. A null type makes each equals call
	 * throw.
	 */
	private String type;
	private String addOn = "";
	private DaoSession daoSession;
	private Context context;
	private D6CommunicatorApplication application;
	private ImageLoader imageLoader;


	public RetailerCouponAdapter(D6CommunicatorApplication application, String type) {
		this.dataCache = DataCache.getInstance(application);
		this.type = type;
		this.daoSession = application.getDaoSession();
		this.context = application.getApplicationContext();
		this.application = application;
		this.imageLoader  = application.getImageLoader();
		this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
	}

	@Override
	public int getCount() {
		return (this.type .equals(TYPE_RETALER))?retailerDisplayList.size():couponDisplayList.size();
	}

	public Object getItem(int position) {
		return (this.type .equals(TYPE_RETALER))?retailerDisplayList.get(position):couponDisplayList.get(position);
	}

	/**
	 * No row has an id: every position reports -1, which matches hasStableIds returning false.
	 */
	public long getItemId(int position) {
		return -1;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
                return (this.type .equals(TYPE_RETALER))?getRetailerView(position,convertView,parent):getCouponView(position, convertView, parent);
	}

	public View getRetailerView(int position, View convertView, ViewGroup parent) {

		RetailerViewHolder holder;
		// Only a fresh row is inflated and looked up; a recycled convertView already holds its
		// holder in the tag.
		if (convertView == null) {
			holder = new RetailerViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_retailer, parent, false);
			// title
			holder.retailerName = (TextView) convertView.findViewById(R.id.retailer_name);

			holder.image = (NetworkImageView)convertView.findViewById(R.id.retailer_logo);

			convertView.setTag(holder);
		}

		RetailerViewHolder itemHolder = (RetailerViewHolder) convertView.getTag();

		itemHolder.retailerName.setText(retailerDisplayList.get(position).getName());


		itemHolder.image.setImageUrl(retailerDisplayList.get(position).getLogoUrl(), application.getImageLoader());

		// Styling is reapplied on every bind: 14 sp, a single line cut off with an ellipsis at the
		// end, and bold Roboto Regular loaded through TypeFaces.
		itemHolder.retailerName.setTextSize(14);
		itemHolder.retailerName.setMaxLines(1);
		itemHolder.retailerName.setEllipsize(TextUtils.TruncateAt.END);
		itemHolder.retailerName.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);




		return convertView;
	}
	public View getCouponView(int position, View convertView, final ViewGroup parent) {

		CouponViewHolder holder;
		if (convertView == null) {
			holder = new CouponViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_coupon, parent, false);
			// title
			holder.title = (TextView) convertView.findViewById(R.id.coupon_name);

			holder.tandcs = (TextView) convertView.findViewById(R.id.coupon_tandc);

			holder.couponLogo = (NetworkImageView)convertView.findViewById(R.id.coupon_logo);

			holder.couponSaveBtn = (Button)convertView.findViewById(R.id.coupon_save_btn);

			holder.couponAddLink = (TextView)convertView.findViewById(R.id.coupon_add_link);

			holder.couponContainer = (LinearLayout)convertView.findViewById(R.id.coupon_container);

			convertView.setTag(holder);
		}

		final CouponViewHolder itemHolder = (CouponViewHolder) convertView.getTag();


		// Captured as final so the listeners below post the campaign shown in this row now. They
		// are rebound on every bind because a recycled row would otherwise keep the previous
		// campaign.
		final CouponCampaign coupon = couponDisplayList.get(position);

		itemHolder.title.setText(couponDisplayList.get(position).getName());

		itemHolder.couponLogo.setImageUrl(couponDisplayList.get(position).getImageUrl(), application.getImageLoader());

		itemHolder.title.setTextSize(14);
		itemHolder.title.setMaxLines(1);
		itemHolder.title.setEllipsize(TextUtils.TruncateAt.END);
		itemHolder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

		itemHolder.tandcs.setText(couponDisplayList.get(position).getTermsAndConditions());
		itemHolder.tandcs.setMaxLines(2);

		// For a type that is neither coupon value, the link keeps whatever text the layout or the
		// row's earlier use left in it.
		if(type.equals(TYPE_COUPON)){
			itemHolder.couponAddLink.setText(context.getResources().getString(R.string.add_coupon));
		}else if(type.equals(TYPE_COUPON_BASKET)){
			itemHolder.couponAddLink.setText(context.getResources().getString(R.string.remove_coupon));
		}

        String s = context.getResources().getString(R.string.save);

        // The amount is taken as an int count of cents and divided by 100.0, then formatted with
        // two decimals and at least one whole digit, after the save label and a space: 1250 gives
        // 12.50 and 5 gives 0.05. A null amount throws on intValue.
        DecimalFormat df = new DecimalFormat("#0.00");
        // amount is in cents
        double randValue = couponDisplayList.get(position).getMaxRedemptionRuleAmount().intValue()/100.0;

        s+=" "+df.format(randValue);


        itemHolder.couponSaveBtn.setText(s);



		itemHolder.couponContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				D6Util.getInstance().getEventBus().post(new CouponClickedEvent(coupon));
			}
		});
		itemHolder.couponLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				D6Util.getInstance().getEventBus().post(new CouponClickedEvent(coupon));
			}
		});
		itemHolder.couponAddLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link posts an add event in the coupon list and a remove event in the basket
				// list; other types post nothing.
				if(type.equals(TYPE_COUPON)){
					D6Util.getInstance().getEventBus().post(new CouponAddClickedEvent(coupon));
				}else if(type.equals(TYPE_COUPON_BASKET)){
					D6Util.getInstance().getEventBus().post(new CouponRemoveClickedEvent(coupon));
				}
			}
		});

		return convertView;
	}

	/**
	 * Returns the live list, so changes made through it show up in the adapter.
	 */
	public List<Retailer> getRetailerDisplayList() {
		return retailerDisplayList;
	}

	/**
	 * Only swaps the reference. Unlike setCouponDisplayList it does not call notifyDataSetChanged,
	 * so the list redraws with the new retailers only after that is called.
	 */
	public void setRetailerDisplayList(List<Retailer> retailerDisplayList) {
		this.retailerDisplayList = retailerDisplayList;
	}

	public void setCouponDisplayList(List<CouponCampaign> couponDisplayList) {
		this.couponDisplayList = couponDisplayList;
		notifyDataSetChanged();
	}
}

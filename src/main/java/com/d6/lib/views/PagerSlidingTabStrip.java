/*
 * Draws a scrolling row of tabs that follows a ViewPager. setViewPager registers a listener and
 * builds one tab per adapter page through notifyDataSetChanged. Each tab has a title and, for a
 * MainPagerAdapter, an unread-count badge; tapping a tab selects its page. As the pager scrolls,
 * the listener stores the position and fraction, scrolls the strip to keep the tab in view, and
 * redraws. onDraw then paints an indicator that slides between tabs, an underline and the
 * dividers. Scroll events go on to an optional delegate listener, so clients do not replace this
 * strip's own listener.
 */
package com.d6.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d6.lib.adapters.MainPagerAdapter;

/**
 * A row of tabs for a ViewPager. Child 0 is the LinearLayout of tabs; each tab is a RelativeLayout
 * holding the title (child 0) and the unread count (child 1).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Same id in every tab; RelativeLayout rules resolve among siblings, so it only needs to be
     * unique within one tab, where the count is placed RIGHT_OF it.
     */
    private static final int LABEL_ID = 1;

    private final PageListener pageListener = new PageListener();
    /**
     * Receives every event after the strip has handled it; may be null.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private LinearLayout tabsContainer;
    private ViewPager pager;

    private int tabCount;
    /**
     * Index of the page at the left of the current scroll and the fraction (0 to 1) moved toward
     * the next one, as reported by onPageScrolled.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Last position passed to scrollTo, so repeated scroll events with the same target cause no
     * extra scroll.
     */
    private int lastScrollX = 0;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int tabTextColor = 0xFF666666;

    private boolean shouldExpand = false;

    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int countPadding;
    private int tabTextSize = 14;
    private int countTextSize = 10;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport lets the tab row stretch to the strip's width, which expanded tabs need to
        // share the space.
        setFillViewport(true);
        // Ensures onDraw runs, since the indicator, underline and dividers are painted there
        // rather than by child views.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels for the display density, then truncated.
        // Example: at density 1.5, 4 dp becomes 6 px and 1 dp becomes 1 px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        countPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Added, not set, so other listeners on the pager keep working; the pager must already
        // have its adapter, since tabs are built right away.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Rebuilds all tabs from scratch. Titles and unread counts are read only here, so new
        // counts show only after calling this again.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter);
        }
        // Resets the indicator to the pager's current page with no partial offset; the strip is
        // not scrolled until the next page event.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        invalidate();
    }

    private void addTab(final int position, PagerAdapter adapter) {
        RelativeLayout tab = new RelativeLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured per tab, so each tab selects its own page.
                pager.setCurrentItem(position);
            }
        });

        TextView label = new TextView(getContext());
        label.setId(LABEL_ID);
        label.setText(adapter.getPageTitle(position));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        label.setTextColor(tabTextColor);
        label.setSingleLine();
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tab.addView(label, labelParams);

        // Only a MainPagerAdapter supplies counts; any other adapter gets 0, which hides the
        // badge.
        int unread = adapter instanceof MainPagerAdapter ? ((MainPagerAdapter) adapter).getUnreadCount(position) : 0;
        TextView count = new TextView(getContext());
        count.setText(String.valueOf(unread));
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, countTextSize);
        count.setGravity(Gravity.CENTER);
        count.setPadding(countPadding, 0, countPadding, 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.RECTANGLE);
        // Rounded badge; example: countPadding 8 px at density 2 gives a 16 px corner radius.
        badge.setCornerRadius(countPadding * 2);
        badge.setColor(Color.WHITE);
        count.setBackground(badge);
        count.setTextColor(adapter instanceof MainPagerAdapter ? ((MainPagerAdapter) adapter).getColor() : Color.BLACK);
        // GONE rather than INVISIBLE, so a tab without unread items takes no space for the badge.
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countParams.addRule(RelativeLayout.RIGHT_OF, label.getId());
        countParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countParams.leftMargin = countPadding;
        tab.addView(count, countParams);

        // When expanding, width 0 with weight 1 gives every tab an equal share of the row;
        // otherwise each tab wraps its content. Only tabs built after the flag changes use it.
        LinearLayout.LayoutParams tabParams = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Tabs are added in order into an emptied container, so the index equals the page
        // position.
        tabsContainer.addView(tab, position, tabParams);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) tabsContainer.getChildAt(i);
            ((TextView) tab.getChildAt(0)).setTextColor(tabTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Nothing to scroll to before any tab exists.
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Leaves scrollOffset of room to the left of the target tab, except at the very start.
        // Example: scrollOffset 104 px, tab left 600, offset 50 gives 546; position 0 with offset
        // 0 stays at 0.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without tabs there is no current tab to measure, so nothing is drawn.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // indicator under the current tab, sliding towards the next one while scrolling
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends the current tab's edges with the next tab's by the scroll fraction. Example:
        // current 0 to 200, next 200 to 360, fraction 0.25 gives left 50 and right 240.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // underline across the whole strip
        rectPaint.setColor(underlineColor);
        // Spans the whole tab row, which with fill-viewport is at least the strip's width.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // One divider on the right edge of each tab except the last, inset by dividerPadding at
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Guards against a position beyond the built tabs, as when the adapter changed without
            // notifyDataSetChanged.
            if (position < tabCount) {
                // The pixel offset is the fraction of the current tab's width. Example: fraction
                // 0.5 on a 200 px tab scrolls 100 px further.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws so the indicator follows each scroll step.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to the settled page with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only forwarded; the indicator position comes from onPageScrolled.
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Existing tabs keep their layout params; only tabs built by a later notifyDataSetChanged
        // use the new setting.
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        // Recolours existing titles at once; badge text colours are not changed.
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Value is in pixels, unlike the dp defaults set in the constructor.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }
}

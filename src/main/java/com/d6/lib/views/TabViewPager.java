/*
 * ViewPager subclass that adds only the code and XML constructors; all paging behaviour is
 * ViewPager's own.
 */
package com.d6.lib.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TabViewPager extends ViewPager {

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * GridView subclass with only the two XML-inflation constructors, so it is created from a layout;
 * it adds no behaviour.
 */
package com.d6.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HeaderGridView extends GridView {

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

package com.d6.lib.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Paints the image in the given colour.
     *
     * @param color the colour to tint with
     */
    public void tint(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}

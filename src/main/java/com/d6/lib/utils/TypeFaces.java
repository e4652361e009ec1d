package com.d6.lib.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Typefaces loaded from the assets, each created once and kept by its asset path.
 */
public class TypeFaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context ctx, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}

/*
 * Builds a Typeface from an asset path in the app's assets, anew on every call.
 */
package com.lanrelia;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}

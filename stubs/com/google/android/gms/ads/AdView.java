// Plain stand-in for the AdMob banner: a loaded ad shows as a solid bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a solid bar at once, whereas the SDK fetches an ad asynchronously.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.parseColor("#34A853"));
        setVisibility(VISIBLE);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

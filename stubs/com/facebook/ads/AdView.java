// Plain stand-in for the Audience Network banner: a solid bar with a connected network, else an error.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize size;
    private AdListener listener;
    private final Runnable answer = () -> {
        NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onError(this, new AdError());
            return;
        }
        setBackgroundColor(Color.parseColor("#1877F2"));
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(size.getHeight() * density)));
        listener.onAdLoaded(this);
    };

    /**
     * placementId is ignored here, whereas the SDK sends it with each ad request.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the next main-looper turn from the network state alone, whereas the SDK fetches a
     * real ad.
     */
    public void loadAd() {
        handler.post(answer);
    }

    public void destroy() {
        handler.removeCallbacks(answer);
    }
}

/*
 * Shows a full-screen alarm over the lock screen: it wakes the display, plays a looping sound,
 * optionally vibrates and shows a banner ad. The Audience Network banner is tried first, and the
 * AdMob view from the layout is loaded only when that banner fails. The static vibrator, wake
 * lock, player, timer and vibration flag are set in onCreate and released by clearAll. clearAll
 * runs when the user taps the button, when the 55-second timer ends, and again from onDestroy.
 */
package com.lanrelia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.react.ReactActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlarmActivity extends ReactActivity {
    /**
     * Banner size. Its width and height in dp are converted to pixels when the loaded banner is
     * laid out.
     */
    private AdSize mSize = AdSize.BANNER_HEIGHT_50;
    /**
     * These statics are shared across instances; onCreate assigns them and clearAll reads them to
     * stop and release.
     */
    static Vibrator vibrator;
    private AdView mAdView;
    private com.facebook.ads.AdView bannerAd;
    static PowerManager.WakeLock fullWakeLock;
    static MediaPlayer audio;
    static  CountDownTimer timer;
    static boolean vibrationEnabled;
    /**
     * Converts density-independent pixels to whole pixels, for example 50 dp at density 2.0 gives
     * 100 px.
     */
    private int dp2px(int dp, DisplayMetrics dm) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,dm));
    }
    /**
     * AdMob fallback that uses the view declared in the layout. Once it is assigned, onPause,
     * onResume and onDestroy also manage it.
     */
    private void loadAdmob() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    /**
     * Loading is asynchronous, so the listener decides whether to show this banner or fall back to
     * AdMob.
     */
    private void showBannerAd(Context context) {
        bannerAd = new com.facebook.ads.AdView(context, "YOUR_PLACEMENT_ID", mSize);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                loadAdmob();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load callback for any ad other than the current banner triggers the fallback
                // instead of displaying it.
                if(ad != bannerAd) {
                    loadAdmob();
                    return;
                }

                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();

                int adWidth = 0;
                // Get the width from the AdSize parameter.
                if (mSize.getWidth() > 0) {
                    // Convert AD size to actual pixels used to layout the child view.
                    adWidth = dp2px(mSize.getWidth(), dm);
                } else {
                    // Make the ad fill the complete available width if we receive an invalid AdSize.
                    adWidth = resources.getDisplayMetrics().widthPixels;
                }

                // The height comes from the AdSize too; BANNER_HEIGHT_50 gives 50 dp before
                // conversion.
                int pxH = dp2px(mSize.getHeight(), dm);

                // Sizes the banner with the computed pixel values before it is added to the
                // container.
                bannerAd.measure(adWidth, pxH);
                bannerAd.layout(0, 0, adWidth, pxH);

                LinearLayout bannerContainer = findViewById(R.id.banner_container);
                bannerContainer.addView(bannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });


        bannerAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the same bits as value and mask sets all four flags so the alarm appears and
        // lights the screen while locked; clearAll clears them.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_FULLSCREEN |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        setContentView(R.layout.alarm_activity);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. It has no timeout,
        // so it stays held until clearAll releases it.
        fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
        fullWakeLock.acquire();

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        int type = intent.getIntExtra("type", 0);
        int typeTimer = intent.getIntExtra("typeTimer", 0);
        boolean noAds = intent.getBooleanExtra("noAds", false);
        boolean hasLongBreak = intent.getBooleanExtra("hasLongBreak", false);
        boolean finished = intent.getBooleanExtra("finished", false);


        if (!noAds) {
            showBannerAd(this);
        }

        vibrationEnabled = intent.getBooleanExtra("vibration", false);

        if(type == 1) {
            audio = MediaPlayer.create(this, Uri.parse(url));
        } else {
            audio = MediaPlayer.create(this, Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + url));
        }

        // MediaPlayer.create returns null if the source cannot be prepared, and the alarm then
        // continues without sound.
        if(audio != null) {
            audio.setLooping(true);
            audio.start();
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Off 1000 ms, then on 1000 ms; repeat index 0 loops the pattern from its start until
        // cancel is called.
        long[] pattern = { 1000, 1000 }; // Milisecond
        if (vibrationEnabled) {
            vibrator.vibrate(pattern, 0);
        }

        // Stops the alarm automatically after 55 seconds; the ticks are ignored.
        timer = new CountDownTimer( 55000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                stopAlarm();
            }
        }.start();

        findViewById(R.id.go_back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopAlarm();
            }
        });

        TextView trophy = findViewById(R.id.trophy);
        Typeface fontAwesomeFont = FontManager.getTypeface(this, "fonts/FontAwesome.ttf");
        trophy.setTypeface(fontAwesomeFont);

        // typeTimer 1 switches to the start-of-work text. Otherwise a long break changes only the
        // content line.
        if (typeTimer == 1) {
            trophy.setText(getString(R.string.fa_rocket));
            trophy.setTextColor(Color.parseColor("#FF4500"));
            TextView title = findViewById(R.id.title);
            TextView content = findViewById(R.id.content);
            title.setText("Start Working!");
            content.setText("Stay focused, remove distractions and improve your productivity.");
        } else if (hasLongBreak){
            TextView content = findViewById(R.id.content);
            content.setText("It's time for a long break!");
        }

        // Checked last, so the finished text overrides either of the texts set above.
        if (finished) {
            trophy.setText(getString(R.string.fa_graduation_cap));
            trophy.setTextColor(Color.parseColor("#0288D1"));
            TextView title = findViewById(R.id.title);
            TextView content = findViewById(R.id.content);
            title.setText("Congratulation!");
            content.setText("You finished all sessions.");
        }

    }

    /**
     * Can run twice, once from stopAlarm and again from onDestroy after finish. The swallowed
     * exceptions keep a repeat stop or release on the already-released player and wake lock from
     * crashing.
     */
    public void clearAll() {
        if (vibrationEnabled) {
            vibrator.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (audio != null) {
            try {
                if(audio.isPlaying()) {
                    audio.stop();
                }
                audio.release();
            } catch (Exception e) {
            }
        }
        if (fullWakeLock != null) {
            try {
                fullWakeLock.release();
            } catch (Throwable th) {
                // ignoring this exception
            }
        }

        // Undoes the window flags set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * finish leads to onDestroy, which calls clearAll again.
     */
    public void stopAlarm() {
        clearAll();
        finish();
    }

    /**
     * Starts MainActivity by explicit class name; FLAG_ACTIVITY_NEW_TASK places it in a new task.
     */
    public void launchMainActivity() {
        Intent mainintent = new Intent();
        mainintent.setClassName("com.lanrelia", "com.lanrelia.MainActivity");
        mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainintent);
    }

    @Override
    protected void onDestroy(){
        // Destroys whichever ad views were created before releasing the alarm resources.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if(bannerAd != null) {
            bannerAd.destroy();
        }
        clearAll();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only the AdMob view supports pause and resume here, and it exists only after the
        // fallback has loaded.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(mAdView != null){
            mAdView.resume();
        }
        super.onResume();
    }
}

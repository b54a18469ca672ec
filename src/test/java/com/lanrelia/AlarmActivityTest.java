/*
 * Starts AlarmActivity under Robolectric and checks how it reacts to an alarm intent: window flags
 * and wake lock, looping sound, vibration, icon and texts for the ended timer, the two ad banners,
 * stopping, and launching the main screen. Every test builds the screen through start, which also
 * stores it in activity, so the instance helpers text, assertIcon and assertStopped read the
 * screen started last. Calling start again in the same test replaces that screen. The player,
 * vibrator and wake lock are read from static fields of AlarmActivity, so they too reflect the
 * latest screen. A sound must be registered with addSound before the screen starts, since an
 * unregistered source is what skipsASourceThatCannotBePrepared relies on.
 */
package com.lanrelia;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    /**
     * The four flags that show the alarm over the keyguard and wake the screen; tests mask the
     * window flags with this, so any other flags never affect the check.
     */
    static final int FLAGS = FLAG_FULLSCREEN | FLAG_DISMISS_KEYGUARD | FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON;
    /**
     * A full file URI; with type 1 the tests expect it to be played exactly as given.
     */
    static final String SOUND = "file:///sdcard/alarm.mp3";
    /**
     * The screen under test, set by start or directly in stopsByTheButtonOrTheBackKey, and read by
     * the instance helpers.
     */
    AlarmActivity activity;

    /** Lets the media stack play the source, as a device would. */
    static DataSource addSound(String uri) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri));
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so preparing the
        // source completes at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Returned so callers can compare it with the player's data source, because a DataSource
        // built for the same URI compares equal.
        return source;
    }

    /**
     * Shared with AlarmLaunch; the cast means the id must name a TextView.
     */
    static String text(AlarmActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    AlarmActivity start(Intent intent) {
        // setup takes the screen through create, start, resume and visible, idling the main looper
        // along the way, so work the screen posts during startup has already run when this
        // returns.
        return activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    Intent alarm() {
        // The sound is registered before the intent is used, and type 1 marks url as a full URI
        // rather than a raw resource name.
        addSound(SOUND);
        return new Intent().putExtra("url", SOUND).putExtra("type", 1);
    }

    String text(int id) {
        return text(activity, id);
    }

    ShadowVibrator vibrator() {
        // The vibrator is a static field of AlarmActivity, so this reflects the most recently
        // started screen.
        return shadowOf(AlarmActivity.vibrator);
    }

    @Test
    public void opensOverTheLockScreenWithTheShortBreakScreen() {
        start(alarm());
        // Masking with FLAGS means the test passes only if all four flags are set.
        assertEquals(FLAGS, activity.getWindow().getAttributes().flags & FLAGS);
        assertTrue(AlarmActivity.fullWakeLock.isHeld());
        Typeface icons = ((TextView) activity.findViewById(R.id.trophy)).getTypeface();
        // Robolectric records the asset path as the family name, so this proves the icon font was
        // loaded from that asset.
        assertEquals("fonts/FontAwesome.ttf", shadowOf(icons).getFontDescription().getFamilyName());
        // With no typeTimer, hasLongBreak or finished extras, the short-break icon and texts are
        // expected.
        assertEquals(activity.getString(R.string.fa_trophy), text(R.id.trophy));
        assertEquals(activity.getString(R.string.short_break_title), text(R.id.title));
        assertEquals(activity.getString(R.string.short_break_content), text(R.id.content));
    }

    @Test
    public void loopsAFullUriOrARawResourceByName() {
        start(alarm());
        assertTrue(AlarmActivity.audio.isPlaying());
        assertTrue(AlarmActivity.audio.isLooping());
        // A second addSound call for the same URI yields an equal DataSource, which serves as the
        // expected value.
        assertEquals(addSound(SOUND), shadowOf(AlarmActivity.audio).getDataSource());

        // With no type extra, the name bell is expected to resolve to this raw resource URI under
        // the package.
        DataSource bell = addSound("android.resource://com.lanrelia/raw/bell");
        start(new Intent().putExtra("url", "bell"));
        assertTrue(AlarmActivity.audio.isPlaying());
        assertEquals(bell, shadowOf(AlarmActivity.audio).getDataSource());
    }

    @Test
    public void skipsASourceThatCannotBePrepared() {
        // missing was never registered, so the player cannot prepare it and audio is expected to
        // stay null; the stop button must still finish the screen.
        start(new Intent().putExtra("url", "missing"));
        assertNull(AlarmActivity.audio);
        activity.findViewById(R.id.go_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibratesOnlyWhenAsked() {
        start(alarm());
        assertFalse(vibrator().isVibrating());
        // start replaces the first screen, and only this new one asks for vibration.
        start(alarm().putExtra("vibration", true));
        assertTrue(vibrator().isVibrating());
        // The pattern waits 1000 ms and then vibrates for 1000 ms; a repeat index of 0 loops it
        // from the start until it is cancelled.
        assertArrayEquals(new long[] {1000, 1000}, vibrator().getPattern());
        assertEquals(0, vibrator().getRepeat());
    }

    void assertIcon(int glyph, String color) {
        assertEquals(activity.getString(glyph), text(R.id.trophy));
        // parseColor returns an opaque ARGB int, for example #FF4500 gives 0xFFFF4500, which must
        // equal the current text color.
        assertEquals(Color.parseColor(color), ((TextView) activity.findViewById(R.id.trophy)).getCurrentTextColor());
    }

    @Test
    public void saysWhatKindOfTimerEnded() {
        // Expects typeTimer 1 to give the work screen even with hasLongBreak set, so the flag does
        // not alter the work texts.
        start(alarm().putExtra("typeTimer", 1).putExtra("hasLongBreak", true));
        assertIcon(R.string.fa_rocket, "#FF4500");
        assertEquals("Start Working!", text(R.id.title));
        assertEquals("Stay focused, remove distractions and improve your productivity.", text(R.id.content));

        // With the default typeTimer, hasLongBreak keeps the short-break title and changes only
        // the content.
        start(alarm().putExtra("hasLongBreak", true));
        assertEquals(activity.getString(R.string.short_break_title), text(R.id.title));
        assertEquals("It's time for a long break!", text(R.id.content));

        // finished with typeTimer 1 is expected to give the graduation icon and the
        // end-of-sessions texts.
        start(alarm().putExtra("typeTimer", 1).putExtra("finished", true));
        assertIcon(R.string.fa_graduation_cap, "#0288D1");
        assertEquals("Congratulation!", text(R.id.title));
        assertEquals("You finished all sessions.", text(R.id.content));
    }

    void assertStopped() {
        // ShadowMediaPlayer reaches END only after release, so this proves the player was released
        // and not merely stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AlarmActivity.audio).getState());
        assertTrue(vibrator().isCancelled());
        assertFalse(AlarmActivity.fullWakeLock.isHeld());
        // All four alarm flags must be cleared once the screen stops.
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAGS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopsByTheButtonOrTheBackKey() {
        start(alarm().putExtra("vibration", true));
        activity.findViewById(R.id.go_back_btn).performClick();
        assertStopped();

        // The controller is kept here so the screen can be taken through destroy after the back
        // press, before the checks run.
        var screen = Robolectric.buildActivity(AlarmActivity.class, alarm().putExtra("vibration", true)).setup();
        screen.get().onBackPressed();
        // destroy returns the controller, and get yields the destroyed screen that the helpers
        // then read.
        activity = screen.destroy().get();
        assertStopped();
    }

    @Test
    public void stopsBy55Seconds() {
        start(alarm().putExtra("vibration", true));
        // Advancing the main looper clock by 54 s must leave the alarm up; one more second reaches
        // 55 s, at which point it must have stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(54));
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStopped();
    }

    @Test
    public void showsTheAudienceNetworkBanner() {
        start(alarm());
        // The Audience Network stub posts its answer to the main looper, which setup has already
        // idled, so with a network the banner is present and laid out.
        View banner = ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0);
        assertTrue(banner instanceof com.facebook.ads.AdView);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, banner.getWidth());
        // The stub sets the height to 50 dp in pixels; at the default density of 1.0 that is 50
        // px.
        assertEquals(Math.round(50 * screen.density), banner.getHeight());
        // The AdMob view is expected to stay hidden while the Audience Network banner loads.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void fallsBackToAdMobWithoutANetworkAndLoadsNoAdWithNoAds() {
        // With noAds, neither banner is expected.
        start(alarm().putExtra("noAds", true));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // Without an active network the Audience Network stub reports an error, after which the
        // AdMob view is expected to become visible instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(alarm());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void launchesTheMainScreenInANewTask() {
        // launchMainActivity is called directly rather than through a view, so only the started
        // intent is checked.
        start(alarm()).launchMainActivity();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masked so that other flags may be present as long as NEW_TASK is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving through the package manager checks that the manifest declares MainActivity, so
        // the intent can actually start it.
        assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }
}

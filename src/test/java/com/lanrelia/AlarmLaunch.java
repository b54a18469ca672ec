/*
 * Starts one alarm screen from system properties, draws its window into a PNG and prints the
 * title, content, sound and vibration state. Unset properties fall back to url alarm, type 0, and
 * false or 0 for the rest. The sound is registered through AlarmActivityTest.addSound before the
 * screen starts, as in the tests. The qualifiers set a 360 by 640 dp screen at xhdpi (density
 * 2.0), so the window is at most 720 by 1280 px, and native graphics mode makes drawing produce
 * real pixels.
 */
package com.lanrelia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (see README): opens the alarm screen with the extras given as -D properties. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmLaunch {
    @Test
    public void launch() throws Exception {
        String url = System.getProperty("url", "alarm");
        int type = Integer.getInteger("type", 0);
        AlarmActivityTest.addSound(type == 1 ? url : "android.resource://com.lanrelia/raw/" + url);
        Intent intent = new Intent().putExtra("url", url).putExtra("type", type)
                .putExtra("typeTimer", Integer.getInteger("typeTimer", 0))
                .putExtra("hasLongBreak", Boolean.getBoolean("hasLongBreak"))
                .putExtra("finished", Boolean.getBoolean("finished"))
                .putExtra("vibration", Boolean.getBoolean("vibration"))
                .putExtra("noAds", Boolean.getBoolean("noAds"));
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();

        View window = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view; ARGB_8888 keeps full color and alpha.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        File png = new File("target/alarm.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
        // audio is null when the source could not be prepared, hence the null check before
        // isPlaying.
        System.out.println("Title: " + AlarmActivityTest.text(activity, R.id.title)
                + " | Content: " + AlarmActivityTest.text(activity, R.id.content)
                + " | Sound playing: " + (AlarmActivity.audio != null && AlarmActivity.audio.isPlaying())
                + " | Vibrating: " + Shadows.shadowOf(AlarmActivity.vibrator).isVibrating());
    }
}
